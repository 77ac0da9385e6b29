// Stand-in for the Google Play in-app billing helper's purchase record.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;

    Purchase(String jsonPurchaseInfo, String signature) {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        try {
            JSONObject json = new JSONObject(jsonPurchaseInfo);
            mOrderId = json.optString("orderId");
            mSku = json.optString("productId");
            mDeveloperPayload = json.optString("developerPayload");
        } catch (JSONException e) {
            // Bad JSON becomes an IllegalArgumentException in this stub, whereas the helper's
            // Purchase constructor declares and throws JSONException itself.
            throw new IllegalArgumentException(e);
        }
    }

    public String getOrderId() {
        return mOrderId;
    }

    String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
