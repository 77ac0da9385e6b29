// Stand-in for the Google Play in-app billing helper: there is no Play Store here, so nothing is ever paid.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Answers as a billing service on which the user has paid for nothing: setup succeeds, every
 * purchase flow ends in a failure result and the inventory holds only what a test put there with
 * {@link #putPurchase(String, String)}. Each answer is delivered on the main looper.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The purchases the user owns, shared by every helper as the store account would be. */
    private static final List<Purchase> sOwned = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed;
    private String mAsyncOperation;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Test hook, the only way to own something: puts a purchase of sku into the inventory. */
    public static Purchase putPurchase(String sku, String developerPayload) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("developerPayload", developerPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(json.toString(), "");
        synchronized (sOwned) {
            sOwned.add(purchase);
        }
        return purchase;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        start("query inventory");
        mHandler.post(new Runnable() {
            public void run() {
                Inventory inventory;
                synchronized (sOwned) {
                    inventory = new Inventory(sOwned);
                }
                end();
                listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        start("consume");
        mHandler.post(new Runnable() {
            public void run() {
                boolean owned;
                synchronized (sOwned) {
                    owned = sOwned.remove(purchase);
                }
                end();
                listener.onConsumeFinished(purchase, owned
                        ? new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        start("launchPurchaseFlow");
        Log.i(TAG, "purchase of " + sku + " asked; no billing service here, nothing is paid");
        mHandler.post(new Runnable() {
            public void run() {
                end();
                listener.onIabPurchaseFinished(new IabResult(RESULT_BILLING_UNAVAILABLE,
                        "No billing service: " + sku + " was not paid"), null);
            }
        });
    }

    /** No purchase screen is ever opened, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        mDisposed = true;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of");
        }
    }

    private void start(String operation) throws IabAsyncInProgressException {
        checkNotDisposed();
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    private void end() {
        mAsyncOperation = null;
    }
}
