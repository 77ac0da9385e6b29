package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.SocialLogin;

import retrofit.RetrofitError;

/**
 * Asks /socialLogin whether a social id has an account.
 */
public class CheckSocialIdRequest extends BaseRequest {

    private SocialLogin.Request mRequest;

    public void setRequest(SocialLogin.Request request) {
        mRequest = request;
    }

    @Override
    protected void doRequest() {
        mService.checkSocialId(mRequest, new retrofit.Callback<DataResponse<SocialLogin.Response>>() {
            @Override
            public void success(DataResponse<SocialLogin.Response> dataResponse, retrofit.client.Response response) {
                mResponse = dataResponse;
                if (dataResponse(dataResponse)) {
                    CheckSocialIdRequest.this.success();
                } else {
                    CheckSocialIdRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mResponse = null;
                CheckSocialIdRequest.this.failure(code);
            }
        });
    }
}
