/*
 * Forwards a Google Play purchase to the payment service as the order id, the purchase data and
 * its signature. It turns the reply into the base class's success or failure. All three values
 * must be set through setRequest before the request runs. The reply stays in mResponse, where
 * Response gives the order id and the coins.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;

import lombok.Data;
import retrofit.RetrofitError;

/**
 * Reports a Google Play purchase of an order. On success the response data holds the balance
 * after the product's coins were added.
 */
public class GooglePayResultRequest extends BaseRequest {

    private Request mRequest;

    /**
     * The purchase data and the signature are passed on exactly as given; nothing here checks
     * them.
     */
    public void setRequest(String orderId, String purchaseData, String signature) {
        mRequest = new Request();
        mRequest.orderId = orderId;
        mRequest.purchaseData = purchaseData;
        mRequest.signature = signature;
    }

    @Override
    protected void doRequest() {
        mService.googlePayResult(mRequest, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(DataResponse<Response> dataResponse, retrofit.client.Response response) {
                mResponse = dataResponse;
                if (dataResponse(dataResponse)) {
                    GooglePayResultRequest.this.success();
                } else {
                    GooglePayResultRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed call yields no reply, so mResponse is cleared and the inherited code
                // goes to failure.
                mResponse = null;
                GooglePayResultRequest.this.failure(code);
            }
        });
    }

    public static class Request {
        public String orderId;
        public String purchaseData;
        public String signature;
    }

    @Data
    public static class Response {
        private String orderId;
        private int coins;
    }
}
