/*
 * Connects game purchases to two billing paths, the Yogrt SDK and Google Play billing through
 * IabHelper, and reports their outcomes to Lua through SDKHelper.gpPaycb. init registers the Yogrt
 * listener and starts IabHelper setup asynchronously; isIapInit turns true only if that setup
 * succeeds, and until then gpcheckPay and google_pay return silently. pay stores the PayParams in
 * payparam, which google_pay and several Yogrt callbacks read later, so pay must come first.
 * Google Play purchases reported by gpcheckPay and google_pay are then consumed. onDestory
 * disposes the helper and sets it to null, and pending listeners check for that and stop.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.ProgressDialog;

import cn.sharesdk.framework.Platform;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.IYogrtListener;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PayHelper {
	
	static Cocos2dxActivity mContext = null;
	static IabHelper mHelper ;
	private static String TAG = "BluePayDemo";

	static String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArelAwb6OG6Cowx0jW1RG0VQ/kHtN0u8VG+tV0QJ84HEzZZqzqmamaiQbO27LYMGqBVrIt2z+EBcDM94Sg9/KrFHslOCAw+x4zkvCzGmveqh/Ji0kK4nzVPYQt5wyIQhDgRRGIK2I3cWvjt97B0KUUziq7lXtrpctFeIy1gEB8WDTAIjTn4pZlu7flJF4c1J9V1DRjlpH367zEJyzDO807lOrFW+nzpg56SmiUZUC5VCN12x2ZpCA5acEUo87OMZLyXJDJD1AjE0f2SVlYF7KW6+pCEaIC/SjKoB9VH5QZc9qImf/dtKKnc9t6H57NkBCr9KEPMxsHKJCWQpN03S5OQIDAQAB";

	
	static final String SKU_GAS150 = "gold150";
	static final String SKU_GAS750 = "gold750";
	static final String SKU_GAS1500 = "gold1500";
	static final String SKU_GAS2235 = "gold2235";
	static final String SKU_GAS3750 = "gold3750";
	static final String SKU_GAS7500 = "gold7500";
	static final String SKU_GAS66600 = "gold66600";
	static final String SKU_PREMIUM = "premium";
	static final String SKU_INFINITE_GAS_MONTHLY = "infinite_gas_monthly";
	static final String SKU_INFINITE_GAS_YEARLY = "infinite_gas_yearly";
	static final int RC_REQUEST = 10001; // The request code used to launch purchase flow

	private static ProgressDialog mProgressDialog;
	public static void init(Cocos2dxActivity context) {
		mContext = context;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);

		YogrtSdk2.getInstance().registerListener(new IYogrtListener() {
			
			@Override
			public void onGetProductList(int resuleCode,
					List<ProductInfo> lists) {
				
				// Caches the Yogrt product list for getProbsku; each delivery replaces it, and
				// before the first one it is null, which getProbsku and pay depend on.
				productInfoslist = lists;
				if(payparam!=null);
				
			}
			
			@Override
			public void onOrderResult(int resuleCode) {
				
				
			}
			
			@Override
			public void onShareImage(int resuleCode, String message) {
				
			}
			
			@Override
			public void onShareLinkResule(int resultCode, String message) {
				
			}
			
			@Override
			public void inviteFriends(int resultCode, String message) {
				
			}
			
			@Override
			public void onLogin(int resultCode, final AccessToken accessToken) {
				// Lua functions are called on the GL thread that runs the cocos2d-x Lua engine;
				// the handle is released after use, so every login needs a fresh fbCallback.
				mContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SDKHelper.fbCallback, accessToken.getUid());
						Cocos2dxLuaJavaBridge.releaseLuaFunction(SDKHelper.fbCallback);
						plat = null;
					}
				});
				
			}
			
			@Override
			public void onLogout(int resultCode) {
				// A Yogrt logout is passed on as the Lua logout callback.
				SDKHelper.YogrtReLogon();
				
			}
			
			@Override
		 public void onPayOrderState(int code, String id, String callBack,int payType) {
			 // Reports state 0 and uses the stored order id for both cpOrderId and gpOrder,
			 // whatever the code argument is; payparam must already be set by pay.
			 SDKHelper.gpPaycb(0, "", "", payparam.getOrderId(), payparam.getOrderId(), false);
			
		 }
			
			@Override
			public void onTokenChange(AccessToken accessToken) {
				
			}
			
			@Override
			public void onGooglePayInit(int code,String info) {
				
			}
			
			@Override
			public void onCreateOrderId(int code,String orderId) {
				// The numeric SKU string minus one is passed to getProductInfo, e.g. sku "3" gives
				// 2; a non-numeric SKU throws NumberFormatException.
				int Sku=Integer.valueOf(payparam.getSku())-1;
				ProductInfo productinfo=YogrtSdk2.getInstance().getProductInfo(Sku);
				YogrtSdk2.getInstance().createOrder2(orderId, productinfo);
			}
			
			@Override
			public void onGetProductList2(int resuleCode, List<ProductInfo> price) {
				
				if(payparam!=null);
			}
			
			@Override
			public void onLoginFailed() {
				
			}
		});
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(context, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				// A failed setup leaves isIapInit false, so every Google Play path stays inactive.
				if (!result.isSuccess()) {
					return;
				}
				isIapInit=true;

			}
		});
	}

	static boolean isIapInit = false;
	public static void gpcheckPay(){
		// Returns without any callback when setup has not finished or the helper was disposed.
		if(!isIapInit) return;
		if(mHelper == null)return;
		try {
			mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inv) {
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null){
						return;
					}
					// Is it a failure?
					if (result.isFailure()) {
						return;
					}
					List<Purchase> allpurchases = inv.getAllPurchases();
					// Every purchase the inventory still holds is reported with state 0 and isgp
					// true and then consumed, so a later query no longer returns it.
					for (Purchase purchase : allpurchases) {
						SDKHelper.gpPaycb(0, purchase.getSignature(),purchase.getOriginalJson(),purchase.getDeveloperPayload(), purchase.getOrderId(), true);
						purchaseConsume(purchase);
					}

				}
			});
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	public static void purchaseConsume(Purchase gasPurchase){
		// After onDestory the helper is null and consumption is skipped.
		if (mHelper == null) {
			return;

		}
		try {
			mHelper.consumeAsync(gasPurchase,
                        new IabHelper.OnConsumeFinishedListener() {
                            public void onConsumeFinished(Purchase purchase,
                                                          IabResult result) {

                                if (mHelper == null) {
                                    return;

                                }else if(!result.isSuccess()) {

                                }else {


                                }

                            }
                        });
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}
	public static void google_pay() {
		// Needs a prior pay call; without stored params nothing happens and Lua gets no result.
		if(payparam==null ) return;


		String extension = payparam.extension;
		String sku = payparam.sku;


				if(!isIapInit) return;
				try {
					// The extension string is passed as the extra-data argument, and the SKU comes
					// from the stored params.
					mHelper.launchPurchaseFlow(mContext, sku, RC_REQUEST,
							new IabHelper.OnIabPurchaseFinishedListener() {
						@Override
						public void onIabPurchaseFinished(IabResult result,
                                                          Purchase info) {

							if (mHelper == null) return;

							// A failure sends state -1 with empty fields; a success sends state 1
							// with the purchase details and then consumes the item.
							if (result.isFailure()) {

								SDKHelper.gpPaycb(-1, "", "","", "", true);

							} else {
								// 消耗商品，以便商品可以再买
								SDKHelper.gpPaycb(1, info.getSignature(),info.getOriginalJson(), info.getDeveloperPayload(), info.getOrderId(), true);
								purchaseConsume(info);

							}
						}
					}, extension);
				} catch (IabHelper.IabAsyncInProgressException e) {

				}
	}


	static List<ProductInfo> productInfoslist = null;
	public static ProductInfo getProbsku(int sku){
		// Builds the Google product id from the package prefix and the number, e.g. 5 gives
		// "com.obnezo.fishinghouse.5", then scans the cached list linearly; with no match it
		// returns the last entry examined, and with an empty list it returns null.
		String sku2 = "com.obnezo.fishinghouse."+String.valueOf(sku);
		ProductInfo prob = null;
		for (int i = 0; i < productInfoslist.size(); i++) {
			prob = productInfoslist.get(i);
			if (prob.getGoogleProductID().equals(sku2))
				break;
		}
		return prob;

	}

	
	public static void takePhoto(){
		AppActivity.takePhoto(mContext);
	}

	public static void choosePhoto(){
        AppActivity.choosePhoto(mContext);

	}

	static Platform plat = null;
	static PayParams payparam = null;
	/**
	 * Enables third-party payment, stores the params for later callbacks, and opens a Yogrt order
	 * under the caller's order id for the product found by getProbsku.
	 */
	public static void pay(PayParams params) {
    	YogrtSdk2 yogrt = YogrtSdk2.getInstance();
    	yogrt.setThirdPayEnable(true);

    	payparam = params;
    	int sku = Integer.valueOf(params.getSku());
    	ProductInfo prob = getProbsku(sku);
    	yogrt.createOrder2(params.getOrderId(), prob);

    }


	public static void onDestory(Activity context) {
		
		if(mHelper != null)try {
			// A dispose exception is only printed; the helper is set to null either way, so
			// pending listeners stop.
			mHelper.dispose();
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
		mHelper = null;

	}

	public static void YogrtLogon(int cb){
    	// The result arrives asynchronously in the listener's onLogin.
    	YogrtSdk2.getInstance().requestLogin();
    }


}
