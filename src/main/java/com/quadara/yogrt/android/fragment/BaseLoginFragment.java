/*
 * An abstract fragment that runs the SDK's login and account-binding requests and turns their
 * results into navigation, toasts and loading state. Each flow builds a Request, sets it on a
 * request object created on first use, registers a callback and calls run. A success callback
 * either calls onLoginSuccess or switches to SuccessFragment or finishes the activity. A failure
 * callback shows a toast, hides loading and posts MSG_LOGIN_FAIL to mFBHandler, which calls the
 * overridable hooks. Facebook flows get their CallbackManager from the hosting Yogrt2Activity, so
 * onActivityResult must forward results to it.
 */
package com.quadara.yogrt.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.BindingAccountRequest;
import com.quadara.yogrt.android.request.CheckSocialIdRequest;
import com.quadara.yogrt.android.request.FacebookLoginRequest;
import com.quadara.yogrt.android.request.LoginRequest;
import com.quadara.yogrt.android.request.RegisterUserRequest;
import com.quadara.yogrt.android.request.SdkLoginRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.ShareTools;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.commons.constant.ExceptionStatus;
import com.quadara.yogrt.commons.constant.Gender;
import com.quadara.yogrt.commons.constant.UserType;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.facebook.CallbackManager;

public abstract class BaseLoginFragment extends Fragment {

	protected abstract void hideLoading();

	protected abstract void showLoading();

	/**
	 * These are the message codes that mFBHandler dispatches; the failure callbacks post
	 * MSG_LOGIN_FAIL.
	 */
	public static final int MSG_SHOW_LOADING = 1007;
	public static final int MSG_HIDE_LOADING = 1008;
	public static final int MSG_ACCEPT_WRONG = 1011;
	public static final int MSG_PASSWORD_WRONG = 1012;
	public static final int MSG_LOGIN_FAIL = 1013;

	protected BindingAccountRequest mBindingAccountRequest;
	private CheckSocialIdRequest mCheckSocialIdRequest;
	private LoginRequest mLoginRequest;
	private RegisterUserRequest mRegisterUserRequest;
	private SdkLoginRequest mSdkLoginReq;
	private FacebookLoginRequest mFacebookLoginReq;


	/**
	 * mActivity is set in onAttach and cleared in onDetach. The failure callbacks test it before
	 * showing toasts, so a response that arrives after detach only hides loading.
	 */
	private Activity mActivity;

	/**
	 * These hold the Facebook profile captured by onGetInfo. socialIdRequestCallback later reads
	 * them to build a registration request, so they must be filled before that callback fails.
	 */
	private String mFBEmail = null;
	private String mFBBirthday = null;
	private String mFBGender = null;
	private String mFBToken = null;
	private String mFBName = null;
	private String mFBId = null;
	private String mFBBusiToken = null;
	protected CallbackManager manager;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCheckSocialIdRequest = new CheckSocialIdRequest();
		mRegisterUserRequest = new RegisterUserRequest();
	}

	/**
	 * Does nothing once detached. With arguments, "pay" and "recharge" return and leave the screen
	 * as it is, and "user_info" swaps in UserInfoFragment. No arguments, or any other action,
	 * finishes the host activity.
	 */
	protected void onLoginSuccess() {
		if (getActivity() != null) {
			if (getArguments() != null) {
				String action = getArguments().getString("action");
				if ("pay".equals(action)) {
					return;
				}

				if ("user_info".equals(action)) {
					FragmentSwitcher.replaceFragment(getActivity(),
							UserInfoFragment.class, null);
					if (!TextUtils.isEmpty(YogrtSdk2.getInstance()
							.getAccessToken().getUid())) {
					}
					return;
				}
				if ("recharge".equals(action)) {
					return;
				}
			}
			Intent intent = new Intent();
			intent.putExtra("token", YogrtSdk2.getInstance().getAccessToken());
			if(!TextUtils.isEmpty(YogrtSdk2.getInstance().getUserId())){
			}
			if (getActivity() != null){
				getActivity().finish();
			}
		}

	}

	/**
	 * Binds an email, or a mobile number with its country code, plus a password to the guest
	 * account stored under "gust_uid"/"gust_token". When isEmail is false, acc is ignored.
	 * getContext() must be non-null, so call this only while attached.
	 */
	protected void bindingYogrt(boolean isEmail, String acc,
								String pwd, String countryPhone, String countryCode) {
		showLoading();
		BindingAccountRequest.Request request = new BindingAccountRequest.Request();
		YogrtSdk2.getInstance().getAccessToken();
		request.type = LoginRequest.SdkLoginType.YOGRT;
		if (!isEmail) {
			request.mobileNumber = countryPhone;
			request.countryCode = countryCode;
			request.userType = UserType.MOBILE;
		} else {
			request.email = acc;
			request.userType = UserType.EMAIL;
		}
		String id = SharedPref.read("gust_uid", getContext().getApplicationContext());
		String token = SharedPref.read("gust_token", getContext().getApplicationContext());
		request.password = pwd;
		request.token = token;
		request.id = id;
		// The request object is reused across calls, and the callback is registered again on every
		// call.
		if (mBindingAccountRequest == null) {
			mBindingAccountRequest = new BindingAccountRequest();
		}
		mBindingAccountRequest.setRequest(request);
		mBindingAccountRequest.register(loginYogrtCallback);
		mBindingAccountRequest.run();
	}

	/**
	 * Registers bindFacebookCallBack here only when this method creates the request; if
	 * bindingYogrt created it first, the registration happens inside onGetInfo.
	 */
	public void bindingFaceBook() {
		if(mBindingAccountRequest == null){
			mBindingAccountRequest = new BindingAccountRequest();
			mBindingAccountRequest.register(bindFacebookCallBack);
		}
		ShareTools.loginFacebook(getActivity(), getManager(), new ShareTools.OnGetFbInfo() {

			@Override
			public void onLogin() {
				showLoading();
			}

			@Override
			public void onGetInfo(String id, String birthday,
								  String email, String gender, String name, String token, String busiToken) {
				showLoading();
				Log.i("ShareTools", "get info");
				// An empty Facebook id means no usable profile, so nothing is sent and loading is
				// hidden.
				if (!TextUtils.isEmpty(id)) {
					mFBId = id;
					mFBEmail = email;
					mFBGender = gender;
					mFBToken = token;
					mFBName = name;
					mFBBirthday = birthday;
					if (mActivity != null) {
						SharedPref.write("fbUserName",name,mActivity);
						Log.i("LoginDebug","bind name : " + mFBName);
						mBindingAccountRequest.register(bindFacebookCallBack);
						BindingAccountRequest.Request req = new BindingAccountRequest.Request();
						req.socialToken = token;
						req.socialUid = id;
						// The bind request carries the guest uid and the Facebook token and uid,
						// but no guest token, unlike bindingYogrt.
						req.id = SharedPref.read("gust_uid", mActivity.getApplicationContext());
						req.type = LoginRequest.SdkLoginType.FACEBOOK;
						mBindingAccountRequest.setRequest(req);
						mBindingAccountRequest.run();
					}
				} else {
					hideLoading();
				}
			}
		});
	}

	/**
	 * When generalErrorCodeAndToast returns false, a generic login_failed toast is shown instead;
	 * MSG_LOGIN_FAIL then lets the subclass react through loginFail.
	 */
	protected BaseRequest.Callback bindFacebookCallBack = new BaseRequest.Callback() {
		@Override
		public void onSuccess() {
			onLoginSuccess();
		}

		@Override
		public void onFail(int errorCode) {
			if (!YogrtEventCode.generalErrorCodeAndToast(getActivity(), errorCode)) {
				Tools.showToast(getActivity(), R.string.login_failed);
			}
			hideLoading();
			mFBHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
		}
	};



	/**
	 * Signs in, rather than binds, with Facebook.
	 */
	public void clickFacebook() {
		ShareTools.loginFacebook(getActivity(), getManager(), new ShareTools.OnGetFbInfo() {

			@Override
			public void onLogin() {
				showLoading();
			}

			@Override
			public void onGetInfo(String id, String birthday,
								  String email, String gender, String name, String token, String busiToken) {
				showLoading();
				Log.i("ShareTools", "get info");
				if (!TextUtils.isEmpty(id)) {
					mFBBusiToken = busiToken;
					mFBId = id;
					mFBEmail = email;
					mFBGender = gender;
					mFBToken = token;
					mFBName = name;
					mFBBirthday = birthday;
					if (mActivity != null) {
						SharedPref.write("fbUserName",name,mActivity);
					}
					Log.i("LoginDebug","name : " + mFBName);
					if (mFacebookLoginReq == null){
						mFacebookLoginReq = new FacebookLoginRequest();
					}
					mFacebookLoginReq.register(mFacebookLoginCallback);
					FacebookLoginRequest.Request req = new FacebookLoginRequest.Request();
					// The business token takes priority as the Facebook id: with busiToken "B1"
					// and id "42" the request carries "B1", and with an empty busiToken it carries
					// "42".
					if(!TextUtils.isEmpty(busiToken)){
						req.setFacebookId(busiToken);
					}else {
						req.setFacebookId(id);
					}

					req.setSocialToken(token);
					mFacebookLoginReq.setRequest(req);
					mFacebookLoginReq.register(mFacebookLoginCallback);
					mFacebookLoginReq.run();
				} else {
					hideLoading();
				}
			}
		});
	}


	/**
	 * The manager is cached after the first call. The cast requires the host activity to be a
	 * Yogrt2Activity; any other activity throws ClassCastException.
	 */
	protected CallbackManager getManager() {
		if (manager == null) {
			manager = ((Yogrt2Activity) getActivity()).getCallbackManager();
		}
		return manager;
	}

	/**
	 * Forwarding lets the Facebook SDK deliver the login result; nothing is forwarded until
	 * getManager has run once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,
				data);
		if(manager != null){
			manager.onActivityResult(requestCode, resultCode,
					data);
		}
	}

	/**
	 * Used only for the Facebook registration in socialIdRequestCallback; a failure just hides
	 * loading, with no toast.
	 */
	private BaseRequest.Callback loginFBCallback = new BaseRequest.Callback() {
		@Override
		public void onSuccess() {
			onLoginSuccess();
		}

		@Override
		public void onFail(int code) {
			hideLoading();

		}
	};

	/**
	 * Shared by bindingYogrt and startLogin, so both report success and failure the same way.
	 */
	private BaseRequest.Callback loginYogrtCallback = new BaseRequest.Callback() {
		@Override
		public void onSuccess() {
			onLoginSuccess();
		}

		@Override
		public void onFail(int code) {
			if(mActivity != null) {
				if (!YogrtEventCode.generalErrorCodeAndToast(mActivity, code)) {
					Tools.showToast(mActivity, R.string.login_failed);
				}
			}
			hideLoading();
			mFBHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
		}
	};

	/**
	 * Email or phone login that also sends the stored "yogrt_uid" and "yogrt_token"; the uid is
	 * passed to setRequest as well.
	 */
	protected void startLogin(boolean isEmail, String acc,
								 String pwd, String countryPhone, String countryCode) {
		showLoading();
		LoginRequest.Request request = new LoginRequest.Request();
		request.type = LoginRequest.SdkLoginType.YOGRT;
		if (!isEmail) {
			request.mobileNumber = countryPhone;
			request.countryCode = countryCode;
			request.userType = UserType.MOBILE;
		} else {
			request.email = acc;
			request.userType = UserType.EMAIL;
		}
		request.password = pwd;
		String id = SharedPref.read("yogrt_uid", getContext().getApplicationContext());
		String gametoken = SharedPref.read("yogrt_token", getContext().getApplicationContext());
		SharedPref.read("uid", getContext().getApplicationContext());
		request.id = id;
		request.token = gametoken;
		if (mLoginRequest == null) {
			mLoginRequest = new LoginRequest();
			// mFBHandler is attached only when the request is first created, so every later login
			// posts through the same handler.
			mLoginRequest.setHandler(mFBHandler);
		}
		mLoginRequest.setRequest(request, id);
		mLoginRequest.register(loginYogrtCallback);
		mLoginRequest.run();
	}

	/**
	 * The caller builds the full request; its result is handled by mSdkLoginCallback.
	 */
	protected void login(SdkLoginRequest.Request request) {
		showLoading();
		if (mSdkLoginReq == null) {
			mSdkLoginReq = new SdkLoginRequest();
		}
		mSdkLoginReq.setRequest(request);
		mSdkLoginReq.register(mSdkLoginCallback);
		mSdkLoginReq.run();
	}
	/**
	 * These no-op hooks are called from mFBHandler; subclasses override them to react to each
	 * message.
	 */
	protected void acceptWrong(){

	}

	protected void passwordWrong(){

	}

	protected void loginFail(){

	}

	/**
	 * Built without a Looper, the handler binds to the thread that creates the fragment, so the
	 * hooks run there. Codes not listed are ignored.
	 */
	public Handler mFBHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_LOADING:
					showLoading();
					break;
				case MSG_HIDE_LOADING:
					hideLoading();
					break;
				case MSG_ACCEPT_WRONG:
					acceptWrong();
					break;
				case MSG_PASSWORD_WRONG:
					passwordWrong();
					break;
				case MSG_LOGIN_FAIL:
					loginFail();
					break;
			}
		}
	};

	/**
	 * Used as a success or failure handler for a social-id check, and on success the user counts
	 * as logged in.
	 */
	BaseRequest.Callback socialIdRequestCallback = new BaseRequest.Callback() {

		public void onSuccess() {
			Log.i("LoginDebug", "socialIdRequestCallback onSuccess");
			onLoginSuccess();
			return;
		}

		@Override
		public void onFail(int errorCode) {
			// Reads the last response of mLoginRequest; only ACCOUNT_ALREADY_EXIST starts a
			// Facebook registration from the stored mFB* fields, and every other case hides
			// loading.
			if (mLoginRequest != null
					&& mLoginRequest.getResponse() != null) {
				DataResponse<LoginRequest.Response> response = (DataResponse<LoginRequest.Response>) mLoginRequest
						.getResponse();
				Log.i("LoginDebug","user found = " + ExceptionStatus.USER_NOT_FOUND.getCode());
				if (response != null
						&& (response.getCode() == YogrtEventCode.ACCOUNT_ALREADY_EXIST.getCode())) {
					RegisterUserRequest.Request request = new RegisterUserRequest.Request();
					request.setUserType(UserType.FACEBOOK);
					request.setSocialUid(mFBId);
					request.setSocialToken(mFBToken);
					request.setName(mFBName);
					request.setGender(Gender.toGender(mFBGender));
					request.setEmail(mFBEmail);
					request.setBirthDate(mFBBirthday);
					// The profile image URL is built from the Facebook id; for id "42" it ends in
					// "/42/picture?type=large".
					request.setUrlImage("https://graph.facebook.com/"
							+ mFBId
							+ "/picture?type=large");
					// Unregistering before registering keeps loginFBCallback attached only once
					// when the request object is reused.
					if (mRegisterUserRequest != null) {
						mRegisterUserRequest.unregister(loginFBCallback);
					} else {
						mRegisterUserRequest = new RegisterUserRequest();
					}
					mRegisterUserRequest.setRequest(request);
					mRegisterUserRequest.register(loginFBCallback);
					mRegisterUserRequest.run();
				} else {
					hideLoading();
				}
			} else {
				hideLoading();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	/**
	 * Only loginYogrtCallback is removed from the binding request here; the SDK and Facebook login
	 * callbacks are removed in onDestroy.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if(mBindingAccountRequest != null){
			mBindingAccountRequest.unregister(loginYogrtCallback);
		}
		mActivity = null;
	}

	public abstract void FragmentFinish();

	/**
	 * Assumes a successful response always has data. A new user goes to SuccessFragment with
	 * "new_user" true, and an existing user finishes the activity.
	 */
	private BaseRequest.Callback mSdkLoginCallback = new BaseRequest.Callback() {
		@Override
		public void onSuccess() {
			DataResponse<SdkLoginRequest.Response> response = (DataResponse<SdkLoginRequest.Response>) mSdkLoginReq
					.getResponse();
			if (getActivity() != null) {
				if (response.getData().isNewUser()) {
					Bundle b = new Bundle();
					b.putBoolean("new_user", true);
					FragmentSwitcher.replaceFragment(getActivity(), SuccessFragment.class, b);
				} else {
					getActivity().finish();
				}
			}
		}

		@Override
		public void onFail(int code) {
			if(mActivity != null) {
				// A missing account and a wrong password both produce the same password toast;
				// other codes go to generalErrorCodeAndToast, then to the generic toast.
				if(code == YogrtEventCode.ACCOUNT_NOT_FOUND.getCode()
						|| code == YogrtEventCode.ACCOUNT_PASSWORD_INVALID.getCode()){
					Tools.showToast(mActivity,R.string.login_failed_pwd);
				}else if (!YogrtEventCode.generalErrorCodeAndToast(mActivity, code)) {
					Tools.showToast(mActivity, R.string.login_failed);
				}
			}
			hideLoading();
			mFBHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
		}
	};

	/**
	 * Handles results the same way as mSdkLoginCallback, but reads the response of
	 * mFacebookLoginReq.
	 */
	private BaseRequest.Callback mFacebookLoginCallback = new BaseRequest.Callback() {
		@Override
		public void onSuccess() {

			DataResponse<FacebookLoginRequest.Response> response = (DataResponse<FacebookLoginRequest.Response>) mFacebookLoginReq.getResponse();
			if (getActivity() != null) {
				if (response.getData().isNewUser()) {
					Bundle b = new Bundle();
					b.putBoolean("new_user", true);
					FragmentSwitcher.replaceFragment(getActivity(), SuccessFragment.class, b);
				} else {
					getActivity().finish();
				}
			}
		}

		@Override
		public void onFail(int code) {
			if(mActivity != null) {
				if(code == YogrtEventCode.ACCOUNT_NOT_FOUND.getCode()
						|| code == YogrtEventCode.ACCOUNT_PASSWORD_INVALID.getCode()){
					Tools.showToast(mActivity,R.string.login_failed_pwd);
				}else if (!YogrtEventCode.generalErrorCodeAndToast(mActivity, code)) {
					Tools.showToast(mActivity, R.string.login_failed);
				}
			}
			hideLoading();
			mFBHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
		}
	};

	/**
	 * Unregistering stops either login response from reaching this fragment after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mSdkLoginCallback != null && mSdkLoginReq != null){
			mSdkLoginReq.unregister(mSdkLoginCallback);
		}
		if(mFacebookLoginCallback != null && mFacebookLoginReq != null){
			mFacebookLoginReq.unregister(mFacebookLoginCallback);
		}
	}

}
