/*
 * Offers a payment-method chooser for a single purchase and hands the chosen product to the SDK to
 * create an order. onCreateView reads the purchase from the fragment arguments and scans the SDK's
 * product list for entries that belong to that purchase. For each matching pay type it makes one
 * button visible and remembers the matching ProductInfo in a per-type field, and the matching
 * product's name becomes the title. A tap on a visible button finishes the host activity and
 * passes the remembered product, with the origin id from the arguments, to YogrtSdk2.createOrder.
 */
package com.quadara.yogrt.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.utils.PayUtils;

import java.util.List;

public class ChoosePayTypeFragment extends Fragment implements View.OnClickListener {
    private View mPayBySms, mPayByGoogle, mPayByMog, mPayByATM, mPayByOTC, mPayByBank, mPayByCoins, mPayByCodapay, mBack;
    private TextView mPriceTitle;
    private String mTitle;
    private Handler mHandler;
    /**
     * Both come from the arguments in onCreateView; mOrigenId is later passed with the chosen
     * product to createOrder.
     */
    String mOrigenId, mProductId;

    /**
     * Slots filled in onCreateView from products that match the purchase, one per pay type it
     * checks; an unfilled slot stays null, and onClick passes the tapped button's slot to
     * createOrder as it is.
     */
    ProductInfo mSmsProductInfo, mGoogleProductInfo, mMogProductInfo, mATMProductInfo, mOTCProductInfo, mBankProductInfo, mCoinsProductInfo, mCodapayProductInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        Bundle bundle = getArguments();
        // Without arguments there is nothing to match against, so the host activity is closed and
        // no view is returned.
        if (bundle == null) {
            getActivity().finish();
            return null;
        }

        mHandler = new Handler();

        // The type field of this parcel picks the matching rule below: 8 matches by Google product
        // id, 9 by coin type.
        Yogrt2Activity.ActivityBundle activityBundle = bundle.getParcelable("data");
        mOrigenId = bundle.getString("payment2_orgineId");
        mProductId = bundle.getString("payment2_googleId");


        initView(view);

        List<ProductInfo> productInfoList = YogrtSdk2.getInstance().getProductList();

        // When the list is null or empty the loop is skipped, no button is made visible here and
        // the title is set from a still-null mTitle.
        if (productInfoList != null && productInfoList.size() > 0) {
            for (ProductInfo productInfo : productInfoList) {
                // The rule is re-checked for each product. A matching product sets the title,
                // shows the button for its pay type and fills that type's slot. When several
                // match, the last one in list order wins for the title and for each slot, e.g. two
                // Google-type products with the same id leave the second in mGoogleProductInfo. A
                // matching product whose type is none of the seven checked still sets the title
                // but shows no button.
                if (activityBundle.type == 8) {
                    // products matched by their Google product id
                    String googleId = bundle.getString("payment2_googleId");
                    if (googleId.equals(productInfo.getGoogleProductID())) {
                        mTitle = productInfo.getName();
                        if (productInfo.getType() == PayUtils.PAY_TYPE_GOOGLE) {
                            mPayByGoogle.setVisibility(View.VISIBLE);
                            mGoogleProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_SMS) {
                            mPayBySms.setVisibility(View.VISIBLE);
                            mSmsProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_MOG) {
                            mPayByMog.setVisibility(View.VISIBLE);
                            mMogProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_ATM) {
                            mPayByATM.setVisibility(View.VISIBLE);
                            mATMProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_OTC) {
                            mPayByOTC.setVisibility(View.VISIBLE);
                            mOTCProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_CODAPAY) {
                            mPayByCodapay.setVisibility(View.VISIBLE);
                            mCodapayProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_COINS) {
                            mPayByCoins.setVisibility(View.VISIBLE);
                            mCoinsProductInfo = productInfo;
                            continue;
                        }

                    }

                } else if (activityBundle.type == 9) {
                    // products matched by their coin type
                    int coinType = bundle.getInt("payment2_coinType");
                    // Same dispatch as the Google-id branch, but a product belongs to this
                    // purchase when its coin type equals the payment2_coinType argument, which
                    // reads as 0 when that key is absent.
                    if (coinType == productInfo.getCoinType()) {
                        mTitle = productInfo.getName();
                        if (productInfo.getType() == PayUtils.PAY_TYPE_GOOGLE) {
                            mPayByGoogle.setVisibility(View.VISIBLE);
                            mGoogleProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_SMS) {
                            mPayBySms.setVisibility(View.VISIBLE);
                            mSmsProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_MOG) {
                            mPayByMog.setVisibility(View.VISIBLE);
                            mMogProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_ATM) {
                            mPayByATM.setVisibility(View.VISIBLE);
                            mATMProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_OTC) {
                            mPayByOTC.setVisibility(View.VISIBLE);
                            mOTCProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_CODAPAY) {
                            mPayByCodapay.setVisibility(View.VISIBLE);
                            mCodapayProductInfo = productInfo;
                            continue;
                        } else if (productInfo.getType() == PayUtils.PAY_TYPE_COINS) {
                            mPayByCoins.setVisibility(View.VISIBLE);
                            mCoinsProductInfo = productInfo;
                            continue;
                        }
                    }

                } else {
                    // Any other type closes the host activity; this runs once per product in the
                    // list, and the view is still built and returned.
                    getActivity().finish();
                }
            }
        }

        // Set after the loop so it shows the name of the last matching product.
        mPriceTitle.setText(mTitle);

        return view;
    }


    private void initData() {

    }

    /**
     * Binds every button, gives each a half-circle background and routes all taps, including the
     * back arrow, to onClick. Visibility is left as the layout sets it; onCreateView only ever
     * switches buttons to visible.
     */
    private void initView(View view) {

        mPayBySms = view.findViewById(R.id.btn_choose_sms);
        mPayByGoogle = view.findViewById(R.id.btn_choose_google);
        mPayByMog = view.findViewById(R.id.btn_choose_balance);
        mPayByATM = view.findViewById(R.id.btn_choose_atm);
        mPayByOTC = view.findViewById(R.id.btn_choose_otc);
        mPayByBank = view.findViewById(R.id.btn_choose_bank);
        mPayByCoins = view.findViewById(R.id.btn_choose_coins);
        mPayByCodapay = view.findViewById(R.id.btn_choose_codapay);
        mBack = view.findViewById(R.id.image_back);
        mPriceTitle = (TextView) view.findViewById(R.id.txt_coins);

        Drawable roundColorDrawable_sms = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.yellow);
        Drawable roundColorDrawable_google = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.text_content);
        Drawable roundColorDrawable_mog = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.blue_dark);
        Drawable roundColorDrawable_atm = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.primary_dark);
        Drawable roundColorDrawable_otc = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.green);
        Drawable roundColorDrawable_bank = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.orange);

        mPayBySms.setBackgroundDrawable(roundColorDrawable_sms);
        mPayByGoogle.setBackgroundDrawable(roundColorDrawable_google);
        mPayByMog.setBackgroundDrawable(roundColorDrawable_mog);
        mPayByATM.setBackgroundDrawable(roundColorDrawable_atm);
        mPayByOTC.setBackgroundDrawable(roundColorDrawable_otc);
        mPayByCoins.setBackgroundDrawable(roundColorDrawable_mog);
        mPayByCodapay.setBackgroundDrawable(roundColorDrawable_otc);
        mPayByBank.setBackgroundDrawable(roundColorDrawable_bank);

        mPayByGoogle.setOnClickListener(this);
        mPayBySms.setOnClickListener(this);
        mPayByMog.setOnClickListener(this);
        mPayByATM.setOnClickListener(this);
        mPayByOTC.setOnClickListener(this);
        mPayByCoins.setOnClickListener(this);
        mPayByCodapay.setOnClickListener(this);
        mPayByBank.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    /**
     * Maps the tapped view's id to its remembered product and starts an order with it; the back
     * arrow only closes the host activity, checking first that the fragment is still attached.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_choose_sms) {
            createOrder(mSmsProductInfo);

        } else if (id == R.id.btn_choose_google) {
            createOrder(mGoogleProductInfo);

        } else if (id == R.id.btn_choose_balance) {
            createOrder(mMogProductInfo);

        } else if (id == R.id.btn_choose_atm) {
            createOrder(mATMProductInfo);

        } else if (id == R.id.btn_choose_otc) {
            createOrder(mOTCProductInfo);
        } else if (id == R.id.btn_choose_bank) {
            createOrder(mBankProductInfo);

        } else if (id == R.id.btn_choose_coins) {
            createOrder(mCoinsProductInfo);

        } else if (id == R.id.btn_choose_codapay) {
            createOrder(mCodapayProductInfo);

        } else if (id == R.id.image_back) {
            if (getActivity() != null)
                getActivity().finish();
        }


    }

    /**
     * Closes the host activity before handing the order to the SDK, so the SDK call runs with this
     * screen already finishing; the order uses the origin id read from the arguments.
     */
    private void createOrder(ProductInfo productInfo) {

        if (getActivity() != null) {
            getActivity().finish();
        }
        YogrtSdk2.getInstance().createOrder(mOrigenId, productInfo);

    }


}
