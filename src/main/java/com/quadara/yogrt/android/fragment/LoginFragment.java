/*
 * Signs a user in with a numeric YoID and a password. onClick checks both fields through
 * verifyInput, marking a bad field in red and showing a toast. When both pass it builds a plain
 * SdkLoginRequest for the inherited login, then tells a Yogrt2Activity host that login started.
 * Error hooks from the base class also mark fields red, and text watchers clear that color on the
 * next edit of the field. The back button defers to the activity; register pushes the registration
 * fragment.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.request.SdkLoginRequest;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LoginFragment extends BaseLoginFragment implements View.OnClickListener {


    /**
     * Inclusive bounds on the trimmed password length, read from integer resources in
     * onCreateView; they stay 0 until then.
     */
    private int PWD_MIN;
    private int PWD_MAX;

    private CustomEditText mEditYoid, mEditPassword;
    private CustomButton2View mBtnLogin;
    private TextView mBtnRegister;



    /**
     * Replaced by the default_country_code string resource in onCreateView.
     */
    private String mCountryCode = "+62";
    private String mCountryPhone;
    private boolean isHide;
    private boolean isLoading;
    /**
     * Set when a field is shown in red as wrong; the field's watcher uses it to restore the normal
     * color only once, on the first edit after the error.
     */
    private boolean isYoidWrong;
    private boolean isPasswordWrong;
    private View mLoadingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login, container, false);


        initView(view);

        isHide = true;

        PWD_MIN = getResources().getInteger(R.integer.password_input_min);
        PWD_MAX = getResources().getInteger(R.integer.password_input_max);

        mCountryCode = getString(R.string.default_country_code);

        return view;
    }

    @Override
    public void FragmentFinish() {

    }



    private void initView(View view) {

        mEditYoid = (CustomEditText) view.findViewById(R.id.edit_yoid);
        mEditPassword = (CustomEditText) view.findViewById(R.id.edit_password);
        mBtnLogin = (CustomButton2View) view.findViewById(R.id.btn_login);
        mBtnRegister = (TextView) view.findViewById(R.id.btn_register);
        mLoadingView = view.findViewById(R.id.login_loading);

        mLoadingView.setOnClickListener(this);
        view.findViewById(R.id.image_back).setOnClickListener(this);

        mEditYoid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isYoidWrong) {
                    isYoidWrong = false;
                    mEditYoid.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
                }
            }
        });
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isPasswordWrong) {
                    isPasswordWrong = false;
                    mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
                }
            }
        });

        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
    }

    /**
     * Enables the login button only when the trimmed account is non-empty and the trimmed password
     * length lies in [PWD_MIN, PWD_MAX]; with bounds of 6 and 20, for example, a 5-character
     * password greys the button out. An emptied password field also loses its red error color
     * here.
     */
    private void verifyLoginBtn() {
        final String pwd = mEditPassword.getText().toString().trim();
        final String acc = mEditYoid.getText().toString().trim();

        if (pwd.length() >= PWD_MIN && pwd.length() <= PWD_MAX && acc.length() > 0) {
            mBtnLogin.setEnabled(true);
            mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        } else {
            mBtnLogin.setEnabled(false);
            mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
        }
        if (pwd.length() == 0){
            mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
        }
    }



    @Override
    protected void showLoading() {
        // Null before onCreateView has bound the views, in which case nothing changes, including
        // isLoading.
        if (mLoadingView!=null){
            mLoadingView.setVisibility(View.VISIBLE);
            isLoading = true;
        }

    }

    @Override
    protected void hideLoading() {
        if (mLoadingView!=null){
            mLoadingView.setVisibility(View.GONE);
            isLoading = false;
        }
    }

    /**
     * Marks both fields wrong and red; each watcher restores its field's color on the next edit.
     */
    @Override
    protected void acceptWrong() {
        isYoidWrong = true;
        isPasswordWrong = true;
        mEditYoid.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        if (getActivity() != null)
            Tools.showToast(getActivity(), R.string.login_wrong);
    }

    @Override
    protected void passwordWrong() {
        isPasswordWrong = true;
        mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.red));

        if (getActivity() != null)
            Tools.showToast(getActivity(), R.string.password_current_invalid);

    }

    /**
     * The account must be non-empty and made only of digits; it is not trimmed, so "123 " fails
     * the [0-9]* match just like "12a". A bad account returns at once, so the password is then
     * neither checked nor colored. The password passes when its trimmed length is within [PWD_MIN,
     * PWD_MAX].
     */
    public boolean verifyInput(String tempAcc, String pwd) {
        boolean result = true;
        final Pattern p = Pattern.compile("[0-9]*");
        final Matcher isNum = p.matcher(tempAcc);

        if (tempAcc.length() == 0 || !isNum.matches()) {
            Tools.showToast(getActivity(), R.string.acc_format_invalid);
            isYoidWrong = true;
            mEditYoid.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            return false;

        }
        if (pwd.trim().length() < PWD_MIN || pwd.trim().length() > PWD_MAX) {
            result = false;
            Tools.showToast(getActivity(), R.string.password_current_invalid);
            isPasswordWrong = true;
            mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        }


        return result;
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard for both fields before acting on any tap, including taps on the
        // loading view, which match no branch below.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditYoid.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
        if (v.getId() == R.id.btn_login) {

            String acc = mEditYoid.getText().toString();
            String pwd = mEditPassword.getText().toString();
            Boolean isVerify = verifyInput(acc, pwd);
            if (isVerify) {

                final SdkLoginRequest.Request request = new SdkLoginRequest.Request();
                request.setRequestType(SdkLoginRequest.SdkLoginType.plain);
                // The raw field text is sent: the password is only trimmed for the length check,
                // so surrounding spaces reach the request.
                request.setYoId(acc);
                request.setPassword(pwd);
                login(request);
                if (getActivity() != null && getActivity() instanceof Yogrt2Activity) {
                    ((Yogrt2Activity) getActivity()).SetStartLogin();
                }
            }
        }else if (v.getId() == R.id.image_back){
            if (getActivity() != null){
                // Uses the host activity's back handling rather than popping the back stack
                // directly, so any back behavior of the host applies.
                getActivity().onBackPressed();
            }
        }else if (v.getId()==R.id.btn_register){
            // Pushes the registration screen over this one with the same arguments, hiding this
            // fragment so popping the back stack shows it again.
            FragmentSwitcher.addFragment(getActivity(), RegisterFragment.class, this, getArguments());
        }

    }
}
