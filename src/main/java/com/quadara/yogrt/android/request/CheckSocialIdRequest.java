/*
 * Sends an empty SocialLogin request through the inherited service. It turns the asynchronous
 * reply into the base class's success or failure callback, storing the reply in mResponse first so
 * listeners can read it.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.SocialLogin;

import retrofit.RetrofitError;

/**
 * Asks /socialLogin whether a social id has an account.
 */
public class CheckSocialIdRequest extends BaseRequest {

    @Override
    protected void doRequest() {
        mService.checkSocialId(new SocialLogin.Request(), new retrofit.Callback<DataResponse<SocialLogin.Response>>() {
            @Override
            public void success(DataResponse<SocialLogin.Response> dataResponse, retrofit.client.Response response) {
                mResponse = dataResponse;
                if (dataResponse(dataResponse)) {
                    CheckSocialIdRequest.this.success();
                } else {
                    // A null body leaves mResponse null, so the inherited code value is reported
                    // instead of a server code.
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
