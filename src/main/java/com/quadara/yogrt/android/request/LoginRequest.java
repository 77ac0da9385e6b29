/*
 * Sends a login payload to the login service together with a separate id argument. It stores the
 * reply in mResponse and then reports the outcome through the base class's success or failure.
 * setRequest supplies both values. The Request object is kept by reference, so any change the
 * caller makes to it before the call goes out is sent too.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.constant.UserType;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

/**
 * Account login on /account/login. The id given with the request travels in the X-abn-temp header.
 */
public class LoginRequest extends BaseRequest {

    private Request mRequest;
    private String mId;

    public void setRequest(Request request, String id) {
        mRequest = request;
        mId = id;
    }

    @Override
    protected void doRequest() {
        // mId travels as its own argument of loginUser, apart from the body.
        mService.loginUser(mId, mRequest, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(DataResponse<Response> dataResponse, retrofit.client.Response response) {
                mResponse = dataResponse;
                if (dataResponse(dataResponse)) {
                    LoginRequest.this.success();
                } else {
                    // A null body gives no server code, so the inherited code is reported instead.
                    LoginRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Clearing mResponse keeps a reply from an earlier run from being read after this
                // failure.
                mResponse = null;
                LoginRequest.this.failure(code);
            }
        });
    }

    public enum SdkLoginType {
        YOGRT,
        FACEBOOK
    }

    /**
     * A plain public-field holder; any field the caller leaves unset stays null.
     */
    public static class Request {
        public SdkLoginType type;
        public String mobileNumber;
        public String countryCode;
        public UserType userType;
        public String email;
        public String password;
        public String id;
        public String token;
    }

    public static class Response {
    }
}
