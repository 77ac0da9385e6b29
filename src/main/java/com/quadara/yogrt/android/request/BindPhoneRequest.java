/*
 * Sends a phone-binding request (yo id, country code, number, verification code and reference
 * code) through mService.bind. On a reply that dataResponse accepts, it copies the country code
 * and number from the sent Request onto the SDK's current AccessToken and stores that token back
 * through setToken before reporting success. setRequest must be called before doRequest, because
 * the success path reads mRequest's fields. A rejected reply, a missing token or a transport error
 * each end in failure. The reply's code is used when there is a reply, otherwise the inherited
 * code field.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class BindPhoneRequest extends BaseRequest {


    private Request mRequest;

    public void setRequest(Request request) {
        mRequest = request;
    }

    @Override
    protected void doRequest() {
        mService.bind(mRequest,new retrofit.Callback<DataResponse<Response>>(){

            @Override
            public void success(
                    DataResponse<Response> responseDataResponse,
                                retrofit.client.Response response) {

                // The reply is kept in mResponse first, so the failure branches below can report
                // its code.
                mResponse = responseDataResponse;
                if(dataResponse(responseDataResponse)) {
                    AccessToken token = YogrtSdk2.getInstance().getAccessToken();
                    // An accepted reply still counts as a failure when no token is signed in,
                    // since there is nothing to write the phone onto.
                    if(token == null) {
                        BindPhoneRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                    } else {
                        // The values come from the sent Request, not from the reply's data, so the
                        // token shows exactly what the user submitted.
                        token.setCountryCode(mRequest.countryCode);
                        token.setPhoneNum(mRequest.phoneNum);
                        YogrtSdk2.getInstance().setToken(token);
                        BindPhoneRequest.this.success();
                    }
                } else {
                    BindPhoneRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport errors carry no reply, so the inherited code field is reported
                // instead.
                BindPhoneRequest.this.failure(code);
            }});
    }

    /**
     * Request body for the bind call; plain setters and getters with value-based equality over all
     * five fields.
     */
    public static class Request {
        private String yoId;
        private String countryCode;
        private String phoneNum;
        private String verificationCode;
        private String referenceCode;

        public void setYoId(String yoId) {
            this.yoId = yoId;
        }
        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }
        public void setVerificationCode(String verificationCode) {
            this.verificationCode = verificationCode;
        }
        public void setReferenceCode(String referenceCode) {
            this.referenceCode = referenceCode;
        }

        public String getYoId() {
            return yoId;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public String getVerificationCode() {
            return verificationCode;
        }

        public String getReferenceCode() {
            return referenceCode;
        }

        /**
         * Part of the equals contract: equals checks canEqual on the other object, so a subclass
         * that overrides canEqual can refuse equality and keep equals symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof Request;
        }

        @Override
        public boolean equals(Object o) {
            if(o == this) {
                return true;
            }
            if (!(o instanceof Request)) {
                return false;
            } else {
                Request other = (Request) o;
                if (!other.canEqual(this)) {
                    return false;
                }
                // Each field is compared null-safely: two nulls match, and a null never matches a
                // non-null value.
                if(this.yoId == null ? other.yoId != null : !this.yoId.equals(other.yoId)) {
                    return false;
                }
                if(this.countryCode == null ? other.countryCode != null : !this.countryCode.equals(other.countryCode)) {
                    return false;
                }
                if(this.phoneNum == null ? other.phoneNum != null : !this.phoneNum.equals(other.phoneNum)) {
                    return false;
                }
                if (this.verificationCode == null ? other.verificationCode != null : !this.verificationCode.equals(other.verificationCode)) {
                    return false;
                }
                return this.referenceCode == null ? other.referenceCode == null : this.referenceCode.equals(other.referenceCode);
            }

        }

        @Override
        public int hashCode() {
            // Each step multiplies by 59 and adds the field's hash, or 43 for null. With all five
            // fields null this gives 102, 6061, 357642, 21100921 and then 1244954382. Real strings
            // wrap around int overflow, which is harmless for hashing.
            int PRIME = 59;
            int result = 1;
            result = result * PRIME + (yoId == null ? 43 : yoId.hashCode());
            result = result * PRIME + (countryCode == null ? 43 : countryCode.hashCode());
            result = result * PRIME + (phoneNum == null ? 43 : phoneNum.hashCode());
            result = result * PRIME + (verificationCode == null ? 43 : verificationCode.hashCode());
            result = result * PRIME + (this.referenceCode == null ? 43 : this.referenceCode.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "BindPhoneRequest.Request(yoId=" + this.getYoId() +
                    ", countryCode=" + this.getCountryCode() + ", phoneNum=" + this.getPhoneNum() +
                    ", verificationCode=" + this.getVerificationCode() + ", referenceCode=" +
                    this.getReferenceCode() + ")";
        }
    }

    /**
     * Data type of the bind reply, holding phoneNum and yoId; it uses the same equality and
     * hashing scheme as Request, and with both fields null hashCode yields 6061.
     */
    public static class Response {
        private String phoneNum;
        private String yoId;

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }
        public void setYoId(String yoId) {
            this.yoId = yoId;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public String getYoId() {
            return yoId;
        }

        protected boolean canEqual(Object other) {
            return other instanceof Response;
        }
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if(!(o instanceof Response)) {
                return false;
            } else {
                Response other = (Response)o;
                if (!other.canEqual(this)) {
                    return false;
                }
                if (this.phoneNum == null ? other.phoneNum != null : !this.phoneNum.equals(other.phoneNum)) {
                    return false;
                }
                if (this.yoId == null ? other.yoId != null : !this.yoId.equals(other.yoId)) {
                    return false;
                }
                return true;
            }
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.phoneNum == null ? 43 : this.phoneNum.hashCode());
            result = result * PRIME + (this.yoId == null ? 43 : this.yoId.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "BindPhoneRequest.Response(phoneNum=" + this.getPhoneNum() + ", yoId=" + this.getYoId() + ")";
        }
    }

}
