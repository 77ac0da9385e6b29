/*
 * Sends the Request body through the service's bindingAccount call and reports the outcome through
 * BaseRequest's callbacks. A success leaves the reply in mResponse for getResponse.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.constant.UserType;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

/**
 * Binds a YOGRT or Facebook account to the account with the given id. The reply has the login
 * response type.
 */
public class BindingAccountRequest extends BaseRequest {

    private Request mRequest;

    public void setRequest(Request request) {
        mRequest = request;
    }

    @Override
    protected void doRequest() {
        mService.bindingAccount(mRequest, new retrofit.Callback<DataResponse<LoginRequest.Response>>() {
            @Override
            public void success(DataResponse<LoginRequest.Response> dataResponse, retrofit.client.Response response) {
                mResponse = dataResponse;
                if (dataResponse(dataResponse)) {
                    BindingAccountRequest.this.success();
                } else {
                    // A reply with a nonzero code fails with that code; a null reply fails with
                    // the default code.
                    BindingAccountRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Cleared so that a failed call never leaves an earlier reply for getResponse.
                mResponse = null;
                BindingAccountRequest.this.failure(code);
            }
        });
    }

    /**
     * The call's body, filled in field by field by the caller before setRequest.
     */
    public static class Request {
        public LoginRequest.SdkLoginType type;
        public String mobileNumber;
        public String countryCode;
        public UserType userType;
        public String email;
        public String password;
        public String token;
        public String id;
        public String socialToken;
        public String socialUid;
    }
}
