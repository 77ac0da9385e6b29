/*
 * Shows the signed-in account's details (YOID, a masked password, the stored coin balance and any
 * bound phone) and turns taps into logout, phone binding, a support message or a password reveal.
 * onCreateView takes the current AccessToken from YogrtSdk2 and builds every row from it. If there
 * is no token, it finishes the host activity and returns no view. The game name travels under
 * BUNDLE_GAME_NAME through the arguments and the saved state. onStart repeats the phone-row choice
 * from the same held token each time the fragment starts. onDestroyView and onDestroy release the
 * background task and the shared avatar bitmap.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.utils.Logger;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

public final class UserInfoFragment extends Fragment implements View.OnClickListener{

    /**
     * Key used both for the arguments bundle and for the saved instance state, so either source
     * fills mGameName.
     */
    public static final String BUNDLE_GAME_NAME = "bundle_name";
    AccessToken mAccessToken = null;

    private String mGameName;
    private TextView mTitle;
    private TextView mPsw;
    private TextView mYcoins;
    private ImageView mImgEye;
    private TextView mPhone;
    private CustomButton2View btnBind;
    /**
     * Static, so it is shared by every instance and returned by getUserImage; it is recycled in
     * onDestroyView, and a recycled Bitmap can no longer be drawn by any caller still holding it.
     */
    private static Bitmap mAvatarBitmap;
    /**
     * Cancelled in onDestroyView and dropped in onDestroy.
     */
    private AsyncTask mAsyncTask;
    /**
     * Toggled by each tap on the eye icon; false means the password row shows the fixed mask.
     */
    boolean isShowPwd = false;
    private StateListDrawable mLoginDrawable;
    private CustomButton2View btnSave;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_GAME_NAME,mGameName);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Without a token there is nothing to show, so the activity is closed and null is
        // returned; every later use of the view fields depends on this early exit.
        mAccessToken = YogrtSdk2.getInstance().getAccessToken();
        if (mAccessToken == null) {
            getActivity().finish();
            return null;
        }
        // Saved state takes priority over the arguments, so after a configuration change the saved
        // name wins; if neither is present mGameName stays null and the support text reads "Game :
        // null".
        if(savedInstanceState != null) {
            mGameName = savedInstanceState.getString(BUNDLE_GAME_NAME);
        } else if(getArguments() != null) {
            mGameName = getArguments().getString(BUNDLE_GAME_NAME);
        }
        final View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        mTitle = (TextView) view.findViewById(R.id.txt_yoid);
        mPsw = (TextView) view.findViewById(R.id.txt_password);
        mYcoins = (TextView) view.findViewById(R.id.txt_ycoins);
        mImgEye = (ImageView) view.findViewById(R.id.img_eye);
        mPhone = (TextView) view.findViewById(R.id.txt_phone);
        btnBind = (CustomButton2View) view.findViewById(R.id.btn_bind);

        //shape
        Drawable normal = DrawableColorUtil.getInstance(getContext()).
                getHalfCircleDrawable(R.color.primary);
        Drawable press = DrawableColorUtil.getInstance(getContext()).
                getHalfCircleDrawable(R.color.primary_dark);
        Drawable disable = DrawableColorUtil.getInstance(getContext()).
                getHalfCircleDrawable(R.color.grey_d7, R.dimen.padding_1dp, 0);
        mLoginDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the disabled shape wins
        // even for a pressed but disabled view, and the empty set must come last as the fallback.
        mLoginDrawable.addState(new int[]{-android.R.attr.state_enabled}, disable);
        mLoginDrawable.addState(new int[]{android.R.attr.state_pressed}, press);
        mLoginDrawable.addState(new int[]{}, normal);

        mTitle.setText("YOID: " + mAccessToken.getUid());
        // The real password from the token is only shown after the eye icon flips isShowPwd.
        mPsw.setText("PASSWORD: ******");
        // The coin balance comes from SharedPref under the key "ycoins", not from the token.
        mYcoins.setText(SharedPref.read("ycoins",getContext()));

        // With a phone on the token the bind button is hidden, and country code "62" with number
        // "8123" shows "PHONE: 62 8123". Otherwise the button is shown, and only then does it get
        // this click listener.
        if(!TextUtils.isEmpty(mAccessToken.getPhoneNum())) {
            btnBind.setVisibility(View.GONE);
            mPhone.setText("PHONE: " + mAccessToken.getCountryCode() + " " + mAccessToken.getPhoneNum());
        }else{
            btnBind.setVisibility(View.VISIBLE);
            mPhone.setText("PHONE");
            btnBind.setOnClickListener(this);
        }

        view.findViewById(R.id.btn_pay_history).setOnClickListener(this);
        view.findViewById(R.id.btn_service).setOnClickListener(this);
        mImgEye.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard covers the early exit in onCreateView, where the token was null and the view
        // fields were never assigned.
        if(mAccessToken!= null) {
            if(TextUtils.isEmpty(mAccessToken.getPhoneNum())){
                mPhone.setText("PHONE");
                btnBind.setVisibility(View.VISIBLE);
            } else {
                mPhone.setText("PHONE: " + mAccessToken.getCountryCode() + " " + mAccessToken.getPhoneNum());
                btnBind.setVisibility(View.GONE);
            }
        }
    }

    public static Bitmap getUserImage(){
        return mAvatarBitmap;
    }

    @Override
    public void onDestroyView() {
        // cancel(false) does not interrupt a running background step, but on Android it keeps
        // onPostExecute from running after the view is gone.
        if(mAsyncTask != null && !mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(false);
        }
        if(mAvatarBitmap != null) {
            mAvatarBitmap.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mAsyncTask = null;
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        // A single listener serves every clickable view, so each branch is chosen by the view id.
        final int id = view.getId();
        if(id == R.id.btn_pay_history) {
            // pay history has no action here
        } else if(id == R.id.txt_name) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("binding_account", true);
            FragmentSwitcher.addFragment(getActivity(), HomeFragment.class, this, bundle);
        } else if(id == R.id.btn_service) {
            // Builds a plain-text body from the game name and the token's uid, name and login
            // type, then hands it to Logger.sendLog with a fixed subject; any exception is printed
            // and swallowed so the screen stays open.
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                String log = "Game : " + mGameName + "\n";
                log += "SDK Version : " + "3.0.2.0" + "\n";
                log += "UID : " + mAccessToken.getUid() + "\n";
                log += "Name : " + mAccessToken.getName() + "\n";
                log += "Type : " + mAccessToken.getType() + "\n";
                Logger.sendLog(getActivity(), new String[]{"feedback@mail.example"}, log, "Feedback from:GameSdk ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(id == R.id.btn_logout) {
            // The SDK logout is requested first. The Facebook logout and the closing of the
            // activity wait for the Facebook SDK initialization callback, so the activity stays
            // open until that callback runs.
            YogrtSdk2.getInstance().requestLogout();
            YogrtSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    LoginManager.getInstance().logOut();
                    getActivity().finish();
                }
            });
        } else if(id == R.id.img_eye) {
            // Each tap flips the state, then sets both the text and the icon together so they
            // always agree.
            isShowPwd = !isShowPwd;
            if(isShowPwd){
                mPsw.setText("PASSWORD: " + mAccessToken.getPassword());
                mImgEye.setImageResource(R.mipmap.icon_visible);
            }else{
                mPsw.setText("PASSWORD: ******");
                mImgEye.setImageResource(R.mipmap.icon_invisible);
            }
        } else if(id == R.id.btn_bind) {
            // Pushes RegisterPhoneFragment with "bind" set to true; when this fragment starts
            // again, onStart redraws the phone row from the token.
            Bundle bundle = new Bundle();
            bundle.putBoolean("bind", true);
            FragmentSwitcher.addFragment(getActivity(), RegisterPhoneFragment.class, this, bundle);
        }
    }
}
