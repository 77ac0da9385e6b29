/*
 * Supports in-app payment: it starts a Google Play purchase through IabHelper and reports the
 * outcome to a CallBackCode. It checks the SMS and phone-state runtime permissions on Android 6.0
 * and later. It also serves coin and gold price tables chosen by the account's country code. The
 * two table getters share two static fields that setCurrencySMSlists reassigns on every call.
 */
package com.quadara.yogrt.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.sdk.R;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PayUtils {

   public static final String PAY_TAG = "PayUtils";
   public static final int PAY_TYPE_PAY = 0;
   public static final int PAY_TYPE_GOOGLE = 1;
   public static final int PAY_TYPE_SMS = 2;
   public static final int PAY_TYPE_MOG = 3;
   public static final int PAY_TYPE_ATM = 4;
   public static final int PAY_TYPE_BLUEPAY = 5;
   public static final int PAY_TYPE_OTC = 6;
   public static final int PAY_TYPE_MANDIRI = 7;
   public static final int PAY_TYPE_CODAPAY = 8;
   public static final int PAY_TYPE_COINS = 9;

   /**
    * Null until a getter first runs. They then point at one of the constant tables rather than a
    * copy, so writing into a returned array changes that table for every later caller.
    */
   private static int[] SMS_COINS_LIST;
   private static int[] SMS_GOLDS_LIST;
   /**
    * Each coins table pairs index by index with the gold table of the same country, with equal
    * lengths of 7, 23 and 6. For example, 20000 at index 2 of the Indonesian table pairs with 342.
    */
   private static final int[] SMS_COINS_LIST_IDR = new int[]{5000, 10000, 20000, 25000, 50000, 100000, 200000};
   public static final int[] SMS_GOLD_LIST_IDR = new int[]{86, 171, 342, 428, 855, 1713, 3425};
   private static final int[] SMS_COINS_LIST_THB = new int[] { 5, 9, 10, 15, 19, 20, 25, 29, 30, 35, 39, 49, 50, 59, 69, 79, 89, 99, 100, 149, 150, 200, 250};
   public static final int[] SMS_GOLD_LIST_THB = new int[] { 34, 61, 68, 102, 129, 135, 169, 196, 203, 237, 264, 331, 338, 399, 466, 534, 601, 669, 675, 1006, 1013, 1350, 1688};

   private static final int[] SMS_COINS_LIST_VND = new int[]{5000, 10000, 15000, 20000, 30000, 50000};
   public static final int[] SMS_GOLD_LIST_VND = new int[]{50, 102, 152, 203, 304, 507};

   public static final int[] UNIPIN_COINS_LIST = new int[]{20000, 50000, 100000, 200000, 500000};
   public static final int[] UNIPIN_GOLD_LIST = new int[]{342, 855, 1713, 3425, 8550};

   private static String[] mPermissions = new String[] {
           Manifest.permission.SEND_SMS,
           Manifest.permission.READ_PHONE_STATE,
   };

   /**
    * A null googlePlayLoad is replaced by a default payload, and request code 1000 goes to
    * launchPurchaseFlow. On failure, callBack.failure gets the IabResult response code; on
    * success, callBack.success gets a null code and the Purchase. A null callBack gets nothing.
    */
   public static void payByGoogle(Activity context, String sku, String googlePlayLoad, final CallBackCode callBack
           , final IabHelper iabHelper) {
      try {
         String payload = googlePlayLoad;
         if (payload == null) {
            payload = "yogrtpayload";
         }
         iabHelper.launchPurchaseFlow(context, sku, 1000, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
               UetLog.error(PAY_TAG, "Google Pay Purchase finished: " + result + ", purchase: "
                       + info);
               if (iabHelper == null) {
                  if (callBack != null) {
                     callBack.failure(result.getResponse(), "Google Pay Purchase finished: " + result + ", purchase: "
                             + info);
                  }
               } else if (result.isFailure()) {
                  // handle error here
                  UetLog.error(PAY_TAG, "Google Pay IabPurchaseFinished: Error purchasing: " + result);
                  if (callBack != null) {
                     callBack.failure(result.getResponse(), "Error purchasing: " + result);
                  }
               } else {
                  // successfully bought the item
                  UetLog.error(PAY_TAG, "Google Pay Purchase successful.");
                  if (callBack != null) {
                     callBack.success(null, info);
                  }
               }
            }
         }, payload);
      } catch (IabHelper.IabAsyncInProgressException e) {
         // When the launch throws, only a toast is shown and callBack is never told, so callers
         // waiting on it get no answer.
         Tools.showToast(context, "Google Pay Error launching purchase flow. Another async operation in progress.");
      } catch (IllegalStateException e) {
         Tools.showToast(context, R.string.google_play_service_notavailable);
      }
   }

   /**
    * Returns false only on Android 6.0 or later with a null context or a denied permission,
    * stopping at the first denied one; older versions always pass.
    */
   public static boolean checkPermissions(Context context) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
         if (context == null) {
            return false;
         }
         for (int i = 0; i < mPermissions.length; i++) {
            int result = ContextCompat.checkSelfPermission(context, mPermissions[i]);
            UetLog.error(PAY_TAG, mPermissions[i] + " result = " + result);
            if (result != PackageManager.PERMISSION_GRANTED) {
               UetLog.error(PAY_TAG, mPermissions[i] + " not allowed");
               return false;
            }
         }
         return true;
      }
      return true;
   }

   /**
    * Returns null both when every permission is granted and when the context is null or the device
    * is below Android 6.0, so null alone does not mean nothing is missing.
    */
   public static String[] getNotAllowedPermissions(Context context) {
      if (context != null) {
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> askPermission = new ArrayList<>();
            for (int i = 0; i < mPermissions.length; i++) {
               if (ContextCompat.checkSelfPermission(context, mPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                  askPermission.add(mPermissions[i]);
               }
            }
            if (askPermission.size() > 0) {
               return askPermission.toArray(new String[askPermission.size()]);
            }
         }
      }
      return null;
   }

   public interface CallBack {
      void success();

      void failure(int code, String msg);
   }

   public interface CallBackCode {
      void success(String code, Purchase info);
      void failure(int code, String msg);
      void onProcess(int code, String msg, String sku);
   }

   /**
    * Each call reselects the tables from the current country code, and the two getters select
    * independently. Read both with no country change in between to keep the pairs aligned.
    */
   public static int[] getCurrencySMSlist() {
      setCurrencySMSlists();
      return SMS_COINS_LIST;
   }

   public static int[] getCurrencySMSGoldlist() {
      setCurrencySMSlists();
      return SMS_GOLDS_LIST;
   }

   /**
    * Takes the pair of tables of the account's country code: Thailand's, Vietnam's, else
    * Indonesia's.
    */
   private static void setCurrencySMSlists() {
      // Matching is on the exact strings +66 and +84; any other value, null included, falls
      // through to the Indonesian tables.
      String countryCode = YogrtSdk2.getInstance().getCountyCode();
      if ("+66".equals(countryCode)) {
         SMS_COINS_LIST = SMS_COINS_LIST_THB;
         SMS_GOLDS_LIST = SMS_GOLD_LIST_THB;
      } else if ("+84".equals(countryCode)) {
         SMS_COINS_LIST = SMS_COINS_LIST_VND;
         SMS_GOLDS_LIST = SMS_GOLD_LIST_VND;
      } else {
         SMS_COINS_LIST = SMS_COINS_LIST_IDR;
         SMS_GOLDS_LIST = SMS_GOLD_LIST_IDR;
      }
   }

   /**
    * The result compares a local constant with itself, so every coins value returns true.
    */
   public static boolean checkUnipinCoins(double coins) {
      YogrtSdk2.getInstance().getCountyCode();
      // the country code is fixed to Indonesia
      int countryCode = 62;
      return countryCode == 62;
   }
}
