/*
 * Registers an account with only a password and, on an accepted reply, turns the returned id,
 * token and password into an AccessToken that the YogrtSdk2 singleton keeps as the current login.
 * setRequest must run before doRequest, because the stored Request is sent as it stands. Listeners
 * hear of the login only after the SDK state is set, and the inherited success hook runs last. A
 * rejected reply or a transport error runs the inherited failure hook instead.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import lombok.Data;
import retrofit.RetrofitError;

public class RegisterRequest extends BaseRequest {

    private Request request;

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    protected void doRequest() {
        mService.register(request, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(final DataResponse<Response> dataResponse, retrofit.client.Response response) {
                mResponse = dataResponse;

                if (dataResponse(dataResponse)) {
                    Response result = dataResponse.getData();
                    AccessToken accessToken = new AccessToken();
                    accessToken.setUid(result.getYoId());
                    accessToken.setToken(result.getToken());
                    accessToken.setPassword(result.getPassword());
                    // A freshly registered account has no phone binding yet, so the country code
                    // and phone number are blanked and the token is typed as a plain login.
                    accessToken.setCountryCode("");
                    accessToken.setPhoneNum("");
                    accessToken.setType(SdkLoginRequest.SdkLoginType.plain.toString());
                    YogrtSdk2.getInstance().setToken(accessToken);
                    // A new account starts with a zero coin balance because the response carries
                    // no coin field; it is set before listeners hear of the login.
                    YogrtSdk2.getInstance().setYcoins(0);
                    YogrtSdk2.getInstance().getChangeNotify().notifyLogin(dataResponse.getCode(), accessToken);
                    RegisterRequest.this.success();
                } else {
                    // mResponse was set to dataResponse just above, so the inherited code is used
                    // only when the reply body itself was null.
                    RegisterRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mResponse = null;
                RegisterRequest.this.failure(code);
            }
        });
    }

    @Data
    public static class Request {
        private String password;
    }

    @Data
    public static class Response {
        private String yoId;
        private String password;
        private String token;
    }
}
