/*
 * Sends the order that setRequest built to the order service and reports the outcome through the
 * base class's success or failure. On success the reply is kept in mResponse, where Response gives
 * the order id. setRequest must run before the request starts; otherwise mRequest is still null
 * when doRequest passes it on.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;

import lombok.Data;
import retrofit.RetrofitError;

/**
 * Opens an order for a product. On success the order id is in the response data.
 */
public class CreateOrderRequest extends BaseRequest {

    private Request mRequest;

    /**
     * Each call replaces the earlier payload, so one instance can be set up again for another
     * product.
     */
    public void setRequest(int productId, String orginId) {
        mRequest = new Request();
        mRequest.productId = productId;
        mRequest.orginId = orginId;
    }

    @Override
    protected void doRequest() {
        mService.createProductOder(mRequest, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(DataResponse<Response> dataResponse, retrofit.client.Response response) {
                mResponse = dataResponse;
                if (dataResponse(dataResponse)) {
                    CreateOrderRequest.this.success();
                } else {
                    CreateOrderRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport failure brings no server reply, so mResponse is cleared and the
                // inherited code is reported.
                mResponse = null;
                CreateOrderRequest.this.failure(code);
            }
        });
    }

    public static class Request {
        public int productId;
        public String orginId;
    }

    @Data
    public static class Response {
        private String orderId;
    }
}
