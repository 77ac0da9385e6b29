/*
 * A process-wide singleton behind the SDK's API. init ties it to a host activity and must run
 * first: it sets the context that SharedPref, requests and the Facebook set-up use, restores the
 * login kept as JSON, shows the pop-up and starts the product-list load. Most requests open
 * Yogrt2Activity on that host activity. Results reach the host through the listener list, either
 * directly or through mChangeNotify, which screens and requests use for login and pay results. The
 * balance is never held in memory: getYcoins and setYcoins go to SharedPref each time.
 */
package com.quadara.yogrt.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.GetProductListRequest;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.server.ServerManager;
import com.quadara.yogrt.android.utils.ConstantYogrt;
import com.quadara.yogrt.android.utils.Logger;
import com.quadara.yogrt.android.widget.FloatView;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's centre: keeps the login (token and balance in SharedPref, so a restart keeps it), the
 * product list and the host's listeners, and opens Yogrt2Activity on the activity given to init.
 */
public class YogrtSdk2 implements IYogrtService {

    private static YogrtSdk2 sInstance;

    /**
     * Created lazily on the first call; synchronized so that threads racing on that first call get
     * one instance.
     */
    public static synchronized YogrtSdk2 getInstance() {
        if (sInstance == null) {
            sInstance = new YogrtSdk2();
        }
        return sInstance;
    }

    private Activity mActivity;
    private Context mContext;
    private AccessToken mAccessToken;
    private List<ProductInfo> mProductList;
    private boolean mPopEnable;
    private boolean mThirdPayEnable;
    private FloatView mFloatView;
    /**
     * Copy-on-write, so a listener may unregister itself or others inside a callback without
     * breaking the loop that is delivering it.
     */
    private final List<IYogrtListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Turns each INotifyChangeListener call into the matching IYogrtListener call, once per
     * registered listener in registration order.
     */
    private final INotifyChangeListener mChangeNotify = new INotifyChangeListener() {
        @Override
        public void notifyLogin(int code, AccessToken token) {
            for (IYogrtListener listener : mListeners) {
                listener.onLogin(code, token);
            }
        }

        @Override
        public void notifyLoginFailed() {
            for (IYogrtListener listener : mListeners) {
                listener.onLoginFailed();
            }
        }

        @Override
        public void notifyPay(int code, String productId, String orgineId, int payType) {
            for (IYogrtListener listener : mListeners) {
                listener.onPayOrderState(code, productId, orgineId, payType);
            }
        }
    };

    /**
     * Package-private, so outside the package instances come only from getInstance.
     */
    YogrtSdk2() {
    }

    /**
     * The application context of the activity given to init.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * For the results Yogrt2ActivityCycle reports beyond INotifyChangeListener's.
     */
    List<IYogrtListener> getListeners() {
        return mListeners;
    }

    /**
     * Keeps the host activity, sets up the Logger, stores the manifest's app token for
     * ServerManager, reads the ids of its optional headers, restores the kept login, shows the
     * pop-up and loads the product list.
     */
    @Override
    public void init(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        Logger.initLogEnabled(mContext);
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // The app token from the manifest's meta-data is copied into SharedPref.
                // getProductInfos, called at the end of init, reads it from there, so this write
                // must come first. A missing meta-data block leaves any earlier stored token in
                // place.
                SharedPref.write(ConstantYogrt.APP_TOKEN, info.metaData.getString(ConstantYogrt.APP_TOKEN), mContext);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ServerManager.getAndroidId(mContext);
        ServerManager.getLocalMacAddress(mContext);
        ServerManager.getGoogleAdId(mContext);
        String token = SharedPref.read(ConstantYogrt.PREE_KEY_ACCTOKEN_V2, mContext);
        // An empty or never-written value means logged out; requestLogout stores "" here, so the
        // next init starts with no token.
        mAccessToken = TextUtils.isEmpty(token) ? null : new Gson().fromJson(token, AccessToken.class);
        // Needs mActivity, set above, because the pop-up view is created on it.
        setPopEnable(true);
        getProductInfos();
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public void onPause(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void onDestroy(Activity activity) {
        // The view is released, but mPopEnable keeps its value.
        if (mFloatView != null) {
            mFloatView.onDestroy();
            mFloatView = null;
        }
    }

    @Override
    public AccessToken getAccessToken() {
        // Null before a login is restored or after requestLogout.
        return mAccessToken;
    }

    public void setToken(AccessToken token) {
        mAccessToken = token;
        // Persisted at once, so init after a restart restores this login. Every listener then gets
        // onTokenChange.
        SharedPref.write(ConstantYogrt.PREE_KEY_ACCTOKEN_V2, new Gson().toJson(token), mContext);
        for (IYogrtListener listener : mListeners) {
            listener.onTokenChange(token);
        }
    }

    public String getUserId() {
        return mAccessToken == null ? null : mAccessToken.getUid();
    }

    public String getCountyCode() {
        return mAccessToken == null ? null : mAccessToken.getCountryCode();
    }

    @Override
    public int getYcoins() {
        String coins = SharedPref.read(ConstantYogrt.YCOINS, mContext);
        // An empty or missing value reads as 0. For example, after requestLogout stores "", the
        // balance is 0 until setYcoins writes again.
        return TextUtils.isEmpty(coins) ? 0 : Integer.parseInt(coins);
    }

    public void setYcoins(int coins) {
        SharedPref.write(ConstantYogrt.YCOINS, String.valueOf(coins), mContext);
    }

    @Override
    public INotifyChangeListener getChangeNotify() {
        return mChangeNotify;
    }

    @Override
    public void registerListener(IYogrtListener listener) {
        // Null and duplicates are ignored, so a listener registered twice is still called once per
        // event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(IYogrtListener listener) {
        // Removing a listener that was never registered does nothing.
        mListeners.remove(listener);
    }

    /**
     * The login screen; a user already logged in gets the login reported through notifyLogin.
     */
    @Override
    public void requestLogin() {
        Yogrt2Activity.checkLogin(mActivity);
    }

    @Override
    public void requestLogout() {
        mAccessToken = null;
        // Both keys are overwritten with "" rather than removed, and their readers treat "" as
        // absent. Listeners get onLogout(0) even if no one was logged in.
        SharedPref.write(ConstantYogrt.PREE_KEY_ACCTOKEN_V2, "", mContext);
        SharedPref.write(ConstantYogrt.YCOINS, "", mContext);
        for (IYogrtListener listener : mListeners) {
            listener.onLogout(0);
        }
    }

    @Override
    public void shareImage(String image) {
        Yogrt2Activity.shareImage(mActivity, image);
    }

    @Override
    public void shareLink(String link) {
        Yogrt2Activity.shareLink(mActivity, link);
    }

    @Override
    public void inviteFriends(String appLink, String shareLink) {
        Yogrt2Activity.inviteFriends(mActivity, appLink, shareLink);
    }

    @Override
    public void createOrder(String orginId, ProductInfo productInfo) {
        Yogrt2Activity.createOrder(mActivity, orginId, productInfo);
    }

    /**
     * The pay-channel chooser for the product's Google id.
     */
    @Override
    public void createOrder2(String orginId, ProductInfo info) {
        // Same as createOrder3, but takes the Google id from the product.
        Yogrt2Activity.createOrder2(mActivity, orginId, info.getGoogleProductID());
    }

    @Override
    public void createOrder3(String orginId, String googleinappId) {
        Yogrt2Activity.createOrder2(mActivity, orginId, googleinappId);
    }

    @Override
    public void createOrder(String orginId, int type) {
        Yogrt2Activity.createOrder(mActivity, orginId, type);
    }

    @Override
    public void getProductInfos() {
        final GetProductListRequest request = new GetProductListRequest();
        // Sends the app token that init copied in; before init there is no context to read it
        // with.
        request.setRequest(SharedPref.read(ConstantYogrt.APP_TOKEN, mContext));
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                // The kept list is replaced only on success. A failed load keeps the previous list
                // and reports a null list with the failure code.
                mProductList = ((DataResponse<GetProductListRequest.Response>) request.getResponse()).getData().getProducts();
                for (IYogrtListener listener : mListeners) {
                    listener.onGetProductList(0, mProductList);
                }
            }

            @Override
            public void onFail(int code) {
                for (IYogrtListener listener : mListeners) {
                    listener.onGetProductList(code, null);
                }
            }
        });
        request.run();
    }

    public List<ProductInfo> getProductList() {
        return mProductList;
    }

    /**
     * The product of this id from the last loaded list, or null.
     */
    public ProductInfo getProductInfo(int id) {
        // A linear scan by id; it also returns null before any list has loaded, which is how
        // MogCarPayFragment notices a missing product.
        if (mProductList != null) {
            for (ProductInfo productInfo : mProductList) {
                if (productInfo.getId() == id) {
                    return productInfo;
                }
            }
        }
        return null;
    }

    public void setThirdPayEnable(boolean enable) {
        mThirdPayEnable = enable;
    }

    public boolean isPopEnable() {
        return mPopEnable;
    }

    /**
     * The pop-up is the FloatView over the host activity; its click opens the user centre.
     */
    public void setPopEnable(boolean enable) {
        mPopEnable = enable;
        // Turning it on when the view already exists does nothing. Before init there is no
        // activity, so only the flag is set, and init creates the view later.
        if (enable && mFloatView == null && mActivity != null) {
            mFloatView = new FloatView(mActivity, R.mipmap.icon_float, 0, 0, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Yogrt2Activity.requestLogin(mActivity);
                }
            });
        } else if (!enable && mFloatView != null) {
            mFloatView.onDestroy();
            mFloatView = null;
        }
    }

    public void facebookInit(FacebookSdk.InitializeCallback callback) {
        // Uses the application context, so init must already have run.
        FacebookSdk.sdkInitialize(mContext, callback);
    }
}
