/*
 * A pay screen that looks up its product by id in YogrtSdk2's loaded list. It starts the order
 * through the hosting Yogrt2Activity's cycle, which then reports the result and closes the
 * activity.
 */
package com.quadara.yogrt.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.sdk.R;

/**
 * Pay screen of a MOGPlay product (type 3). Arguments "productId" (int) and "orgineId" (String).
 * It shows the product; the confirm button hands it to the host's order cycle.
 */
public class MogCarPayFragment extends Fragment implements View.OnClickListener {
    private ProductInfo mProductInfo;
    private String mOrginId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mProductInfo = YogrtSdk2.getInstance().getProductInfo(bundle.getInt("productId"));
            mOrginId = bundle.getString("orgineId");
        }
        // Missing arguments, an id not in the loaded list, or no list yet all close the activity
        // and return no view.
        if (mProductInfo == null) {
            getActivity().finish();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_mogcar_pay, container, false);
        ((TextView) view.findViewById(R.id.txt_name)).setText(mProductInfo.getName());
        ((TextView) view.findViewById(R.id.txt_coins)).setText(mProductInfo.getPrice());
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit && getActivity() instanceof Yogrt2Activity) {
            // The button is disabled and the loading view shown, so a second tap cannot create a
            // second order while this one runs.
            v.setEnabled(false);
            Yogrt2Activity activity = (Yogrt2Activity) getActivity();
            activity.showLoading();
            // No payload is passed; if the host is not a Yogrt2Activity, the tap does nothing.
            activity.getActivityCycle().createOrder(mProductInfo, mOrginId, null);
        }
    }
}
