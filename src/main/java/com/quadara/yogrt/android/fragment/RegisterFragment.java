/*
 * Takes a password, checks its length against the password_input_min and password_input_max
 * integer resources, and sends it with a RegisterRequest. On success it opens SuccessFragment
 * flagged as a new user; on failure it shows an error toast. The request, its data object and the
 * callback are set up in onCreateView and reused for every attempt, and the callback is
 * unregistered in onDestroy. A rejected length turns the password red until the next edit restores
 * the normal color.
 */
package com.quadara.yogrt.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.RegisterRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.ToastUtils;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomEditText;

public class RegisterFragment extends BaseLoginFragment implements View.OnClickListener {
    private View mLoadView;
    private RegisterRequest mRegisterReq;
    private RegisterRequest.Request mRegisterData;
    private CustomEditText mEditPassword;
    private CustomButton2View mBtnRegister;
    /**
     * Set when a length check fails, so the text watcher resets the color once per error rather
     * than on every keystroke.
     */
    private boolean isPasswordWrong;
    private int PWD_MIN, PWD_MAX;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        initView(view);
        // Both limits are read once per view creation, before any click can reach onClick, which
        // compares against them.
        PWD_MIN = getResources().getInteger(R.integer.password_input_min);
        PWD_MAX = getResources().getInteger(R.integer.password_input_max);
        mRegisterReq = new RegisterRequest();
        mRegisterData = new RegisterRequest.Request();
        mRegisterReq.register(registerCallback);
        return view;
    }


    private void initView(View view) {
        mLoadView = view.findViewById(R.id.login_loading);
        mEditPassword = (CustomEditText) view.findViewById(R.id.edit_password);
        mBtnRegister = (CustomButton2View) view.findViewById(R.id.btn_register);
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first edit after a rejected password restores the normal text color;
                // later edits skip the color call.
                if (isPasswordWrong) {
                    isPasswordWrong = false;
                    mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
                }
            }
        });
        mBtnRegister.setOnClickListener(this);
        view.findViewById(R.id.image_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_register) {
            String pwd = mEditPassword.getText().toString();
            // Both limits are inclusive: if the resources gave 6 and 16, a 5-character password is
            // rejected, while 6 or 16 characters pass.
            if (pwd.length() < PWD_MIN || pwd.length() > PWD_MAX) {
                isPasswordWrong = true;
                mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                Tools.showToast(getActivity(), R.string.register_pwd_err);
                return;
            }
            // The loading view is shown before the request runs, and both callbacks hide it again,
            // so it stays visible until a result arrives.
            showLoading();
            mRegisterData.setPassword(pwd);
            mRegisterReq.setRequest(mRegisterData);
            mRegisterReq.run();
            // SetStartLogin is called only when the host is a Yogrt2Activity; other hosts just run
            // the request.
            if (getActivity() != null && (getActivity() instanceof Yogrt2Activity)) {
                ((Yogrt2Activity) getActivity()).SetStartLogin();
            }
        } else if (view.getId() == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }


    @Override
    public void FragmentFinish() {

    }

    @Override
    protected void showLoading() {
        mLoadView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideLoading() {
        mLoadView.setVisibility(View.GONE);
    }

    private BaseRequest.Callback registerCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            hideLoading();
            Bundle bundle = new Bundle();
            // SuccessFragment receives new_user=true, marking that it follows a registration
            // rather than a login.
            bundle.putBoolean("new_user", true);
            FragmentSwitcher.addFragment(getActivity(), SuccessFragment.class, RegisterFragment.this, bundle);
        }

        @Override
        public void onFail(int code) {
            hideLoading();
            // The generic message appears only when generalErrorCodeAndToast returns false for
            // this code.
            if (!YogrtEventCode.generalErrorCodeAndToast(getActivity(), code)) {
                ToastUtils.show(getActivity(), getString(R.string.something_wrong));
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the callback that onCreateView registered on the request.
        if (registerCallback!=null){
            mRegisterReq.unregister(registerCallback);
        }
    }
}
