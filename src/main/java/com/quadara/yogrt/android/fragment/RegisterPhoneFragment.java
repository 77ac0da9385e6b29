/*
 * Collects a phone number and a country code and checks the number against the selected country's
 * pattern. It then asks the server to send a verification SMS; on success it opens
 * RegisterSecurityFragment with the number, the code, the returned reference code and the bind
 * flag. Choosing the country opens RegisterCountryFragment, whose callback feeds back into
 * setCountryCode. A single request and data object are created in onCreateView and reused:
 * checkAccount overwrites the number and code before each run, and onDestroyView removes the
 * callback.
 */
package com.quadara.yogrt.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quadara.yogrt.android.entity.Country;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.SMSSentNewRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.CountryManager;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomEditText;
import com.quadara.yogrt.android.widget.CustomTextView;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.PhoneVerification;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegisterPhoneFragment extends Fragment implements View.OnClickListener {
    private SMSSentNewRequest mSMSSentReq;
    private PhoneVerification.GenerateRequest mSMSSentData;
    private DataResponse<PhoneVerification.GenerateResponse> mSMSSentResponse;
    private CustomButton2View mBtnNext;
    private CustomTextView mTxtCountry;
    private CustomEditText mEditPhone;
    /**
     * The calling code sent with the request and used to look up the phone pattern; it starts from
     * the default_country_code string and changes only through setCountryCode.
     */
    private String mCountryCode;
    private String mCountryPhone;
    private View mWaitView;
    /**
     * True while the phone text is red after a rejected number or an already-used account, so the
     * next edit restores black.
     */
    private boolean isWrong;
    /**
     * Read from the "bind" argument and passed on unchanged to RegisterSecurityFragment.
     */
    private boolean isBind;
    public interface onRegisterCallback {
        void onRegister(String countryPhone, String countryCode, String securityCode);

        void onSelectCountry(String countryCode);
    }

    private onRegisterCallback mCallback;


    /**
     * Clearing the phone field fires the text watcher, which disables Next if it was enabled, so a
     * number has to be typed again for the new code.
     */
    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
        mTxtCountry.setText(mCountryCode);
        mEditPhone.setText("");
    }

    private void hideLoading(){
        mBtnNext.setEnabled(true);
        mBtnNext.setText(R.string.next_big);
        mWaitView.setVisibility(View.GONE);
    }
    /**
     * Disables Next and blanks its label while the spinner shows, so a second tap cannot start
     * another request until hideLoading runs.
     */
    private void showLoading(){
        mBtnNext.setEnabled(false);
        mBtnNext.setText("");
        mWaitView.setVisibility(View.VISIBLE);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_phone, container, false);
        initView(view);
        mSMSSentReq = new SMSSentNewRequest();
        mSMSSentData = new PhoneVerification.GenerateRequest();
        // The same data object stays attached to the request; checkAccount only changes its fields
        // before each run.
        mSMSSentReq.setRequest(mSMSSentData);
        mSMSSentReq.register(smsSentCallback);
        mCountryCode = getString(R.string.default_country_code);
        if (getArguments()!=null){
            isBind = getArguments().getBoolean("bind");
        }

        return view;
    }
    private void initView(View view){
        mTxtCountry = (CustomTextView) view.findViewById(R.id.txt_country_code);
        mBtnNext = (CustomButton2View) view.findViewById(R.id.btn_next);
        mEditPhone = (CustomEditText) view.findViewById(R.id.edit_phone);
        mWaitView = view.findViewById(R.id.register_check_loading);
        mTxtCountry.setOnClickListener(this);
        view.findViewById(R.id.image_back).setOnClickListener(this);
        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (isWrong) {
                    isWrong = false;
                    mEditPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                }
                boolean isNextEnabled = mBtnNext.isEnabled();
                int strLength = editable.length();
                // Next changes state only on transitions. Typing the first character enables it
                // with white text, and deleting the last one disables it with grey text; all other
                // edits leave it as it is.
                if (!isNextEnabled && strLength > 0) {
                    mBtnNext.setEnabled(true);
                    mBtnNext.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else if (isNextEnabled && strLength == 0) {
                    mBtnNext.setEnabled(false);
                    mBtnNext.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_d7));
                }
            }
        });
        mBtnNext.setOnClickListener(this);
    }

    /**
     * Finds the first country whose code equals mCountryCode and tests acc against that country's
     * phone pattern. The loop stops at that country whether or not the number matches, and if no
     * country has the code, the number is invalid. On success mCountryPhone is set. With
     * withToast, a failure also turns the text red and shows a long toast.
     */
    public boolean isValid(String acc, boolean withToast) {
        boolean isValid = false;
        List<Country> temp = CountryManager.getCountryList(getContext());
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).getCountryCode().equals(mCountryCode)) {
                Pattern pattern = Pattern.compile(temp.get(i).getCountryPhoneMatch());
                Matcher matcher = pattern.matcher(acc);
                // find() succeeds when any part of acc matches, so whether the whole input has to
                // match depends on anchors in the country's pattern.
                if (matcher.find()) {
                    mCountryPhone = acc;
                    isValid = true;
                }
                break;
            }
        }
        if (!isValid) {
            if (withToast) {
                isWrong = true;
                mEditPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                Toast.makeText(getContext(), R.string.phone_format_error, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn_next){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditPhone.getWindowToken(), 0);
            String acc = mEditPhone.getText().toString();
            Boolean isValid = isValid(acc, true);
            if(isValid){
                mCountryPhone = acc;
                showLoading();
                checkAccount();
            }
        } else if (view.getId() == R.id.txt_country_code) {
            Bundle bundle = new Bundle();
            bundle.putString("country_code", mCountryCode);
            // The picker receives the current code under country_code so it starts from it. The
            // callback is registered on the instance that addFragment returns, and a chosen code
            // comes back through setCountryCode.
            RegisterCountryFragment fragment = FragmentSwitcher.addFragment(getActivity(), RegisterCountryFragment.class, this, bundle);
            fragment.register(new RegisterCountryFragment.onChangeCountryCodeCallback() {
                @Override
                public void onChangeCountryCode(String code) {
                    setCountryCode(code);
                }
            });
        }else if(view.getId()==R.id.image_back){
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }



    private BaseRequest.Callback smsSentCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            Activity activity = getActivity();
            // The result is ignored once the fragment has no activity, so no screen is opened from
            // a detached fragment; in that case loading also stays shown.
            if (activity!=null) {
                hideLoading();
                mSMSSentResponse = (DataResponse<PhoneVerification.GenerateResponse>) mSMSSentReq.getResponse();

                Bundle bundle = new Bundle();
                bundle.putString("phone_number", mCountryPhone);
                bundle.putString("country_code", mCountryCode);
                // The response's reference code is passed on as bundle_security_code; the response
                // is read only on success.
                bundle.putString("bundle_security_code", mSMSSentResponse.getData().getReferenceCode());
                bundle.putBoolean("bind", isBind);
                FragmentSwitcher.addFragment((FragmentActivity) activity, RegisterSecurityFragment.class, RegisterPhoneFragment.this, bundle);
            }
        }

        @Override
        public void onFail(int code) {
            // Loading is hidden before the activity check here, unlike onSuccess, where it is
            // hidden only when an activity is present.
            hideLoading();
            Activity activity = getActivity();
            if (activity!=null) {
                // With no response there is no code to inspect, so the generic message is shown.
                // Only ACCOUNT_ALREADY_EXIST marks the number red and gets its own message.
                if (mSMSSentReq.getResponse() == null) {
                    Toast.makeText(activity, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                } else if (mSMSSentReq.getResponse().getCode() == YogrtEventCode.ACCOUNT_ALREADY_EXIST.getCode()) {
                    isWrong = true;
                    Toast.makeText(activity, R.string.phone_already_used, Toast.LENGTH_SHORT).show();
                    mEditPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                } else {
                    Toast.makeText(activity, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Reads the number from the field again rather than from mCountryPhone. onClick sets both from
     * the same text just before calling this, so they agree.
     */
    public void checkAccount() {
        mSMSSentData.setCountryCode(mCountryCode);
        mSMSSentData.setPhoneNumber(mEditPhone.getText().toString());
        mSMSSentReq.run();
    }


    @Override
    public void onDestroyView() {
        // Unregisters in onDestroyView to match the registration in onCreateView, so each new view
        // holds exactly one registration.
        mSMSSentReq.unregister(smsSentCallback);
        super.onDestroyView();
    }

    public void register(onRegisterCallback callback) {
        mCallback = callback;
    }



}
