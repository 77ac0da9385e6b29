/*
 * Declares the HTTP endpoints that ServerManager.getService turns into a Retrofit implementation.
 * Every method is a POST that returns void and takes a Callback, so each call returns at once.
 * Retrofit runs the request in the background and hands the parsed body or the error to the
 * callback, which is on the Android main thread by default. Bodies are serialized from request
 * objects, most responses are wrapped in DataResponse, and the interceptor's auth and device
 * headers are added to every call.
 */
package com.quadara.yogrt.android.server;

import com.quadara.yogrt.android.entity.ApplicationConfig;
import com.quadara.yogrt.android.entity.TypedMedia;
import com.quadara.yogrt.android.request.BindPhoneRequest;
import com.quadara.yogrt.android.request.BindingAccountRequest;
import com.quadara.yogrt.android.request.CheckYogrtRegisterRequest;
import com.quadara.yogrt.android.request.CoinsPayRequest;
import com.quadara.yogrt.android.request.CreateOrderRequest;
import com.quadara.yogrt.android.request.CreatePostRequest;
import com.quadara.yogrt.android.request.FacebookLoginRequest;
import com.quadara.yogrt.android.request.GetOrderDetailRequest;
import com.quadara.yogrt.android.request.GetPayHistoryRequest;
import com.quadara.yogrt.android.request.GetProductListRequest;
import com.quadara.yogrt.android.request.GetTransactionIdRequest;
import com.quadara.yogrt.android.request.GooglePayResultRequest;
import com.quadara.yogrt.android.request.LoginRequest;
import com.quadara.yogrt.android.request.RegisterRequest;
import com.quadara.yogrt.android.request.RegisterUserRequest;
import com.quadara.yogrt.android.request.SMSVerificationRequest;
import com.quadara.yogrt.android.request.SdkLoginRequest;
import com.quadara.yogrt.android.request.UpdateCoinsRequest;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.PhoneVerification;
import com.quadara.yogrt.commons.http.entity.SocialLogin;
import com.quadara.yogrt.commons.http.entity.StatusResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public interface YogrtService {

    /**
     * A multipart upload: four image parts plus the post details sent as a further part. The only
     * endpoint under the /p/v2/api prefix.
     */
    @Multipart
    @POST("/p/v2/api/timeline/add")
    void addPost(
            @Part("image1") TypedMedia image1,
            @Part("image2") TypedMedia image2,
            @Part("image3") TypedMedia image3,
            @Part("image4") TypedMedia image4,
            @Part("post") CreatePostRequest.Request postInfo,
            Callback<DataResponse<CreatePostRequest.Response>> callback);

    @POST("/api/history")
    void getPayHistory(
            @Body GetPayHistoryRequest.Request body,
            Callback<DataResponse<GetPayHistoryRequest.Response>> callback
    );

    /**
     * Generating and validating an SMS code are separate calls; the response types come from
     * PhoneVerification in the shared commons package.
     */
    @POST("/verification/sms/generate")
    void sendSMSVerification(@Body PhoneVerification.GenerateRequest generate,
                             Callback<DataResponse<PhoneVerification.GenerateResponse>> callback);

    @POST("/verification/sms/validate")
    void verifySMS(@Body SMSVerificationRequest.Request request,
                   Callback<DataResponse<PhoneVerification.ValidateResponse>> callback);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("/account/login")
    void loginUser(@Header("X-abn-temp")String temp,@Body LoginRequest.Request request,Callback<DataResponse<LoginRequest.Response>> callback);

    @POST("/account/yoRegister")
    void registerUser(@Body RegisterUserRequest.Request request,Callback<DataResponse<RegisterUserRequest.Response>> callback);

    /**
     * Binding an account reuses the login response type rather than a type of its own.
     */
    @POST("/account/bind")
    void bindingAccount(@Body BindingAccountRequest.Request request,Callback<DataResponse<LoginRequest.Response>> callback);

    /**
     * The only endpoint whose callback receives a plain StatusResponse with no DataResponse
     * wrapper.
     */
    @POST("/order/coinsPay")
    void payCoins(@Body CoinsPayRequest.Request request,Callback<StatusResponse> callback);

    @POST("/v3account/facebooklogin")
    void facebookLogin(@Body FacebookLoginRequest.Request request,Callback<DataResponse<FacebookLoginRequest.Response>> callback);

    @POST("/account/checkYoRegister")
    void checkYogrtRegister(@Body CheckYogrtRegisterRequest.Request request,Callback<DataResponse<CheckYogrtRegisterRequest.Response>> callback);

    @POST("/socialLogin")
    void checkSocialId(@Body SocialLogin.Request request,Callback<DataResponse<SocialLogin.Response>> callback);

    @POST("/product/getList")
    void getProductList(@Body GetProductListRequest.Request request,Callback<DataResponse<GetProductListRequest.Response>> callback);

    @POST("/order/create")
    void createProductOder(@Body CreateOrderRequest.Request request ,Callback<DataResponse<CreateOrderRequest.Response>> callback);

    /**
     * The response data is a bare String rather than a response object.
     */
    @POST("/api/transaction")
    void getTransactionId(@Body GetTransactionIdRequest.Request request ,Callback<DataResponse<String>> callback);

    @POST("/order/detail")
    void getOrderDetail(@Body GetOrderDetailRequest.Request request ,Callback<DataResponse<GetOrderDetailRequest.Response>> callback);

    @POST("/order/googlepay")
    void googlePayResult(@Body GooglePayResultRequest.Request request ,Callback<DataResponse<GooglePayResultRequest.Response>> callback);

    @POST("/v3account/register")
    void register(@Body RegisterRequest.Request request ,Callback<DataResponse<RegisterRequest.Response>> callback);

    @POST("/v3account/login")
    void login(@Body SdkLoginRequest.Request request ,Callback<DataResponse<SdkLoginRequest.Response>> callback);

    @POST("/v3account/bind")
    void bind(@Body BindPhoneRequest.Request request ,Callback<DataResponse<BindPhoneRequest.Response>> callback);

    /**
     * Posts to getBalance, so the result carries the current balance as returned by the server.
     */
    @POST("/v3account/getBalance")
    void updateCois(@Body UpdateCoinsRequest.Request request , Callback<DataResponse<UpdateCoinsRequest.Response>> callback);

    /**
     * Sends no body; the request carries only the headers added by the interceptor.
     */
    @POST("/config")
    void getSdkConfig(Callback<DataResponse<ApplicationConfig>> callback);
}
