/*
 * Exchanges a Facebook id and social token for an SDK session. On a reply that dataResponse
 * accepts, doRequest builds a new AccessToken from the reply data and stores it through setToken.
 * It also sets the coin balance and notifies login listeners with the reply code and the token
 * before calling success. setRequest must be called before doRequest. A rejected reply reports the
 * reply's code; a transport error clears mResponse and reports the inherited code field.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class FacebookLoginRequest extends BaseRequest {

    private Request request;

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    protected void doRequest() {
        mService.facebookLogin(request,new retrofit.Callback<DataResponse<Response>>(){

            @Override
            public void success(
                    DataResponse<FacebookLoginRequest.Response> responseDataResponse,
                    retrofit.client.Response response) {

                // Stored before the check so the else branch can report the reply's code.
                mResponse = responseDataResponse;
                if(dataResponse(responseDataResponse)){
                    // Only yoId, token, password, countryCode, phoneNum and coins are copied.
                    // newUser and facebookId are not read here.
                    FacebookLoginRequest.Response response2 = responseDataResponse.getData();
                    AccessToken token = new AccessToken();
                    token.setUid(response2.getYoId());
                    token.setToken(response2.getToken());
                    token.setPassword(response2.getPassword());
                    token.setCountryCode(response2.getCountryCode());
                    token.setPhoneNum(response2.getPhoneNum());
                    // The login type is recorded as the facebook value of
                    // SdkLoginRequest.SdkLoginType, which the profile support text later reads
                    // back through getType.
                    token.setType(SdkLoginRequest.SdkLoginType.facebook.toString());
                    YogrtSdk2.getInstance().setToken(token);
                    YogrtSdk2.getInstance().setYcoins(response2.getCoins());
                    // Listeners are notified after the token and coins are stored, so a listener
                    // that reads YogrtSdk2 sees the new session.
                    YogrtSdk2.getInstance().getChangeNotify().notifyLogin(responseDataResponse.getCode(), token);
                    FacebookLoginRequest.this.success();
                }else{
                    FacebookLoginRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Cleared so a reply from an earlier call cannot be mistaken for this one's.
                mResponse = null;
                FacebookLoginRequest.this.failure(code);
            }});
    }

    /**
     * Request body for the Facebook login call, with value-based equality over facebookId and
     * socialToken.
     */
    public static class Request {
        private String facebookId;

        private String socialToken;

        public Request(){

        }

        public void setFacebookId(String facebookId) {
            this.facebookId = facebookId;
        }
        public void setSocialToken(String socialToken) {
            this.socialToken = socialToken;
        }
        public String getFacebookId() {
            return facebookId;
        }

        public String getSocialToken() {
            return socialToken;
        }

        protected boolean canEqual(Object other) {
            return other instanceof Request;
        }

        @Override
        public boolean equals(Object o) {
            if(o == this) {
                return true;
            }
            if(!(o instanceof Request)) {
                return false;
            } else {
                Request other = (Request) o;
                if(!other.canEqual(this)) {
                    return false;
                }
                if(this.facebookId == null ? other.facebookId != null : !this.facebookId.equals(other.facebookId)) {
                    return false;
                } else {
                    // The nested branches give a null-safe comparison: two null tokens are equal,
                    // a null and a non-null are not, otherwise String.equals decides.
                    if(this.socialToken == null) {
                        if(other.socialToken == null) {
                            return true;
                        }
                    }else if(this.socialToken.equals(other.socialToken)) {
                        return true;
                    }
                    return false;
                }
            }
        }

        @Override
        public int hashCode() {
            // The same 59-and-43 scheme as the other request types: both fields null gives 1*59+43
            // = 102, then 102*59+43 = 6061.
            int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.facebookId == null ? 43 : this.facebookId.hashCode());
            result = result * PRIME + (this.socialToken == null ? 43: this.socialToken.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "FacebookLoginRequest.Request(facebookId=" + this.getFacebookId() + ", socialToken=" + this.getSocialToken() + ")";
        }


    }

    /**
     * Data type of the login reply; equality covers all eight fields, including the int coins and
     * the boolean newUser.
     */
    public static class Response {
        private String countryCode;
        private String phoneNum;
        private String yoId;
        private String password;
        private int coins;
        private String token;
        private boolean newUser;
        private String facebookId;

        public String getCountryCode() {
            return countryCode;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public String getYoId() {
            return yoId;
        }

        public String getPassword() {
            return password;
        }

        public int getCoins() {
            return coins;
        }

        public String getToken() {
            return token;
        }

        public boolean isNewUser() {
            return newUser;
        }

        public String getFacebookId() {
            return facebookId;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }
        public void setYoId(String yoId) {
            this.yoId = yoId;
        }
        public void setPassword(String password) {
            this.password = password;
        }
        public void setCoins(int coins) {
            this.coins = coins;
        }
        public void setToken(String token) {
            this.token = token;
        }
        public void setNewUser(boolean newUser) {
            this.newUser = newUser;
        }
        public void setFacebookId(String facebookId) {
            this.facebookId = facebookId;
        }

        protected boolean canEqual(Object other) {
            return other instanceof Response;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Response))
                return false;
            final Response other = (Response) o;
            if (!other.canEqual(this))
                return false;
            if (this.countryCode == null ? other.countryCode != null : !this.countryCode.equals(other.countryCode))
                return false;
            if (this.phoneNum == null ? other.phoneNum != null : !this.phoneNum.equals(other.phoneNum))
                return false;
            if (this.yoId == null ? other.yoId != null : !this.yoId.equals(other.yoId))
                return false;
            if (this.password == null ? other.password != null : !this.password.equals(other.password))
                return false;
            if (this.getCoins() != other.getCoins())
                return false;
            if (this.token == null ? other.token != null : !this.token.equals(other.token))
                return false;
            if (this.isNewUser() != other.isNewUser())
                return false;
            if (this.facebookId == null ? other.facebookId != null : !this.facebookId.equals(other.facebookId))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.countryCode == null ? 43 : this.countryCode.hashCode());
            result = result * PRIME + (this.phoneNum == null ? 43 : this.phoneNum.hashCode());
            result = result * PRIME + (this.yoId == null ? 43 : this.yoId.hashCode());
            result = result * PRIME + (this.password == null ? 43 : this.password.hashCode());
            // The coin count is added as is. Coins 5 and 6 with all other fields equal hash
            // differently, because the difference of one is multiplied by 59 three more times.
            result = result * PRIME + this.getCoins();
            result = result * PRIME + (this.token == null ? 43 : this.token.hashCode());
            // A boolean adds 79 for true and 97 for false. Two replies differing only in newUser
            // therefore differ by 18*59 after the last step.
            result = result * PRIME + (this.isNewUser() ? 79 : 97);
            result = result * PRIME + (this.facebookId == null ? 43 : this.facebookId.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "FacebookLoginRequest.Response(countryCode=" + this.getCountryCode() + ", phoneNum="
                    + this.getPhoneNum() + ", yoId=" + this.getYoId() + ", password=" + this.getPassword()
                    + ", coins=" + this.getCoins() + ", token=" + this.getToken() + ", newUser=" + this.isNewUser()
                    + ", facebookId=" + this.getFacebookId() + ")";
        }

    }

}
