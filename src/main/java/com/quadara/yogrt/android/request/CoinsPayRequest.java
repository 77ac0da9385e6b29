/*
 * Pays an order with coins. setData builds the Request with the order id and sandbox fixed at 1,
 * and keeps the product id and orgineId for the notification. When response accepts the reply,
 * doRequest tells the change notifier about the payment (reply code, product, orgineId,
 * PayUtils.PAY_TYPE_COINS) before calling success. setData must run before doRequest.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.utils.PayUtils;
import com.quadara.yogrt.commons.http.entity.StatusResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CoinsPayRequest extends BaseRequest{

    private Request mRequest;
    private String productId;
    private String orgineId;

    public void setData(String orderId, String productId, String orgineId){
        mRequest = new Request();
        mRequest.orderId = orderId;
        mRequest.sandbox = 1;
        this.productId = productId;
        this.orgineId = orgineId;
    }

    @Override
    protected void doRequest() {
        mService.payCoins(mRequest, new retrofit.Callback<StatusResponse>() {
            @Override
            public void success(StatusResponse statusResponse, Response response) {
                if(CoinsPayRequest.this.response(statusResponse)){
                    YogrtSdk2.getInstance().getChangeNotify().notifyPay(statusResponse.getCode(), productId, orgineId, PayUtils.PAY_TYPE_COINS);
                    CoinsPayRequest.this.success();
                }else{
                    // Uses the reply's code when a reply exists, otherwise the inherited code
                    // field.
                    CoinsPayRequest.this.failure(statusResponse != null ? statusResponse.getCode() : code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                CoinsPayRequest.this.failure(code);
            }
        });
    }

    /**
     * Non-static inner class, so every instance is bound to its enclosing CoinsPayRequest.
     */
    public class Request {
        public String orderId;
        public int sandbox;
    }
}
