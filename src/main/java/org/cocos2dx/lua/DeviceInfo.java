/*
 * Static helpers that report device identifiers, network state, asset listings and clipboard
 * contents, and write to the clipboard, using the Context saved by init. init must run before any
 * method that touches mContext; without it those calls throw NullPointerException, and the network
 * checks report no connection because mConnManager stays null. getInternetConnectionStatus folds
 * the two network checks into a 0/1/2 code. Clipboard work is posted to the UI thread, and
 * getCopyStr blocks its caller until that read has finished.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class DeviceInfo {
    static Context mContext=null;
    static ConnectivityManager mConnManager = null;
    protected static String copyText="";
    public static void init(Context context){
        // A later call replaces both the context and the connectivity manager for every static
        // method.
        mContext=context;
        mConnManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);//网络连接管理类
    }
    public static String getMacAddress(){
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        String macAddress;
        // Returns an empty string rather than null when the Wi-Fi service is missing or reports no
        // MAC address.
        if(wifi == null) {
            macAddress = "";
        } else {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            if(macAddress == null) {
                macAddress = "";
            }
        }
        return  macAddress;
    }

    /** Device serial number, returned in place of the IMEI. */
    public static String getIMEI() {
        System.out.println("into the getIMEI === "+mContext);
		String deviceId=android.os.Build.SERIAL;
        System.out.println("get the deviceId === "+deviceId);
        return deviceId;
    }

    /** 安卓ID */
    public static String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 手机型号: SM-G9008V */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /** 品牌: samsung */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /** 系统版本 5.1.1*/
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }
	
	public static String getCopyStr(){
		System.out.println("我已经在里面");
		// A count of one lets the calling thread wait until the UI-thread runnable has stored
		// copyText; called on the UI thread itself, runOnUiThread runs the runnable at once, so
		// the wait returns immediately.
		final CountDownLatch read = new CountDownLatch(1);
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager)mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
				if(cm==null){
					Log.i("cp","clipboardManager==null");
				}
				// When the clipboard holds no text, copyText keeps whatever an earlier call
				// stored, and it starts out empty.
				if(!(cm.getText()==null)){
				    copyText = cm.getText().toString();
				}
				System.out.println("in the run === "+copyText);
				read.countDown();
			}
		});
		// waits for the UI thread's read, however long it is busy
		try {
			read.await();
		} catch (InterruptedException e) {
			// After an interrupt the method goes on and returns copyText as it stands, which may
			// be before the UI read has run.
			e.printStackTrace();
		}
		System.out.println("复制信息 === "+copyText);
		return copyText;
	}
    /**
     * Method for retrieving what api is being used on the device
     * @return the constant id for this android api
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Get internal assets paths.
     *
     * @param path internal assets path
     *
     * @return contents of assets path
     */
    public static String getAssetPaths(String path){
        String ret = "";
        try {
            String[] names = mContext.getAssets().list(path);
            // Joins the entry names with commas, e.g. ["a.png","b.png"] gives "a.png,b.png"; an
            // IOException leaves the result as an empty string.
            ret = TextUtils.join(",", names);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean isLocalWiFiAvailable() {
        boolean isLocalWiFiAvailable = false;
        if (mConnManager != null) {
            NetworkInfo networkInfo = mConnManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A missing Wi-Fi NetworkInfo gives a null state, which is treated as not connected.
            NetworkInfo.State state = networkInfo == null ? null : networkInfo.getState();
            if (NetworkInfo.State.CONNECTED == state) {
                isLocalWiFiAvailable = true;
            }
        }
        return isLocalWiFiAvailable;
    }

    public static boolean isInternetConnectionAvailable() {
        boolean isInternetConnectionAvailable = false;
        if (mConnManager != null) {
            // Wi-Fi is checked first, and mobile data is only queried when Wi-Fi is down.
            if (isLocalWiFiAvailable()) {
                isInternetConnectionAvailable = true;
            } else {
                try {
                    NetworkInfo networkInfo = mConnManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo.State state = networkInfo.getState();
                    if (NetworkInfo.State.CONNECTED == state) {
                        isInternetConnectionAvailable = true;
                    }
                } catch (Exception e) {
                    isInternetConnectionAvailable = false;
                }
            }
        }
        return isInternetConnectionAvailable;
    }

    public static int getInternetConnectionStatus() {
        // Returns 1 on Wi-Fi, 2 when only mobile data is connected, and 0 otherwise; Wi-Fi state
        // is queried twice on the non-Wi-Fi path because isInternetConnectionAvailable checks it
        // again.
        if(isLocalWiFiAvailable()){
            return 1;
        }
        else{
            if(isInternetConnectionAvailable()){
                return 2;
            }else{
                return 0;
            }
        }
    }


	/**
	 * The write is posted to the UI thread, so the method returns before the clipboard has
	 * changed.
	 */
	public static void copyText(final String str) {

        ((Activity)mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ClipboardManager cm = (ClipboardManager)mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
                cm.setText(str);
            }});

    }
}
