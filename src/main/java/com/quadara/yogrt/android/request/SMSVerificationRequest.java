/*
 * Submits a code received by SMS for checking, built from the nested Request, and reports the
 * result through the inherited success or failure hook. setRequest must run before doRequest,
 * since mRequest is sent as it stands.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.PhoneVerification;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SMSVerificationRequest extends BaseRequest {

	@Override
	protected void doRequest() {

		mService.verifySMS(mRequest,
				new retrofit.Callback<DataResponse<PhoneVerification.ValidateResponse>>() {

					@Override
					public void success(
							final DataResponse<PhoneVerification.ValidateResponse> response,
							final Response response2) {
						mResponse = response;
						// A rejected reply passes its own code to failure; a null reply falls back
						// to the inherited code.
						if (response(response)) {
							SMSVerificationRequest.this.success();
						} else {
							SMSVerificationRequest.this.failure(mResponse != null ? mResponse.getCode()
									: code);
						}
					}

					@Override
					public void failure(final RetrofitError retrofitError) {
						mResponse = null;
						SMSVerificationRequest.this.failure(code);
					}
				});
	}

	public static class Request {

		public String referenceCode;

		public String verificationCode;

		public String countryCode;

		public String phoneNumber;

	}

	private Request mRequest;

	public void setRequest(final Request request) {
		mRequest = request;
	}

}
