/*
 * Fetches the coin balance for a given user id and writes the returned value into the YogrtSdk2
 * singleton before firing the inherited success hook. It does not record the reply in mResponse,
 * and it reports -1 whenever no server code is available.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class UpdateCoinsRequest extends BaseRequest {

    private Request mRequest;

    public void setRequest(final String userId) {
        mRequest = new Request();
        mRequest.userId = userId;
    }

    @Override
    protected void doRequest() {

        mService.updateCois(mRequest, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(final DataResponse<Response> responseDataResponse, final retrofit.client.Response response) {
                if (response(responseDataResponse)) {
                    YogrtSdk2.getInstance().setYcoins(responseDataResponse.getData().coins);
                    UpdateCoinsRequest.this.success();
                } else {
                    // -1 stands in for a null reply here and for any transport error below.
                    UpdateCoinsRequest.this.failure(responseDataResponse != null ? responseDataResponse.getCode() : -1);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                UpdateCoinsRequest.this.failure(-1);
            }
        });

    }

    /**
     * An inner, non-static class, so each instance needs an enclosing UpdateCoinsRequest, as
     * setRequest supplies.
     */
    public class Request {
        public String userId;
    }

    public class Response {
        public int coins;
    }
}
