/*
 * Runs each SDK request in its own transparent screen. Static helpers pack an ActivityBundle, with
 * a numeric type code, into the intent extra "data". onCreate then dispatches on that code: 1
 * shares an image after a storage permission check, 2 shares a link, 3 invites friends, 4 starts
 * an order, 5 and 10 handle login or a coin refresh, 6 shows the more screen, 7 asks for
 * phone-state permission, and 8 and 9 open a payment-type chooser. While the screen is open, the
 * SDK pop flag is switched off, and onDestroy restores it. onDestroy also reports a failed login
 * if the login UI was shown and no token exists. Activity results go first to the Facebook
 * callback manager, then to Yogrt2ActivityCycle, and otherwise to HomeFragment.
 */
package com.quadara.yogrt.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.fragment.ChoosePayTypeFragment;
import com.quadara.yogrt.android.fragment.FragmentSwitcher;
import com.quadara.yogrt.android.fragment.HomeFragment;
import com.quadara.yogrt.android.fragment.MogCarPayFragment;
import com.quadara.yogrt.android.fragment.MoreFragment;
import com.quadara.yogrt.android.fragment.UserInfoFragment;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.UpdateCoinsRequest;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.PayUtils;
import com.quadara.yogrt.android.utils.UetLog;
import com.facebook.CallbackManager;

public class Yogrt2Activity extends FragmentActivity {

    /**
     * These extra keys travel beside the "data" bundle for type 8 and 9 launches. onCreate hands
     * the whole set of intent extras to ChoosePayTypeFragment as its arguments.
     */
    public static final String PAYMENT_GOOGLE_ID = "payment2_googleId";
    public static final String PAYMENT_ORGINE_ID = "payment2_orgineId";
    public static final String PAYMENT_COIN_TYPE = "payment2_coinType";

    /**
     * Created on first use by getCallbackManager. onActivityResult forwards every result to it.
     */
    private CallbackManager mCallbackManager;

    /**
     * Carries one request across the intent. Only the fields needed by the chosen type are set, so
     * the rest stay null or 0. For example, a type 2 bundle holds only type and shareLink.
     */
    public static class ActivityBundle implements Parcelable {
        private String image;
        private String shareLink;
        private String appLink;
        private String orginID;
        private int productId;
        public int type;
        private int payType;

        ActivityBundle(){}

        /**
         * The read order must match writeToParcel field for field: type, image, shareLink,
         * appLink, orginID, productId, payType. A new field has to go in the same position in both
         * methods, or every later field is read wrongly. None of the helpers here set payType, so
         * it travels as 0.
         */
        protected ActivityBundle(Parcel in) {
            type = in.readInt();
            image = in.readString();
            shareLink = in.readString();
            appLink = in.readString();
            orginID = in.readString();
            productId = in.readInt();
            payType = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(image);
            dest.writeString(shareLink);
            dest.writeString(appLink);
            dest.writeString(orginID);
            dest.writeInt(productId);
            dest.writeInt(payType);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityBundle> CREATOR = new Creator<ActivityBundle>() {
            @Override
            public ActivityBundle createFromParcel(Parcel in) {
                return new ActivityBundle(in);
            }

            @Override
            public ActivityBundle[] newArray(int size) {
                return new ActivityBundle[size];
            }
        };
    }

    /**
     * Launches type 1. onCreate checks the storage permissions before the image is shared.
     */
    public static void shareImage(Activity context, String image) {
        ActivityBundle bundle = new ActivityBundle();
        bundle.type = 1;
        bundle.image = image;
        Intent intent = new Intent(context, Yogrt2Activity.class);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    /**
     * Launches type 2. A null context does nothing.
     */
    public static void shareLink(Activity context, String link) {
        if (context != null) {
            ActivityBundle bundle = new ActivityBundle();
            bundle.type = 2;
            bundle.shareLink = link;
            Intent intent = new Intent(context, Yogrt2Activity.class);
            intent.putExtra("data", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Launches type 3 with both links. A null context does nothing.
     */
    public static void inviteFriends(Activity context, String appLink, String shareLink) {
        if (context != null) {
            ActivityBundle bundle = new ActivityBundle();
            bundle.type = 3;
            bundle.appLink = appLink;
            bundle.shareLink = shareLink;
            Intent intent = new Intent(context, Yogrt2Activity.class);
            intent.putExtra("data", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * For SMS products, the order waits on a confirmation dialog, and only its positive button
     * launches type 4. Every other pay type launches at once. Only the product id crosses the
     * intent, and onCreate looks the product up again through YogrtSdk2. productInfo must not be
     * null, because its type is read before anything else.
     */
    static void createOrder(Activity context, String orginID, final ProductInfo productInfo) {
        if (context != null) {
            if (productInfo.getType() == PayUtils.PAY_TYPE_SMS) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The message is filled with the price and the additive coin count as a string.
                builder.setMessage(context.getString(R.string.smspay_dialog,
                        productInfo.getPrice(), productInfo.getAdditiveCoin()+""));
                builder.setTitle("SMSPay");
                builder.setPositiveButton(context.getString(R.string.smspay_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityBundle bundle = new ActivityBundle();
                                bundle.type = 4;
                                bundle.orginID = orginID;
                                bundle.productId = productInfo.getId();
                                Intent intent = new Intent(context, Yogrt2Activity.class);
                                intent.putExtra("data", bundle);
                                context.startActivity(intent);
                            }
                        });
                builder.setNegativeButton(context.getString(R.string.smspay_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                ActivityBundle bundle = new ActivityBundle();
                bundle.type = 4;
                bundle.orginID = orginID;
                bundle.productId = productInfo.getId();
                Intent intent = new Intent(context, Yogrt2Activity.class);
                intent.putExtra("data", bundle);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Launches type 8. The origin id and the Google in-app id travel as separate extras, not
     * inside the bundle.
     */
    public static void createOrder2(Activity context, String orginId, String googleinappId){
        Intent intent = new Intent(context, Yogrt2Activity.class);
        Yogrt2Activity.ActivityBundle bundle = new Yogrt2Activity.ActivityBundle();
        bundle.type = 8;
        intent.putExtra(PAYMENT_GOOGLE_ID,googleinappId);
        intent.putExtra(PAYMENT_ORGINE_ID,orginId);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    /**
     * Launches type 9, with the integer coin type and the origin id as separate extras.
     */
    static void createOrder(Activity context,String orgineId,int type){
        Intent intent = new Intent(context, Yogrt2Activity.class);
        Yogrt2Activity.ActivityBundle bundle = new Yogrt2Activity.ActivityBundle();
        bundle.type = 9;
        intent.putExtra(PAYMENT_COIN_TYPE,type);
        intent.putExtra(PAYMENT_ORGINE_ID,orgineId);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    public static void requestBluePay() {
    }

    /**
     * Types 5 and 10 share the same branch in onCreate. Without a token both show the login
     * screen. With a token, type 5 refreshes coins and shows user info, while type 10 notifies
     * login and closes.
     */
    public static void requestLogin(Activity context) {
        if (context != null) {
            ActivityBundle bundle = new ActivityBundle();
            bundle.type = 5;
            Intent intent = new Intent(context, Yogrt2Activity.class);
            intent.putExtra("data", bundle);
            intent.setAction("user_info");
            context.startActivity(intent);
        }
    }

    public static void checkLogin(Activity activity) {
        if(activity != null) {
            ActivityBundle bundle = new ActivityBundle();
            bundle.type = 10;
            Intent intent = new Intent(activity, Yogrt2Activity.class);
            intent.putExtra("data", bundle);
            intent.setAction("user_info");
            activity.startActivity(intent);
        }
    }

    /**
     * Launches type 6, which shows MoreFragment with a close button.
     */
    public static void requestMore(Activity context) {
        if (context != null) {
            ActivityBundle bundle = new ActivityBundle();
            bundle.type = 6;
            Intent intent = new Intent(context, Yogrt2Activity.class);
            intent.putExtra("data", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Launches type 7. If the permission is already granted, onCreate closes at once.
     */
    public static void requesCountryCodePermission(Context context) {
        if (context != null) {
            ActivityBundle bundle = new ActivityBundle();
            bundle.type = 7;
            Intent intent = new Intent(context, Yogrt2Activity.class);
            intent.putExtra("data", bundle);
            context.startActivity(intent);
        }
    }

    private Yogrt2ActivityCycle mActivityCycle = new Yogrt2ActivityCycle();
    ImageButton mCloseBtn;
    private ImageView mLoading;
    /**
     * Copied from the bundle so that mCoinsCallback can tell type 10 from type 5 after the request
     * returns.
     */
    private int type;
    /**
     * Records whether pop was enabled on entry. onDestroy re-enables it only in that case, so a
     * flag that was already off stays off.
     */
    private boolean oldPopEnable;
    /**
     * Does nothing until mLoading is assigned at the end of onCreate, which happens only for
     * non-Google type 4 and for types 5, 6 and 10. The view's drawable must be an
     * AnimationDrawable. The animation starts only if it is not already running.
     */
    public void showLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mLoading.getDrawable();
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    /**
     * Hides the view and stops the animation if it runs. Repeated calls only hide it again.
     */
    public void stopLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mLoading.getDrawable();
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }

    public Yogrt2ActivityCycle getActivityCycle() {
        return mActivityCycle;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance closes instead of replaying the request held in the intent. On this
        // path oldPopEnable and mIsStartLogin stay false, so onDestroy restores and reports
        // nothing.
        if (savedInstanceState != null){
            finish();
            return;
        }
        oldPopEnable = YogrtSdk2.getInstance().isPopEnable();
        if (oldPopEnable) {
            YogrtSdk2.getInstance().setPopEnable(false);
        }
        // Paired with mActivityCycle.onDestory in onDestroy.
        mActivityCycle.onCreate(this);
        boolean needshowLoading = false;
        ActivityBundle bundle = getIntent().getParcelableExtra("data");
        // With no bundle the screen closes and no dispatch happens.
        if (bundle == null) {
            finish();
        } else {
            type = bundle.type;
            boolean isGooglePay = false;
            switch (bundle.type) {
                case 1:
                    //share image
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Android M on, if either storage permission is missing, both are
                        // requested and onCreate returns early. Sharing then continues in
                        // onRequestPermissionsResult under REQUEST_PERMISSION_RW.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED ||
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED
                                ) {

                            ActivityCompat.requestPermissions(this,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    }, REQUEST_PERMISSION_RW);
                            return;
                        }
                    }
                    mActivityCycle.shareImage(bundle.image);
                    break;
                case 2:
                    //share link
                    mActivityCycle.shareLink(bundle.shareLink);
                    break;

                case 3:
                    //invite friends

                    mActivityCycle.inviteFriends(bundle.appLink,bundle.shareLink);
                    break;

                case 4:
                    //create order /payment

                    final String orginID = bundle.orginID;
                    // The product is fetched again by id. If it is unknown, the screen logs the id
                    // and closes, because nothing can be ordered.
                    ProductInfo productInfo = YogrtSdk2.getInstance().getProductInfo(bundle.productId);

                    if (productInfo == null) {
                        UetLog.error("Yogrt2Activity", "product info is null " + bundle.productId);
                        finish();
                        return;
                    }

                    // A Google product sets no layout. mLoading then stays null, and the loading
                    // block below is skipped because it requires !isGooglePay.
                    isGooglePay = productInfo.getType() == PayUtils.PAY_TYPE_GOOGLE;

                    if( !isGooglePay){

                        setContentView(R.layout.activity_yogrt);
                        findViewById(R.id.fragment_container).setVisibility(View.GONE);
                    }

                    // MOG products show MogCarPayFragment with the product and origin ids, and
                    // they leave the switch early. needshowLoading stays false, so the block below
                    // hides the loading view. Other non-Google products keep the container hidden
                    // and show loading while the order runs.
                    if (productInfo.getType() == PayUtils.PAY_TYPE_MOG) {
                        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                        Bundle mogbundle = new Bundle();
                        mogbundle.putInt("productId", bundle.productId);
                        mogbundle.putString("orgineId", orginID);
                        FragmentSwitcher.replaceFragment(this, MogCarPayFragment.class, mogbundle);
                        break;
                    }
                    needshowLoading = true;
                    if (productInfo != null){
                        mActivityCycle.createOrder(productInfo,orginID,null);
                    }
                    break;
                case 5:
                case 10:
                    // login request
                    setContentView(R.layout.activity_yogrt);
                    findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
                    // Without a token, SetStartLogin marks the attempt so that onDestroy can
                    // report a failed login, and HomeFragment is shown. With a token, the coin
                    // request is created and its callback registered only once, then it runs for
                    // the token's uid. The outcome arrives in mCoinsCallback.
                    AccessToken accessToken = YogrtSdk2.getInstance().getAccessToken();
                    if (accessToken == null) {
                        SetStartLogin();
                        HomeFragment homeFragment = new HomeFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, homeFragment).commit();
                    }
                    else {
                        needshowLoading = true;
                        if (mUpdateRequest == null) {
                            mUpdateRequest = new UpdateCoinsRequest();
                            mUpdateRequest.register(mCoinsCallback);
                        }
                        mUpdateRequest.setRequest(accessToken.getUid());
                        mUpdateRequest.run();
                    }
                    break;
                case 6:
                    //more request
                    setContentView(R.layout.activity_yogrt);
                    findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
                    MoreFragment moreFragment = new MoreFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, moreFragment).commit();
                    break;
                case 7:
                    //request read phone permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                REQUEST_PERMISSION);

                    } else {
                        finish();
                    }

                    break;




                // Cases 8 and 9 are identical apart from the extras the helpers put in. Without a
                // token they show login. With a token, ChoosePayTypeFragment receives all intent
                // extras, including "data" and the PAYMENT_* keys. These types are not in the
                // block below, so mLoading and the close listener stay unset for them.
                case 8:

                    setContentView(R.layout.activity_yogrt);
                    findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.pay_loading).setVisibility(View.GONE);
                    AccessToken token = YogrtSdk2.getInstance().getAccessToken();
                    if(token == null){
                        SetStartLogin();
                        HomeFragment fragment = new HomeFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                    }
                    else {
                        ChoosePayTypeFragment fragment = new ChoosePayTypeFragment();
                        Bundle mogbundle = getIntent().getExtras();
                        fragment.setArguments(mogbundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                    }
                    break;

                case 9:
                    setContentView(R.layout.activity_yogrt);
                    findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.pay_loading).setVisibility(View.GONE);
                    AccessToken coinstoken = YogrtSdk2.getInstance().getAccessToken();
                    if(coinstoken == null){
                        SetStartLogin();
                        HomeFragment fragment = new HomeFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                    }
                    else {
                        ChoosePayTypeFragment fragment = new ChoosePayTypeFragment();
                        Bundle mogbundle = getIntent().getExtras();
                        fragment.setArguments(mogbundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                    }
                    break;

            }
            // && binds tighter than ||, so the test reads (type 4 and not Google) or 5 or 6 or 10.
            // All of these set the activity_yogrt layout, so the views looked up here exist. For
            // example, type 4 with a MOG product passes with needshowLoading false and hides the
            // loading view.
            if (bundle.type == 4 && !isGooglePay || bundle.type == 5 || bundle.type == 6 || bundle.type == 10) {
                mLoading = (ImageView) findViewById(R.id.pay_loading);
                mCloseBtn = (ImageButton) findViewById(R.id.btn_close);
                mCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                findViewById(R.id.pager_container);
                if (needshowLoading) {
                    showLoading();
                } else {
                    stopLoading();
                }
            }



        }
    }

    /**
     * On success, type 10 notifies login with code 0 and the current token, then closes. Type 5
     * hides loading and shows UserInfoFragment. On failure, error 1115 switches to the login
     * screen and marks the login attempt, and any other code closes the screen.
     */
    private BaseRequest.Callback mCoinsCallback = new BaseRequest.Callback(){
        @Override
        public void onSuccess() {
            if(type == 10){
                YogrtSdk2.getInstance().getChangeNotify().notifyLogin(0, YogrtSdk2.getInstance().getAccessToken());
                finish();
            }
            else{
                stopLoading();
                FragmentSwitcher.replaceFragment(Yogrt2Activity.this,UserInfoFragment.class,null);
            }

        }

        @Override
        public void onFail(int error) {
            stopLoading();
            if (error == 1115){
                SetStartLogin();
                HomeFragment fragment = new HomeFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
            }
            else{
                finish();
            }
        }
    };

    /**
     * Once set, this makes onDestroy call notifyLoginFailed if the screen closes while no access
     * token exists.
     */
    public void SetStartLogin(){

        mIsStartLogin = true;
    }

    /**
     * Runs on every exit path, including early finish calls. The login failure is reported only
     * when the login UI was shown and still no token exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityCycle.onDestory(this);
        stopLoading();

        if (mIsStartLogin && YogrtSdk2.getInstance().getAccessToken() == null){
            YogrtSdk2.getInstance().getChangeNotify().notifyLoginFailed();
        }
        if (oldPopEnable) {
            YogrtSdk2.getInstance().setPopEnable(true);
        }
    }

    /**
     * Creates the manager on first use and returns the same instance afterwards.
     */
    public CallbackManager getCallbackManager(){
        if(mCallbackManager == null){
            mCallbackManager = CallbackManager.Factory.create();
        }
        return mCallbackManager;
    }

    /**
     * These codes tell the phone-state prompt (type 7) apart from the storage prompt (type 1) in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 11;
    private static final int REQUEST_PERMISSION_RW = 12;
    private boolean mIsStartLogin = false;
    private UpdateCoinsRequest mUpdateRequest;

    /**
     * Adjust session tracking follows this screen's resume and pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    /**
     * getCallbackManager creates the manager if needed, so results are forwarded even if nothing
     * asked for it before. A result that Yogrt2ActivityCycle does not handle goes to HomeFragment
     * when one is attached, and is dropped otherwise.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(getCallbackManager()!= null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if(!mActivityCycle.handleActivityResult(requestCode,resultCode,data)){
            HomeFragment fragment = FragmentSwitcher.getFragment(this, HomeFragment.class);
            if(fragment != null){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        else {
            Log.e("KOS","onActivityResult handled by IABUtil.");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For the phone-state request the screen closes whatever the grant result is. The type
        // check keeps other launches open.
        if (requestCode == REQUEST_PERMISSION) {
            ActivityBundle bundle = getIntent().getParcelableExtra("data");
            if (bundle != null && bundle.type == 7) {
                finish();
            }
        }
        else if (requestCode == REQUEST_PERMISSION_RW) {
            // The image is shared only when both storage permissions are now granted. If either is
            // denied, nothing is shared and the screen closes.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                    ){
                // The bundle is read again from the intent, because onCreate held it only as a
                // local variable.
                ActivityBundle bundle = getIntent().getParcelableExtra("data");
                if (bundle != null && bundle.type == 1) {
                    mActivityCycle.shareImage(bundle.image);
                }
            } else {
                finish();
            }
        }

        // The superclass call comes after handling, so fragments still receive the permission
        // result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
