package com.quadara.yogrt.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.quadara.yogrt.android.YogrtSdk2;

/**
 * The "more" screen (type 6): the account entry. It gives way to UserInfoFragment when a token is
 * kept, to HomeFragment (login) otherwise.
 */
public class MoreFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (YogrtSdk2.getInstance().getAccessToken() != null) {
            FragmentSwitcher.replaceFragment(getActivity(), UserInfoFragment.class, null);
        } else {
            FragmentSwitcher.replaceFragment(getActivity(), HomeFragment.class, null);
        }
    }
}
