/*
 * Declares the operations an SDK service exposes to a host app: reading the access token and
 * change notifier, registering listeners, sharing and inviting, forwarding Activity lifecycle
 * events, creating orders in several forms, login and logout, loading product information and
 * reading a coin count.
 */
package com.quadara.yogrt.android;

import android.app.Activity;

import com.quadara.yogrt.android.entity.ProductInfo;

public interface IYogrtService {

    AccessToken getAccessToken();
    INotifyChangeListener getChangeNotify();
    void registerListener(IYogrtListener listener);
    void unregisterListener(IYogrtListener listener);
    void shareImage(String image);
    void shareLink(String link);
    void inviteFriends(String appLink, String shareLink);
    void init(Activity activity);
    void onCreate(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onDestroy(Activity activity);
    void createOrder(String orginId, ProductInfo productInfo);
    void requestLogin();
    void requestLogout();
    void getProductInfos();
    void createOrder3(String orginId, String googleinappId);
    int getYcoins();
    void createOrder(String orginId,int type);
    void createOrder2(String orginId,ProductInfo info);




}
