/*
 * Collects a four-character SMS verification code for a phone number and submits it, either to
 * bind that phone to the signed-in account or to log in with it. onCreateView restores phone,
 * country, reference code and the bind flag from saved state or arguments, builds the views and
 * starts the resend countdown. Typed characters are moved out of a hidden edit field into a
 * StringBuffer and mirrored into four TextViews, while delete key presses shrink it again; submit
 * is enabled only while four characters are held. Submit either runs a BindPhoneRequest, whose
 * callback returns to UserInfoFragment, or passes an SdkLoginRequest to login. Resend sends a
 * fresh SMS request whose success replaces the reference code and restarts the countdown.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.BindPhoneRequest;
import com.quadara.yogrt.android.request.SMSSentNewRequest;
import com.quadara.yogrt.android.request.SdkLoginRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.ResponseUtils;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomEditText;
import com.quadara.yogrt.android.widget.CustomTextView;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.PhoneVerification;

public class RegisterSecurityFragment extends BaseLoginFragment implements View.OnClickListener {
    // params
    private String mPhone;
    private String mCountry;
    private String mReferenceCode;
    /**
     * Taken from the buffer at each submit, not as the user types.
     */
    private String mVerificationCode;
    /**
     * True sends the code through the bind-phone path, false through the login path.
     */
    private boolean isBind;
    // data
    private int mResendTime;
    /**
     * The handler and runnable are created once in initTime and reused by every later countdown;
     * onDestroy removes pending ticks.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private StateListDrawable mStateSubmit;
    // request
    private BindPhoneRequest mBindPhoneReq;
    private BindPhoneRequest.Request mBindPhoneData;
    private SMSSentNewRequest mSMSSentReq;
    private PhoneVerification.GenerateRequest mSMSSentData;
    //views
    private CustomTextView mTxtPhone;
    private CustomTextView mTxtResend;
    private CustomButton2View mBtnSubmit;
    private View mLoadResend;
    private View mLoadSubmit;
    private CustomEditText mEditSecurity;

    /**
     * Holds the code typed so far; the TextWatcher never lets it grow past four characters.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    private String inputContent;// 最终输入的内容
    /**
     * Four display boxes; box i shows character i of the buffer.
     */
    private TextView[] TextViews;
    /**
     * Tracks the buffer length after input and is the position onKeyDelete deletes at; it starts
     * at 4.
     */
    private int count = 4;
    /**
     * Read once in onCreateView; when null, the bind path shows an error instead of sending.
     */
    AccessToken mAccessToken=null;

    /**
     * Disables submit while a request is in flight, so a second tap cannot send it again.
     */
    @Override
    protected void showLoading() {
        mBtnSubmit.setEnabled(false);
        mBtnSubmit.setText("");
        mLoadSubmit.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideLoading() {
        // Re-enables submit whatever the buffer length is.
        mBtnSubmit.setEnabled(true);
        mBtnSubmit.setText(R.string.submit);
        mLoadSubmit.setVisibility(View.GONE);
    }

    public RegisterSecurityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over arguments so the values survive recreation; the keys match
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mPhone = savedInstanceState.getString("phone_number");
            mCountry = savedInstanceState.getString("country_code");
            mReferenceCode = savedInstanceState.getString("bundle_security_code");
            isBind = savedInstanceState.getBoolean("bind", false);
        } else {
            mPhone = getArguments().getString("phone_number");
            mCountry = getArguments().getString("country_code");
            mReferenceCode = getArguments().getString("bundle_security_code");
            isBind = getArguments().getBoolean("bind", false);
        }
        View view = inflater.inflate(R.layout.fragment_register_security, container, false);
        initView(view);
        // Country "86" and phone "5551234" are shown as "(86) 5551234".
        mTxtPhone.setText(getString(R.string.register_security_title, "(" + mCountry + ") " + mPhone));
        mTxtResend.setEnabled(false);
        mAccessToken = YogrtSdk2.getInstance().getAccessToken();
        initTime();
        return view;
    }

    private void initView(View view) {
        mTxtPhone = (CustomTextView) view.findViewById(R.id.txt_phone);
        mTxtResend = (CustomTextView) view.findViewById(R.id.btn_resend);
        mEditSecurity = (CustomEditText) view.findViewById(R.id.edit_security_code);
        mBtnSubmit = (CustomButton2View) view.findViewById(R.id.btn_submit);
        mLoadResend = view.findViewById(R.id.load_resend);
        mLoadSubmit = view.findViewById(R.id.load_submit);
        // Submit stays off until the fourth character arrives.
        mBtnSubmit.setEnabled(false);

        TextViews = new TextView[4];
        TextViews[0] = (TextView) view.findViewById(R.id.txt_code_1);
        TextViews[1] = (TextView) view.findViewById(R.id.txt_code_2);
        TextViews[2] = (TextView) view.findViewById(R.id.txt_code_3);
        TextViews[3] = (TextView) view.findViewById(R.id.txt_code_4);

        // The edit field only funnels keystrokes; its text is cleared after each change, so a
        // cursor would be meaningless.
        mEditSecurity.setCursorVisible(false);
        mEditSecurity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field with setText("") fires afterTextChanged again with empty
                // text; this check makes that pass do nothing.
                if (!"".equals(editable.toString())) {
                    // With four characters already held, new input is simply discarded.
                    if (stringBuffer.length() > 3) {
                        mEditSecurity.setText("");
                    } else {
                        // Only as many characters as still fit are appended: buffer "12" plus
                        // pasted "789" takes min(3, 2) = 2 characters, giving "1278".
                        stringBuffer.append(editable, 0, Math.min(editable.length(), 4 - stringBuffer.length()));// 每次输进来的值，存到stringBuffer里面
                        mEditSecurity.setText("");
                        count = stringBuffer.length();// 设置光标位置
                        inputContent = stringBuffer.toString();
                        if(stringBuffer.length()==4) {
                            if (mBtnSubmit.isEnabled() == false)
                                mBtnSubmit.setEnabled(true);
                        }
                        // Refreshes every filled box from the buffer, not just the newest one.
                        for (int i = 0; i < stringBuffer.length(); i++) {
                            TextViews[i].setText(String.valueOf(inputContent.charAt(i)));
                        }
                    }
                }
            }
        });

        //验证删除键...
        mEditSecurity.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isDeleted = false;
                // Only ACTION_DOWN of the delete key is handled, so one press removes one
                // character; returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_DEL &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {// 如果删除事件
                    onKeyDelete();
                    isDeleted = true;
                }
                return isDeleted;
            }
        });
        mBtnSubmit.setOnClickListener(this);
        mTxtResend.setOnClickListener(this);
        view.findViewById(R.id.image_back).setOnClickListener(this);
    }


    /**
     * Removes the character at count - 1 and blanks the box at the new length; submit is disabled
     * because fewer than four remain. With buffer "1234" and count 4, index 3 goes, leaving "123",
     * count 3 and box 3 empty. The listener ignores the return value.
     */
    private boolean onKeyDelete() {

        // At count 0 nothing is deleted; count is reset to 4 instead.
        if (count == 0) {
            count = 4;
            return true;
        }

        if (stringBuffer.length() > 0) {
            stringBuffer.delete(count - 1, count);
            count--;
            inputContent = stringBuffer.toString();// 删除后的值
            TextViews[stringBuffer.length()].setText("");
            if(mBtnSubmit.isEnabled() == true)
                mBtnSubmit.setEnabled(false);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The typed code is not saved, only the values needed to send it.
        outState.putString("phone_number", mPhone);
        outState.putString("country_code", mCountry);
        outState.putString("bundle_security_code", mReferenceCode);
        outState.putBoolean("bind", isBind);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            showLoading();
            // Hides the keyboard before the request starts.
            InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditSecurity.getWindowToken(), 0);
            mVerificationCode = stringBuffer.toString();
            if (isBind) {
                // With no token and an attached activity, the bind has no user id, so it shows an
                // error and restores the button.
                if (mAccessToken==null && getActivity() != null) {
                    Tools.showToast(getActivity(), R.string.something_wrong);
                    hideLoading();
                } else {
                    if (mBindPhoneReq == null || mBindPhoneData == null) {
                        mBindPhoneReq = new BindPhoneRequest();
                        mBindPhoneData = new BindPhoneRequest.Request();
                        mBindPhoneReq.setRequest(mBindPhoneData);
                        mBindPhoneReq.register(bindPhoneCallback);
                    }
                    // Pairs the latest reference code with the four typed characters under the
                    // token's uid.
                    mBindPhoneData.setYoId(mAccessToken.getUid());
                    mBindPhoneData.setCountryCode(mCountry);
                    mBindPhoneData.setPhoneNum(mPhone);
                    mBindPhoneData.setReferenceCode(mReferenceCode);
                    mBindPhoneData.setVerificationCode(mVerificationCode);
                    mBindPhoneReq.run();
                }
            }else {
                // The login path builds a new request on every submit and hands it to login.
                SdkLoginRequest.Request request = new SdkLoginRequest.Request();
                request.setRequestType(SdkLoginRequest.SdkLoginType.phone);
                request.setCountryCode(mCountry);
                request.setPhoneNum(mPhone);
                request.setReferenceCode(mReferenceCode);
                request.setVerificationCode(mVerificationCode);
                login(request);
            }
        } else if (view.getId() == R.id.btn_resend) {
            // The spinner replaces the resend text until smsSentCallback hides it.
            showResendLoading();
            resendSMS();
        } else if (view.getId() == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void FragmentFinish() {

    }

    /**
     * Shows 5 and then ticks once a second; each tick lowers the count, shows it and reposts. It
     * shows 4 through 0 over five ticks, and the sixth tick shows the resend text and enables it,
     * about six seconds after the start.
     */
    private void initTime() {
        mTxtResend.setEnabled(false);
        mResendTime = 5;
        if (getActivity() != null) {
            mTxtResend.setText(getString(R.string.register_resend_time, mResendTime));
        }
        if (mHandler == null) {
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Stops ticking once the fragment is detached, since getString needs an
                    // activity.
                    if (getActivity() == null) {
                        return;
                    }
                    if (mResendTime > 0) {
                        mResendTime--;
                        mTxtResend.setText(getString(R.string.register_resend_time, mResendTime));
                        mHandler.postDelayed(mRunnable, 1000);
                    } else {
                        mTxtResend.setText(R.string.resend);
                        mTxtResend.setEnabled(true);
                    }
                }
            };
        }
        mHandler.postDelayed(mRunnable, 1000);
    }

    private void resendSMS() {
        // The callback is registered only when the request is first built.
        if (mSMSSentData == null || mSMSSentReq == null) {
            mSMSSentReq = new SMSSentNewRequest();
            mSMSSentData = new PhoneVerification.GenerateRequest();
            mSMSSentReq.setRequest(mSMSSentData);
            mSMSSentReq.register(smsSentCallback);
        }
        mSMSSentData.setCountryCode(mCountry);
        mSMSSentData.setPhoneNumber(mPhone);
        // generate
        mSMSSentReq.run();
    }

    private void hideResendLoading() {
        mTxtResend.setVisibility(View.VISIBLE);
        mLoadResend.setVisibility(View.GONE);
    }

    private void showResendLoading() {
        mTxtResend.setVisibility(View.INVISIBLE);
        mLoadResend.setVisibility(View.VISIBLE);
    }


    /**
     * On success it stores the new reference code, so the next submit is checked against the
     * latest SMS, and it restarts the countdown.
     */
    private BaseRequest.Callback smsSentCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            hideResendLoading();
            DataResponse<PhoneVerification.GenerateResponse> mSMSSentResponse = (DataResponse<PhoneVerification.GenerateResponse>) mSMSSentReq.getResponse();
            mReferenceCode = mSMSSentResponse.getData().getReferenceCode();
            initTime();
        }

        @Override
        public void onFail(int errorCode) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                hideResendLoading();
                // A missing response shows a generic error, ACCOUNT_ALREADY_EXIST shows a
                // phone-in-use message, and any other code is mapped to its own message.
                if (mSMSSentReq.getResponse() == null) {
                    Toast.makeText(fragmentActivity, R.string.something_wrong, Toast.LENGTH_LONG).show();
                } else {
                    if(mSMSSentReq.getResponse().getCode() == YogrtEventCode.ACCOUNT_ALREADY_EXIST.getCode()){
                        Toast.makeText(fragmentActivity, R.string.phone_already_used, Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(fragmentActivity, ResponseUtils.mappingCode(fragmentActivity, mSMSSentReq.getResponse().getCode()), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * Success returns to UserInfoFragment without hiding the loading state, since this screen is
     * replaced.
     */
    private BaseRequest.Callback bindPhoneCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            if (getActivity() != null) {
                FragmentSwitcher.replaceFragmentToPreviousOne(getActivity(), UserInfoFragment.class, null);
            }
        }

        @Override
        public void onFail(final int errorCode) {
            if (getActivity() != null) {
                // When the general handler recognises the code it shows its own toast; otherwise
                // an already-bound message or a login-failed message is shown.
                if (YogrtEventCode.generalErrorCodeAndToast(getActivity(), errorCode)) {
                    // do nothing
                } else if (errorCode == YogrtEventCode.ACCOUNT_BIND_GOT_YOGRT.getCode()) {
                    Tools.showToast(getActivity(), R.string.phone_already_bound);
                } else {
                    Tools.showToast(getActivity(), R.string.login_failed);
                }
            }
            // Runs on every failure, attached or not, so the submit button becomes usable again.
            hideLoading();
        }
    };

    @Override
    public void onDestroy() {
        // Drops pending countdown ticks and unregisters both callbacks, so no callback touches
        // this fragment's views after it is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable, null);
        }
        if (mBindPhoneReq != null) {
            mBindPhoneReq.unregister(bindPhoneCallback);
        }
        if (mSMSSentReq != null) {
            mSMSSentReq.unregister(smsSentCallback);
        }
        super.onDestroy();
    }
}
