/*
 * Callbacks the SDK fires on every registered listener, from YogrtSdk2 or Yogrt2ActivityCycle. In
 * the calls shown, 0 marks success and any other code comes from YogrtEventCode or from a failed
 * server request.
 */
package com.quadara.yogrt.android;

import com.quadara.yogrt.android.entity.ProductInfo;

import java.util.List;

/**
 * Results the SDK hands to the host app. Register one through YogrtSdk2.registerListener.
 */
public interface IYogrtListener {

    /**
     * On a failed load the list is null.
     */
    void onGetProductList(int resuleCode, List<ProductInfo> lists);
    void onOrderResult(int resuleCode);
    void onShareImage(int resuleCode, String message);
    void onShareLinkResule(int resultCode, String message);
    void inviteFriends(int resultCode, String message);
    void onLogin(int resultCode, AccessToken accessToken);
    void onLogout(int resultCode);
    void onPayOrderState(int code, String id, String callBack, int payType);
    void onTokenChange(AccessToken accessToken);
    void onGooglePayInit(int code, String info);
    void onCreateOrderId(int code, String orderId);
    void onGetProductList2(int resuleCode, List<ProductInfo> price);
    void onLoginFailed();
}
