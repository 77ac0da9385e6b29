/*
 * Posts a Request of profile fields to the register service and reports the outcome through the
 * base class's success or failure, storing the reply in mResponse. setRequest stores the caller's
 * object itself, not a copy. That object must therefore be filled in before the request runs.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.constant.Gender;
import com.quadara.yogrt.commons.constant.UserType;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import lombok.Data;
import retrofit.RetrofitError;

/**
 * Registers an account from a social profile on /account/yoRegister.
 */
public class RegisterUserRequest extends BaseRequest {

    private Request mRequest;

    public void setRequest(Request request) {
        mRequest = request;
    }

    @Override
    protected void doRequest() {
        mService.registerUser(mRequest, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(DataResponse<Response> dataResponse, retrofit.client.Response response) {
                mResponse = dataResponse;
                if (dataResponse(dataResponse)) {
                    RegisterUserRequest.this.success();
                } else {
                    // A null body falls back to the inherited code, because there is no server
                    // code to report.
                    RegisterUserRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport failure clears mResponse so that no reply from an earlier run is
                // left behind.
                mResponse = null;
                RegisterUserRequest.this.failure(code);
            }
        });
    }

    @Data
    public static class Request {
        private UserType userType;
        private String socialUid;
        private String socialToken;
        private String name;
        private Gender gender;
        private String email;
        /**
         * A plain string, so whatever date form the caller puts here reaches the server unchanged.
         */
        private String birthDate;
        private String urlImage;
    }

    public static class Response {
    }
}
