/*
 * Asks the product service for the catalogue of the app named by the token that setRequest stores.
 * It keeps the reply in mResponse and signals success or failure through the base class.
 * setRequest has to come first, because doRequest sends mRequest exactly as it stands.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import java.util.List;

import lombok.Data;
import retrofit.RetrofitError;

/**
 * Fetches the app's products. On success the list is in the response data.
 */
public class GetProductListRequest extends BaseRequest {

    private Request mRequest;

    /**
     * Builds a new Request on each call, holding only the app token.
     */
    public void setRequest(String appToken) {
        mRequest = new Request();
        mRequest.appToken = appToken;
    }

    @Override
    protected void doRequest() {
        mService.getProductList(mRequest, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(DataResponse<Response> dataResponse, retrofit.client.Response response) {
                mResponse = dataResponse;
                if (dataResponse(dataResponse)) {
                    GetProductListRequest.this.success();
                } else {
                    // A reply that fails the inherited check reports the server's code, and a null
                    // body falls back to the inherited code.
                    GetProductListRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Clearing mResponse means a failed call leaves no earlier product list behind for
                // callers to read.
                mResponse = null;
                GetProductListRequest.this.failure(code);
            }
        });
    }

    public static class Request {
        public String appToken;
    }

    @Data
    public static class Response {
        private List<ProductInfo> products;
    }
}
