package com.quadara.yogrt.android;

/**
 * What the SDK's screens and requests report; YogrtSdk2 hands each on to every registered
 * IYogrtListener (onLogin, onLoginFailed, onPayOrderState).
 */
public interface INotifyChangeListener {

    void notifyLogin(int code, AccessToken token);
    void notifyLoginFailed();
    void notifyPay(int code, String productId, String orgineId, int payType);
}
