/*
 * Shows the first login screen, with one button per way to sign in. The YoID and phone buttons
 * push the login or phone-registration fragment over this one through
 * FragmentSwitcher.addFragment, passing on this fragment's arguments. The guest and Facebook
 * buttons start a sign-in through the inherited login and clickFacebook, then call SetStartLogin
 * on the host when it is a Yogrt2Activity. showLoading and hideLoading toggle the loading view.
 */
package com.quadara.yogrt.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.request.SdkLoginRequest;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.widget.CustomButton2View;

public final class HomeFragment extends BaseLoginFragment implements View.OnClickListener {
    private CustomButton2View mBtnYoidLogin, mBtnPhoneLogin, mBtnGuestLogin, mBtnFacebookLogin;
    private View mLoadView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);

        mBtnYoidLogin = (CustomButton2View) view.findViewById(R.id.btn_yoid_login);
        mBtnPhoneLogin = (CustomButton2View) view.findViewById(R.id.btn_phone_login);
        mBtnGuestLogin = (CustomButton2View) view.findViewById(R.id.btn_guest_login);
        mBtnFacebookLogin = (CustomButton2View) view.findViewById(R.id.btn_facebook_login);
        mLoadView = view.findViewById(R.id.login_loading);


        mBtnYoidLogin.setOnClickListener(this);
        mBtnGuestLogin.setOnClickListener(this);
        mBtnPhoneLogin.setOnClickListener(this);
        mBtnFacebookLogin.setOnClickListener(this);
        // Giving the loading view a listener makes it clickable, so while visible it takes taps
        // itself; onClick has no branch for its id, so such taps do nothing.
        mLoadView.setOnClickListener(this);
        return view;
    }

    @Override
    public void FragmentFinish() {

    }


    @Override
    public void onClick(View v) {
        // The same Bundle is handed to the pushed fragment, so it gets the arguments this one
        // received.
        Bundle bundle = getArguments();
        if (v.getId() == R.id.btn_yoid_login) {
            FragmentSwitcher.addFragment(getActivity(), LoginFragment.class, this, bundle);

        } else if (v.getId() == R.id.btn_phone_login) {
            FragmentSwitcher.addFragment(getActivity(), RegisterPhoneFragment.class, this, bundle);
        } else if (v.getId() == R.id.btn_guest_login) {
            // A guest request is given only its type, with no account or password.
            final SdkLoginRequest.Request request = new SdkLoginRequest.Request();
            request.setRequestType(SdkLoginRequest.SdkLoginType.guest);
            login(request);
            if (getActivity() != null && getActivity() instanceof Yogrt2Activity) {
                ((Yogrt2Activity) getActivity()).SetStartLogin();
            }

        } else if (v.getId() == R.id.btn_facebook_login) {
            clickFacebook();
            if (getActivity() != null && getActivity() instanceof Yogrt2Activity) {
                ((Yogrt2Activity) getActivity()).SetStartLogin();
            }


        }
    }

    @Override
    protected void hideLoading() {
        mLoadView.setVisibility(View.GONE);
    }

    @Override
    protected void showLoading() {
        mLoadView.setVisibility(View.VISIBLE);


    }


}
