/*
 * Owns the billing helper from onCreate to onDestory of the activity it serves, and runs one job
 * per activity: an order, a share or an invite. An order goes first to the server through
 * CreateOrderRequest, then to Google billing or the coin balance. Its result flows back through
 * payEnd to YogrtSdk2's change notifier and on to each IYogrtListener.onPayOrderState. onCreate
 * must run before any job, since jobs use the kept activity and helper. Activity results must also
 * be passed to handleActivityResult so the helper sees its purchase flow end.
 */
package com.quadara.yogrt.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.CoinsPayRequest;
import com.quadara.yogrt.android.request.CreateOrderRequest;
import com.quadara.yogrt.android.request.GooglePayResultRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.utils.PayUtils;
import com.quadara.yogrt.commons.http.entity.DataResponse;

import java.io.File;

/**
 * The work Yogrt2Activity hands on: the billing helper for its lifetime, orders and their
 * payment, and sharing through the system share sheet. Each job reports to the listeners and
 * closes the activity.
 */
public class Yogrt2ActivityCycle {

    /**
     * Also the target of every finish(), since each job closes it once its result is reported.
     */
    private Activity mActivity;
    private IabHelper mIabHelper;

    public void onCreate(Activity activity) {
        mActivity = activity;
        // no public key is kept for the SDK's own purchases
        mIabHelper = new IabHelper(activity, null);
        // Setup finishes asynchronously; its response code and text reach every listener as
        // onGooglePayInit.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                for (IYogrtListener listener : YogrtSdk2.getInstance().getListeners()) {
                    listener.onGooglePayInit(result.getResponse(), result.toString());
                }
            }
        });
    }

    public void onDestory(Activity activity) {
        if (mIabHelper != null) {
            // dispose can throw while an asynchronous billing operation is running; the exception
            // is only logged, and the helper is dropped either way.
            try {
                mIabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            mIabHelper = null;
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false once the helper is disposed, so the caller sees the result as not
        // consumed.
        return mIabHelper != null && mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the order on the server, then pays it by the product's channel: Google through the
     * billing helper, coins from the balance. Other channels have no payment provider here, so
     * they report an unpaid order.
     */
    public void createOrder(final ProductInfo product, final String orginId, final String payload) {
        final String productId = String.valueOf(product.getId());
        final CreateOrderRequest request = new CreateOrderRequest();
        request.setRequest(product.getId(), orginId);
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                // The order id from the reply is passed to the chosen payment, and
                // GooglePayResultRequest sends it back together with the purchase.
                String orderId = ((DataResponse<CreateOrderRequest.Response>) request.getResponse()).getData().getOrderId();
                if (product.getType() == PayUtils.PAY_TYPE_GOOGLE) {
                    payByGoogle(product, orginId, orderId, payload);
                } else if (product.getType() == PayUtils.PAY_TYPE_COINS) {
                    payByCoins(product, orginId, orderId);
                } else {
                    // Any other product type is reported as EVENT_ORDER_INVALID with the product's
                    // own type, and the activity closes.
                    payEnd(YogrtEventCode.EVENT_ORDER_INVALID.getCode(), productId, orginId, product.getType());
                }
            }

            @Override
            public void onFail(int code) {
                // A server refusal or failed call passes its code straight through.
                payEnd(code, productId, orginId, product.getType());
            }
        });
        request.run();
    }

    private void payByGoogle(final ProductInfo product, final String orginId, final String orderId, String payload) {
        final String productId = String.valueOf(product.getId());
        // The helper made in onCreate runs the purchase, and payload goes with it.
        PayUtils.payByGoogle(mActivity, product.getGoogleProductID(), payload, new PayUtils.CallBackCode() {
            @Override
            public void success(String code, Purchase info) {
                final GooglePayResultRequest request = new GooglePayResultRequest();
                // For a completed purchase, the order id and the purchase's original JSON and
                // signature go to the server. Only a success stores the returned coin balance and
                // reports code 0.
                request.setRequest(orderId, info.getOriginalJson(), info.getSignature());
                request.register(new BaseRequest.Callback() {
                    @Override
                    public void onSuccess() {
                        YogrtSdk2.getInstance().setYcoins(((DataResponse<GooglePayResultRequest.Response>) request.getResponse()).getData().getCoins());
                        payEnd(0, productId, orginId, PayUtils.PAY_TYPE_GOOGLE);
                    }

                    @Override
                    public void onFail(int code) {
                        payEnd(code, productId, orginId, PayUtils.PAY_TYPE_GOOGLE);
                    }
                });
                request.run();
            }

            @Override
            public void failure(int code, String msg) {
                // Any billing failure is reported as ERROR_GOOGLEPAY_FAIL; the billing code and
                // message are dropped.
                payEnd(YogrtEventCode.ERROR_GOOGLEPAY_FAIL.getCode(), productId, orginId, PayUtils.PAY_TYPE_GOOGLE);
            }

            @Override
            public void onProcess(int code, String msg, String sku) {
            }
        }, mIabHelper);
    }

    /**
     * CoinsPayRequest reports a paid order itself; a refused one is reported here.
     */
    private void payByCoins(ProductInfo product, final String orginId, String orderId) {
        final String productId = String.valueOf(product.getId());
        CoinsPayRequest request = new CoinsPayRequest();
        request.setData(orderId, productId, orginId);
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                mActivity.finish();
            }

            @Override
            public void onFail(int code) {
                payEnd(code, productId, orginId, PayUtils.PAY_TYPE_COINS);
            }
        });
        request.run();
    }

    /**
     * Every order path ends here except a paid coin order. Listeners get onPayOrderState through
     * YogrtSdk2's change notifier, and then the activity closes.
     */
    private void payEnd(int code, String productId, String orginId, int payType) {
        YogrtSdk2.getInstance().getChangeNotify().notifyPay(code, productId, orginId, payType);
        mActivity.finish();
    }

    public void shareImage(String image) {
        // A null path, or one naming a directory or a missing file, reports INVALID_PARAMETER with
        // the path as given.
        File file = image == null ? null : new File(image);
        if (file == null || !file.isFile()) {
            for (IYogrtListener listener : YogrtSdk2.getInstance().getListeners()) {
                listener.onShareImage(YogrtEventCode.INVALID_PARAMETER.getCode(), image);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            // Code 0 is reported once the chooser is started, not after the user picks a target or
            // the share completes.
            mActivity.startActivity(Intent.createChooser(intent, null));
            for (IYogrtListener listener : YogrtSdk2.getInstance().getListeners()) {
                listener.onShareImage(0, image);
            }
        }
        mActivity.finish();
    }

    public void shareLink(String link) {
        shareText(link);
        for (IYogrtListener listener : YogrtSdk2.getInstance().getListeners()) {
            // Reported as 0 once the chooser is started; the share itself is never confirmed.
            listener.onShareLinkResule(0, link);
        }
        mActivity.finish();
    }

    public void inviteFriends(String appLink, String shareLink) {
        // For example, appLink "a" and shareLink "b" give the text "a" and "b" on two lines, and
        // that same text is reported to inviteFriends.
        String text = appLink + "\n" + shareLink;
        shareText(text);
        for (IYogrtListener listener : YogrtSdk2.getInstance().getListeners()) {
            listener.inviteFriends(0, text);
        }
        mActivity.finish();
    }

    /**
     * A chooser with no title over a plain-text send, used by both link sharing and invites.
     */
    private void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        mActivity.startActivity(Intent.createChooser(intent, null));
    }
}
