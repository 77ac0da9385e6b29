/*
 * Wraps Facebook login, the publish-permission request and the building of a short Twitter share
 * text. Both Facebook flows first make sure the SDK is initialized, calling themselves again from
 * the init callback. They then either report at once from the current access token or register a
 * callback on the given CallbackManager and start a login, so results arrive once the caller
 * passes activity results to that CallbackManager. loginFacebook leads into makeMeRequest, which
 * fetches the profile fields named by getFacebookPermission and hands them to OnGetFbInfo.
 */
package com.quadara.yogrt.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.commons.constant.Gender;
import com.quadara.yogrt.commons.util.DateFormatterUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ShareTools {
    /**
     * Log tag used by the loginFacebook callbacks.
     */
    public static final String TAG = ShareTools.class.getSimpleName();


    public static void shareToFacebook(String input, List<String> imageUrls,
                                       String webPageLink, String location, double latitude, double longitude) {


    }

    /**
     * Reports through OnGetPublish whether publish_actions is held, starting a publish login when
     * it is not; a null callback silences every outcome, a cancel passes "User cancel" and an
     * error passes the exception message.
     */
    public static void requestFacebookPublish(final Activity context,
                                              final CallbackManager callbackManager, final OnGetPublish callback) {
        // With the SDK not ready, it is initialized with the application context and the same call
        // is made again from the callback, so the else branch runs on an initialized SDK.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    requestFacebookPublish(context, callbackManager, callback);
                }
            });
        } else {
            AccessToken mainToken = AccessToken.getCurrentAccessToken();
            // A null token and a token without publish_actions both lead to a login; the
            // short-circuit keeps getPermissions from being called on null.
            if (mainToken == null || !AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {

                UetLog.e("tubing", "requestFacebookPublish: registerCallback:start");
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        UetLog.e("tubing", "requestFacebookPublish: onSuccess");
                        AccessToken accessToken = loginResult.getAccessToken();
                        // Success is judged only by the login result carrying a token; the granted
                        // permissions are not checked again here.
                        if (accessToken != null) {
                            if (callback != null)
                                callback.onGetPublish(true, null);
                        } else {
                            if (callback != null)
                                callback.onGetPublish(false, null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null)
                            callback.onGetPublish(false, "User cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (callback != null)
                            callback.onGetPublish(false, error.getMessage());
                    }
                });
                ArrayList<String> list = new ArrayList<>();
                list.add("publish_actions");
                // The login starts after the callback is registered, so its result reaches that
                // callback.
                LoginManager.getInstance().logInWithPublishPermissions(context, list);
            } else {
                // The token already holds the permission, so success is reported without any login
                // screen.
                if (callback != null)
                    callback.onGetPublish(true, null);
            }

        }
    }

    /**
     * Builds the Graph "fields" parameter for the me request in makeMeRequest, naming the profile
     * fields to return rather than requesting permissions.
     */
    public static Bundle getFacebookPermission() {
        Bundle b = new Bundle();
        b.putString("fields", "id, first_name, last_name, email, gender, birthday, location, token_for_business");
        return b;
    }

    /**
     * Runs an asynchronous me request with the given token and maps the JSON into onGetInfo
     * arguments; a null JSON object yields all-null arguments, the same shape loginFacebook sends
     * on cancel or error.
     */
    private static void makeMeRequest(final AccessToken accessToken, final OnGetFbInfo callback) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {


            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                if (jsonObject != null) {
                    UetLog.i("dai", "facebook json = " + jsonObject);
                    // optString returns "" for a missing field, so absent values reach the
                    // callback as empty strings, not null.
                    String mFBId = jsonObject.optString("id");
                    String mFBBirth = jsonObject.optString("birthday");
                    if (!TextUtils.isEmpty(mFBBirth)) {
                        // The birthday is passed through DateFormatterUtils only when present.
                        mFBBirth = DateFormatterUtils.formatDate(mFBBirth);
                    }

                    String mFBEmail = jsonObject.optString("email");
                    String mFBGender = jsonObject.optString("gender");
                    String mFBName = jsonObject.optString("first_name");
                    // The name is joined as "first last", with the space added only for a
                    // non-empty first name: "Ann" and "Lee" give "Ann Lee", and a missing first
                    // name gives just "Lee".
                    if (!TextUtils.isEmpty(mFBName)) {
                        mFBName += " ";
                    }
                    mFBName += jsonObject.optString("last_name");
                    // A missing gender falls back to the Gender.FEMALE string.
                    if (TextUtils.isEmpty(mFBGender))
                        mFBGender = Gender.FEMALE.toString();
                    String businessToken = jsonObject.optString("token_for_business");
                    if (callback != null) {
                        callback.onGetInfo(mFBId, mFBBirth, mFBEmail, mFBGender, mFBName, accessToken.getToken(), businessToken);
                    }
                } else{
                    if (callback != null) {
                        callback.onGetInfo(null, null, null, null, null, null, null);
                    }
                }
            }
        });

        // Parameters must be set before executeAsync, which returns at once; onCompleted runs
        // later.
        Bundle b = getFacebookPermission();
        request.setParameters(b);
        request.executeAsync();
    }

    /**
     * Logs in with read permissions and then fetches the profile, calling onLogin before onGetInfo
     * on the success paths; initialization goes through YogrtSdk2.facebookInit, with a logout
     * before the call repeats.
     */
    public static void loginFacebook(final Activity activity, final CallbackManager callbackManager, final OnGetFbInfo callback) {

        if (!FacebookSdk.isInitialized()) {
            YogrtSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    LoginManager.getInstance().logOut();
                    loginFacebook(activity, callbackManager, callback);
                }
            });


        } else {
            // The current session is logged out before the permission check below.
            LoginManager.getInstance().logOut();

            // A login is started when there is no current token or it lacks email or
            // user_birthday; otherwise the profile is fetched with the current token.
            if (AccessToken.getCurrentAccessToken() == null
                    || !AccessToken.getCurrentAccessToken().getPermissions().contains("email")
                    || !AccessToken.getCurrentAccessToken().getPermissions().contains("user_birthday")) {


                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (callback != null) {
                            // onLogin fires before the profile request starts, so callers see it
                            // before onGetInfo.
                            callback.onLogin();
                        }
                        UetLog.e(TAG, "facebook login onSuccess ");
                        // The profile request takes the current access token rather than the one
                        // inside loginResult.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        makeMeRequest(accessToken, callback);
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            // Cancel and error both send all-null values, so a caller tells a
                            // failure apart only by a null id.
                            callback.onGetInfo(null, null, null, null, null, null, null);

                        }
                        UetLog.e(TAG, "facebook login onCancel ");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (callback != null) {
                            callback.onGetInfo(null, null, null, null, null, null, null);

                        }
                        UetLog.e(TAG, "facebook login error " + error.getMessage());
                    }
                });
                // The requested set covers both permissions checked above, plus user_friends.
                LoginManager.getInstance().logInWithReadPermissions(activity,
                        Arrays.asList("email", "user_birthday", "user_friends"));
            } else {
                if (callback != null) {
                    callback.onLogin();
                }
                makeMeRequest(AccessToken.getCurrentAccessToken(), callback);

            }
        }

    }

    /**
     * Builds a share line in this order: the text, the location, an image marker and the link. For
     * example, input "Hi", location "Park", one image and link "u" give "Hi ( At Park )  [pic]  -
     * u".
     */
    public static String getTwitterString(Context context, String input, List<String> imageUrls,
                                          String webPageLink, String location) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(input)) {
            // Input of up to 100 characters is kept whole; a 150-character input becomes its first
            // 99 characters followed by "...".
            if (input.length() > 100) {
                builder.append(input.substring(0, 99));
                builder.append("...");
            } else {
                builder.append(input);
            }

            if (!TextUtils.isEmpty(location)) {
                // The location is put in parentheses when it follows text, and written bare when
                // it stands alone.
                builder.append(" ( At " + location + " ) ");
            }
        } else {
            if (!TextUtils.isEmpty(location)) {
                builder.append(" At " + location + " ");
            }

        }
        if (imageUrls != null && imageUrls.size() > 0) {
            // The builder is empty only when both input and location are empty, and then the
            // localized share_photo text stands in for the whole message.
            if (builder.length() <= 0) {
                builder.append(context.getString(R.string.share_photo));
            } else {
                builder.append(" [pic] ");
            }
        }
        // The link goes last after " - ", so an input with only a link gives " - link".
        if (!TextUtils.isEmpty(webPageLink)) {
            builder.append(" - ");
            builder.append(webPageLink);
        }

        return builder.toString();
    }

    public static void shareToTwitter(String input, List<String> imageUrls,
                                      String webPageLink, String location, double latitude, double longitude) {




    }

    public interface OnFacebookLogin {
        void onLogin(boolean isSuccess);
    }

    /**
     * b is true when the permission was already held or the login returned a token; error is null
     * on every success.
     */
    public interface OnGetPublish {
        void onGetPublish(boolean b, String error);
    }

    /**
     * On the success paths onLogin comes first, then onGetInfo; every failure sends onGetInfo with
     * all-null arguments and no onLogin.
     */
    public interface OnGetFbInfo {
        void onLogin();

        void onGetInfo(String id, String birthday, String email, String gender, String name, String token, String businessToken);
    }
}
