/*
 * Static entry points that Lua calls for payment, social login, sharing, SMS verification, photos,
 * analytics and manifest metadata, together with the routing of results back to Lua. Lua registers
 * function handles per TYPE_ constant through setCallback; doCallback invokes a handle with a
 * string, and gpPaycb serializes payment results as JSON for callback_pay. init must run first,
 * because it stores the activity and sets up PayHelper, VerifyHelper and Firebase Analytics, which
 * later calls dereference. Work that touches Android UI is posted to the UI thread, while the
 * login paths hand results to Lua through runOnGLThread.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.twitter.Twitter;

import com.quadara.yogrt.android.YogrtSdk2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {
	private static Cocos2dxActivity context;

    /**
     * Type codes choose which callback slot setCallback fills.
     */
    static final int TYPE_INIT 	    		= 1;
    static final int TYPE_LOGIN     		= 2;
    static final int TYPE_LOGOUT    		= 3;
    static final int TYPE_SWITCH    		= 4;
    static final int TYPE_PAY 	    		= 5;
    static final int TYPE_DEFAULT_EXIT	    = 6;
    static final int TYPE_RESULT			= 7;
    static final int TYPE_SHARE				= 8;
    static final int TYPE_SHOW_PAYVIEW		= 9;
    static final int TYPE_CAMERA			=10;
    
    /**
     * -1 means no Lua handle is registered; only onResult checks for it before calling.
     */
    static int callback_init	            = -1;
    static int callback_login   			= -1;
    static int callback_logout 	    		= -1;
    static int callback_switch        		= -1;
    static int callback_pay             	= -1;
    static int callback_default_exit       	= -1;
    static int callback_result				= -1;
    static int callback_share				= -1;
    static int callback_show_payview		= -1;
    static int callback_sdklogin			= -1;
    static int callback_camera				= -1;
    
    /**
     * Shared by Yogrt login and ShareSDK login, so the most recent login request decides which Lua
     * function gets the user id.
     */
    public static int fbCallback			= -1;

    static Platform plat = null;
    
    public static void init(Cocos2dxActivity cxt) {
        context = cxt;
        PayHelper.init(cxt);
		VerifyHelper.init(cxt);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(cxt);
    }
    
    public static void setCallback(int type, int cb) {
    	Log.e("SDK"," =============== "+type+", cb === "+cb);
        // Unknown types are ignored; e.g. setCallback(5, 12) stores 12 in callback_pay, and
        // callback_sdklogin cannot be set here.
        switch (type) {
		    case TYPE_INIT :          callback_init            = cb;     break;
		    case TYPE_LOGIN :         callback_login     	   = cb;     break;
		    case TYPE_LOGOUT :        callback_logout          = cb;     break;
		    case TYPE_SWITCH :        callback_switch          = cb;     break;
		    case TYPE_PAY :           callback_pay        	   = cb;     break;
		    case TYPE_DEFAULT_EXIT :  callback_default_exit    = cb;     break;
		    case TYPE_RESULT :        callback_result          = cb;     break;
		    case TYPE_SHARE :		  callback_share		   = cb;	 break;
		    case TYPE_SHOW_PAYVIEW :  callback_show_payview    = cb;	 	 break;
		    case TYPE_CAMERA	   :  callback_camera		   = cb;	 break;
		}
    }
    public static void doCallback(int callback, String result, boolean release) {
    	Log.e("SDK","callback =============== "+callback+", result === "+result);
        // The handle is not released, so a registered callback can be invoked again for later
        // results.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);


    }
    public static void YogrtLogon(final int cb){
    	fbCallback = cb;
		// Starts the Yogrt login 100 ms later on a Timer thread; cancelling the timer inside the
		// task lets that thread end after one run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				PayHelper.YogrtLogon(cb);
				timer.cancel();
			}
		}, 100);
    	
    }
    
    public static void YogrtReLogon(){
    	doCallback(callback_logout, "logout", false);
    }
    
    public static void logout(){

		YogrtSdk2.getInstance().requestLogout();


    }
    
    public static void google_pay(){
    	PayHelper.google_pay();
    }

	public static void gpPaycb(int state,String signature, String purchase_data,
			String cpOrderId,String gpOrder, boolean isgp) {
		// e.g. state 1 with order "ord1" gives {"state":1,...,"cpOrderId":"ord1",...}; org.json
		// drops keys whose value is null, and a JSONException still sends the partly built object.
		JSONObject json = new JSONObject();
		try {
			json.put("state", state);
			json.put("inapp_purchase_data", purchase_data);
			json.put("inapp_data_signature", signature);
			json.put("cpOrderId", cpOrderId);
			json.put("gpOrder", gpOrder);
			json.put("isgp", isgp);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		doCallback(callback_pay, json.toString(), false);
	}
	
	private static PayParams payData;
	public static void pay(String payParams){
		// payData is kept so that onShowPayView can read it later.
		payData = PayParams.parsePayParams(payParams);
		PayHelper.pay(payData);
	}
	
	private Uri imageUri;
	public static void gpcheckPay(){
		// The billing query is started from the UI thread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PayHelper.gpcheckPay();
			}
		});

	}

    public static void showShare(String content){
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		
		oks.setText(content);
		// 启动分享GUI
		oks.show(AppActivity.getContext());

    }
    
    public static void onResult(int code, String msg){
		// Skipped when Lua has not registered a result callback.
		if (callback_result != -1) {
				JSONObject json = new JSONObject();
				try {
					json.put("code",code);
					json.put("msg",msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				doCallback(callback_result, json.toString(), false);
		}

    	
    }
    
    public static void onShowPayView(){
    	JSONObject json = new JSONObject();
		try {
			// Reads payData, so pay must have run before this is called.
			json.put("price",payData.getPrice());
			json.put("productId",payData.getProductId());
			json.put("productName",payData.getProductName());
			json.put("productDesc",payData.getProductDesc());
			json.put("orderId",payData.getOrderId());
			json.put("timestamp",payData.getTimestamp());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	doCallback(callback_show_payview, json.toString(), false);
    }
    
	public static void getCode(final String phone, final int luaFunctionId1, final int luaFunctionId2) {
		// Verification calls are posted to the UI thread and pass both Lua handles through.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VerifyHelper.getCode(phone, luaFunctionId1, luaFunctionId2);
			}
		});
	}

	public static void verifyCode(final String phone,final  String verificationCode,final int luaFunctionId1, final int luaFunctionId2) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VerifyHelper.verifyCode(phone, verificationCode, luaFunctionId1, luaFunctionId2);
			}
		});
	}
	
	public static void TwLogin(int func){
		mobLogin(func, Twitter.NAME);
	}
	
	public static void FBLogin(int func){
		mobLogin(func, Facebook.NAME);
	}
	public static void  takePhoto(int func){
		// The camera handle is stored before capture starts; choosePhoto does the same.
		callback_camera = func;
		Log.e("takePhoto:",""+callback_camera);
		PayHelper.takePhoto();
	}

	public static void choosePhoto(int func){
		callback_camera = func;
		Log.e("choosePhoto:", "fdfdfsfsafasfasfaf");
		Log.e("choosePhoto:",""+callback_camera);
		PayHelper.choosePhoto();

	}
 

	public static void mobLogin(final int func, final String platform){
		// Only one ShareSDK login runs at a time: while plat is set further calls are ignored, and
		// error, cancel or completion clears it.
		if(plat == null){
		fbCallback = func;
		callback_sdklogin = func;
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				plat = ShareSDK.getPlatform(platform);
				plat.setPlatformActionListener(new PlatformActionListener() {
					public void onError(Platform palt, int action, Throwable t) {
						t.printStackTrace();
						plat = null;
					}
					public void onComplete(final Platform palt, int action, HashMap<String, Object> res) {
						context.runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								
								// The user id goes to Lua on the GL thread and the handle is then
								// released, so each login needs a new handle.
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fbCallback, palt.getDb().getUserId());
								Cocos2dxLuaJavaBridge.releaseLuaFunction(fbCallback);
								plat = null;
							}
						});
					}
					public void onCancel(Platform palt, int action) {
						plat = null;
					}
				});
				plat.authorize();
			}
		});
		}
    }


    private static FirebaseAnalytics mFirebaseAnalytics;
//	google Analytics
	public  static void SycEvent(String id){
		Bundle bundle = new Bundle();
		// The same id is logged as both item id and item name, with content type "button".
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

	}

	public  static void virtualEvent(String id){
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, id);
		// The id is used as both the currency name and the value.
		bundle.putString(FirebaseAnalytics.Param.VALUE, id);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, bundle);

	}

	public static int getLogicChannel( ) {

		ActivityInfo appInfo = null;
		int nChannel = 0;
		try {
			appInfo = context.getPackageManager( ).getActivityInfo( context.getComponentName( ),  PackageManager.GET_META_DATA );

			// Reads the integer CHANNEL_ID meta-data of this activity; a missing key or
			// NameNotFoundException yields 0.
			nChannel = appInfo.metaData.getInt( "CHANNEL_ID" );

		} catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace( );
		}

		return nChannel;

	}
	public static int getLogicPlatform( ) {

		ActivityInfo appInfo = null;
		int nPlatform = 0;
		try {
			appInfo = context.getPackageManager( ).getActivityInfo( context.getComponentName( ),  PackageManager.GET_META_DATA );

			// Reads the integer "pid" meta-data the same way, defaulting to 0.
			nPlatform = appInfo.metaData.getInt( "pid" );

		} catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace( );
		}

		return nPlatform;

	}
    public static void onDestory(Activity activity) {
    	// Disposes the billing helper, then the verification helper.
    	PayHelper.onDestory(activity);
		VerifyHelper.onDestory();
    }
}
