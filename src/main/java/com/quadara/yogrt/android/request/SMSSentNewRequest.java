/*
 * Asks the service to send an SMS verification code for the stored
 * PhoneVerification.GenerateRequest and reports the outcome through the inherited success or
 * failure hook; no SDK state changes here.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.PhoneVerification;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SMSSentNewRequest extends BaseRequest {

	private PhoneVerification.GenerateRequest mRequest;

	public void setRequest(PhoneVerification.GenerateRequest request) {
		mRequest = request;
	}

	@Override
	protected void doRequest() {
		mService.sendSMSVerification(mRequest,
				new retrofit.Callback<DataResponse<PhoneVerification.GenerateResponse>>() {

			@Override
			public void success(
					DataResponse<PhoneVerification.GenerateResponse> datasResponse,
					Response response) {
				mResponse = datasResponse;
				// Success is taken only when the inherited responseNToast check accepts the reply;
				// otherwise the server's code is passed on, or the inherited code when the reply
				// was null.
				if (responseNToast(datasResponse)) {
					SMSSentNewRequest.this.success();
				} else {
					SMSSentNewRequest.this.failure(mResponse != null ? mResponse.getCode() : code);
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				mResponse = null;
				SMSSentNewRequest.this.failure(code);
			}
		});
	}

}
