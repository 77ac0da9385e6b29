/*
 * Logs in through the service with one Request shape shared by every SdkLoginType. On an accepted
 * reply it stores the returned identity, phone binding and coin balance in the YogrtSdk2
 * singleton, then tells listeners of the login and fires the inherited success hook. Because of
 * this order, the token and balance are already in place when listeners run. A rejected reply or a
 * transport error goes to the inherited failure hook with the server's code or the inherited
 * fallback code.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import lombok.Data;
import retrofit.RetrofitError;

public class SdkLoginRequest extends BaseRequest {

    private Request request;

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    protected void doRequest() {
        mService.login(request, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(final DataResponse<Response> dataResponse,
                                retrofit.client.Response response) {
                mResponse = dataResponse;

                if (dataResponse(dataResponse)) {
                    Response result = dataResponse.getData();
                    AccessToken accessToken = new AccessToken();
                    accessToken.setUid(result.getYoId());
                    accessToken.setToken(result.getToken());
                    accessToken.setPassword(result.getPassword());
                    accessToken.setCountryCode(result.getCountryCode());
                    accessToken.setPhoneNum(result.getPhoneNum());
                    // The token's type comes from the caller's request rather than the reply, so
                    // requestType must be set before doRequest, or calling toString on it throws
                    // here.
                    accessToken.setType(request.getRequestType().toString());
                    YogrtSdk2.getInstance().setToken(accessToken);
                    YogrtSdk2.getInstance().setYcoins(result.getCoins());
                    // Passes the server's code, as RegisterRequest does.
                    YogrtSdk2.getInstance().getChangeNotify().notifyLogin(dataResponse.getCode(), accessToken);
                    SdkLoginRequest.this.success();
                } else {
                    SdkLoginRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                }
            }

            @Override
            public void failure(final RetrofitError retrofitError) {
                mResponse = null;
                SdkLoginRequest.this.failure(code);
            }
        });
    }

    /**
     * The constant names, via toString, are what AccessToken stores as the login type;
     * RegisterRequest always uses plain.
     */
    public static enum SdkLoginType {
        guest,
        plain,
        phone,
        facebook;
    }

    @Data
    public static class Request {
        private String yoId;

        private String password;

        private String phoneNum;

        private String countryCode;

        private SdkLoginType requestType;

        private String referenceCode;

        private String verificationCode;
    }

    @Data
    public static class Response {

        private String countryCode;

        private String phoneNum;

        private String yoId;

        private String password;

        /**
         * Copied into the SDK as the current balance on each accepted login.
         */
        private int coins;

        private String token;

        private boolean newUser;
    }
}
