/*
 * Lets the user pick a country calling code from a list and reports the chosen code through the
 * callback set with register, then pops itself off the back stack. The starting code comes from
 * saved state first, then from arguments, then falls back to "+86". onSaveInstanceState writes it
 * back under the same "country_code" key, so a recreated fragment starts from the same code.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quadara.yogrt.android.entity.Country;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.CountryManager;
import com.quadara.yogrt.android.utils.Tools;

import java.util.ArrayList;

public class RegisterCountryFragment extends BaseDialogFragment implements View.OnClickListener {
    public interface onChangeCountryCodeCallback {
        void onChangeCountryCode(String code);
    }

    RecyclerView mResultRecycle;
    RegisterCountryCodeAdapter mAdapter;
    ArrayList<Country> mData;
    private onChangeCountryCodeCallback mCallback;
    private String mLastCode;
    View mSearchClear;
    View mEmptyResult;
    View theEditTextBg;
    EditText mSearchEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the host activity's close button only when the host layout has one; a host without
        // R.id.btn_close is left as it is.
        if (getActivity()!=null&&getActivity().findViewById(R.id.btn_close)!=null){
            getActivity().findViewById(R.id.btn_close).setVisibility(View.GONE);
        }
        if (savedInstanceState != null) {
            mLastCode = savedInstanceState.getString("country_code");
        } else if (getArguments() != null) {
            mLastCode = getArguments().getString("country_code");
        }
        if (TextUtils.isEmpty(mLastCode)) {
            mLastCode = "+86";
        }
        View view = inflater.inflate(R.layout.fragment_selectcountry, container, false);
        // Minimum width is the display width less one margin on each side: a 1080 px display with
        // a 16 px margin gives 1048 px.
        view.setMinimumWidth(Tools.getDisplaySize(getContext()).x - getResources().getDimensionPixelSize(R.dimen.margin) * 2);
        view.findViewById(R.id.image_back).setOnClickListener(this);
        mResultRecycle = (RecyclerView) view.findViewById(R.id.country_recycler);
        mResultRecycle.setHasFixedSize(true);
        mResultRecycle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new RegisterCountryCodeAdapter(getContext(), new RegisterCountryCodeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Country bean) {
                Intent data = new Intent();
                data.putExtra("country_code", bean.getCountryCode());
                data.putExtra("phone_match", bean.getCountryPhoneMatch());
                data.putExtra("phone_min_length", bean.getMinLength());
                // mCallback is set only through register and is not kept in instance state, so
                // after recreation it is null and picking a row just closes the picker.
                if (mCallback != null) {
                    mCallback.onChangeCountryCode(bean.getCountryCode());
                }
                FragmentSwitcher.popbackFragment(getActivity());
            }
        });
        mAdapter.setLastCode(mLastCode);
        mResultRecycle.setAdapter(mAdapter);
        mAdapter.setNewDate(CountryManager.getCountryList(getContext()), "");
        return view;
    }

    @Override
    public void onDestroy() {
        // The adapter exists only once onCreateView has run, so a fragment destroyed before its
        // view was built skips this cleanup.
        if(mAdapter!=null){
            mAdapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("country_code", mLastCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }


    /**
     * Holds a single listener, and a later call replaces it. It has to be called on the instance
     * that addFragment returns, as RegisterPhoneFragment does.
     */
    public void register(onChangeCountryCodeCallback callback) {
        mCallback = callback;
    }

}
