package com.quadara.yogrt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.UpdateCoinsRequest;
import com.quadara.yogrt.android.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;
import testsupport.Wait;

/** The SDK centre as the host app uses it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YogrtSdk2Test {

    /** Every callback as one line: "name code detail". */
    static class Recorder implements IYogrtListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        boolean has(String prefix) {
            for (String e : events) {
                if (e.startsWith(prefix)) return true;
            }
            return false;
        }

        String get(String prefix) {
            for (String e : events) {
                if (e.startsWith(prefix)) return e;
            }
            return null;
        }

        public void onGetProductList(int code, List<ProductInfo> lists) {
            events.add("products " + code + " " + (lists == null ? 0 : lists.size()));
        }
        public void onOrderResult(int code) { events.add("order " + code); }
        public void onShareImage(int code, String message) { events.add("shareImage " + code); }
        public void onShareLinkResule(int code, String message) { events.add("shareLink " + code); }
        public void inviteFriends(int code, String message) { events.add("invite " + code); }
        public void onLogin(int code, AccessToken token) { events.add("login " + code + " " + token.getUid()); }
        public void onLogout(int code) { events.add("logout " + code); }
        public void onPayOrderState(int code, String id, String callBack, int payType) {
            events.add("pay " + code + " " + id + " " + callBack + " " + payType);
        }
        public void onTokenChange(AccessToken token) { events.add("token"); }
        public void onGooglePayInit(int code, String info) { events.add("googleInit " + code); }
        public void onCreateOrderId(int code, String orderId) { events.add("orderId " + code); }
        public void onGetProductList2(int code, List<ProductInfo> price) { events.add("products2 " + code); }
        public void onLoginFailed() { events.add("loginFailed"); }
    }

    private SdkServer server;
    private Activity host;
    private YogrtSdk2 sdk;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        server = SdkServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = YogrtSdk2.getInstance();
        sdk.registerListener(recorder);
        sdk.init(host);
        Wait.until(() -> recorder.has("products "));
    }

    @After
    public void tearDown() {
        sdk.unregisterListener(recorder);
        sdk.onDestroy(host);
        server.stop();
    }

    /** Opens the Yogrt2Activity the last call started on the host. */
    private Yogrt2Activity openStarted() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Yogrt2Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Yogrt2Activity.class, intent).setup().get();
    }

    /** requestLogin with no token: the login screen, where the guest button logs in. */
    private String guestLogin() {
        sdk.requestLogin();
        Yogrt2Activity screen = openStarted();
        screen.findViewById(R.id.btn_guest_login).performClick();
        Wait.until(() -> recorder.has("login "));
        return recorder.get("login ").split(" ")[2];
    }

    private void awaitBalance(String uid) {
        UpdateCoinsRequest request = new UpdateCoinsRequest();
        final boolean[] done = new boolean[1];
        request.register(new BaseRequest.Callback() {
            public void onSuccess() { done[0] = true; }
            public void onFail(int code) { done[0] = true; }
        });
        request.setRequest(uid);
        request.run();
        Wait.until(() -> done[0]);
    }

    @Test
    public void guestLoginIsKeptAndReported() {
        String uid = guestLogin();
        assertEquals("login 0 " + uid, recorder.get("login "));
        assertTrue(recorder.has("token"));
        assertEquals(uid, sdk.getAccessToken().getUid());
        assertEquals(uid, sdk.getUserId());
        assertEquals(100, sdk.getYcoins());
    }

    @Test
    public void loginSurvivesRestartAndIsReportedAgain() {
        String uid = guestLogin();
        YogrtSdk2 restarted = new YogrtSdk2();
        restarted.init(host);
        assertEquals(uid, restarted.getAccessToken().getUid());
        restarted.onDestroy(host);

        // a returning user asks to log in: the kept login is reported without the login screen
        recorder.events.clear();
        sdk.requestLogin();
        Yogrt2Activity screen = openStarted();
        Wait.until(() -> recorder.has("login "));
        assertEquals("login 0 " + uid, recorder.get("login "));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginScreenClosedWithoutLoginReportsFailure() {
        sdk.requestLogin();
        Intent intent = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(Yogrt2Activity.class, intent).setup().destroy();
        assertTrue(recorder.has("loginFailed"));
        assertNull(sdk.getAccessToken());
    }

    @Test
    public void logoutClearsTheKeptLogin() {
        guestLogin();
        sdk.requestLogout();
        assertNull(sdk.getAccessToken());
        assertEquals(0, sdk.getYcoins());
        assertTrue(recorder.has("logout 0"));
        YogrtSdk2 restarted = new YogrtSdk2();
        restarted.init(host);
        assertNull(restarted.getAccessToken());
        restarted.onDestroy(host);
    }

    @Test
    public void productListIsLoadedAndLookedUpById() {
        assertEquals("products 0 6", recorder.get("products "));
        assertEquals(6, sdk.getProductList().size());
        assertEquals(9, sdk.getProductInfo(4).getType());
        assertEquals("com.obnezo.fishinghouse.2", sdk.getProductInfo(1).getGoogleProductID());
        assertNull(sdk.getProductInfo(99));
    }

    private String order(int productId) {
        sdk.createOrder("cp-1", sdk.getProductInfo(productId));
        Yogrt2Activity screen = openStarted();
        Wait.until(() -> recorder.has("pay "));
        assertTrue(screen.isFinishing());
        return recorder.get("pay ");
    }

    @Test
    public void coinsOrderTheBalanceCoversIsPaid() {
        String uid = guestLogin();
        assertEquals("pay 0 4 cp-1 9", order(4));
        awaitBalance(uid);
        assertEquals(40, sdk.getYcoins());
    }

    @Test
    public void coinsOrderBeyondTheBalanceIsRefused() {
        String uid = guestLogin();
        assertEquals("pay 1112 5 cp-1 9", order(5));
        awaitBalance(uid);
        assertEquals(100, sdk.getYcoins());
    }

    @Test
    public void orderWithoutLoginIsRefusedByTheServer() {
        // the server knows the buyer only from the signed token headers
        assertEquals("pay 1104 4 cp-1 9", order(4));
    }

    @Test
    public void googleOrderEndsUnpaid() {
        String uid = guestLogin();
        String pay = order(0);
        assertTrue(pay, pay.startsWith("pay ") && !pay.startsWith("pay 0 "));
        assertTrue(pay.endsWith(" 0 cp-1 1"));
        awaitBalance(uid);
        assertEquals(100, sdk.getYcoins());
    }
}
