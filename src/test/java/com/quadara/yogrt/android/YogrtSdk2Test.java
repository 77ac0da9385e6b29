/*
 * Exercises YogrtSdk2 end to end under Robolectric. It covers guest login and logout that persist
 * across new instances, the floating pop-up, product lookup, coin and Google orders, sharing, and
 * daily log files. setUp starts a server, builds a host activity, registers a Recorder on the
 * singleton and waits for init's product callback; tearDown undoes those steps. Screens the SDK
 * starts are only recorded, so tests open them from the host's next started intent. Tests poll
 * with Wait.until for the asynchronous callbacks.
 */
package com.quadara.yogrt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.UpdateCoinsRequest;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.Logger;
import com.quadara.yogrt.android.widget.FloatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;
import testsupport.Wait;

/** The SDK centre as the host app uses it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YogrtSdk2Test {

    /** Every callback as one line: "name code detail". */
    static class Recorder implements IYogrtListener {
        /**
         * Callbacks can be added while the test thread iterates, and a copy-on-write list keeps
         * that iteration free of concurrent modification errors.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        /**
         * Callers pass a prefix with a trailing space, as in "login ", so that "login" does not
         * match "loginFailed".
         */
        boolean has(String prefix) {
            for (String e : events) {
                if (e.startsWith(prefix)) return true;
            }
            return false;
        }

        /**
         * Returns the first matching event, so a repeated callback yields its earliest line, or
         * null when nothing matches.
         */
        String get(String prefix) {
            for (String e : events) {
                if (e.startsWith(prefix)) return e;
            }
            return null;
        }

        public void onGetProductList(int code, List<ProductInfo> lists) {
            // A null list is recorded as size 0, so a null list and an empty list give the same
            // line.
            events.add("products " + code + " " + (lists == null ? 0 : lists.size()));
        }
        public void onOrderResult(int code) { events.add("order " + code); }
        public void onShareImage(int code, String message) { events.add("shareImage " + code); }
        public void onShareLinkResule(int code, String message) { events.add("shareLink " + code); }
        public void inviteFriends(int code, String message) { events.add("invite " + code); }
        /**
         * The uid is the third space-separated field, which guestLogin splits out.
         */
        public void onLogin(int code, AccessToken token) { events.add("login " + code + " " + token.getUid()); }
        public void onLogout(int code) { events.add("logout " + code); }
        public void onPayOrderState(int code, String id, String callBack, int payType) {
            // The line reads "pay code id callBack payType", for example "pay 0 4 cp-1 9" for a
            // paid coin order of product 4.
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
        // The server is started before init, because init asks for the product list straight away.
        server = SdkServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = YogrtSdk2.getInstance();
        sdk.registerListener(recorder);
        sdk.init(host);
        // Every test therefore starts with the product callback already recorded.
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
        // Fails fast if the last start was not the SDK screen, instead of building the wrong
        // activity.
        assertEquals(Yogrt2Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Yogrt2Activity.class, intent).setup().get();
    }

    /** requestLogin with no token: the login screen, where the guest button logs in. */
    private String guestLogin() {
        sdk.requestLogin();
        Yogrt2Activity screen = openStarted();
        screen.findViewById(R.id.btn_guest_login).performClick();
        Wait.until(() -> recorder.has("login "));
        // Events read "login code uid", so index 2 is the uid.
        return recorder.get("login ").split(" ")[2];
    }

    private void awaitBalance(String uid) {
        UpdateCoinsRequest request = new UpdateCoinsRequest();
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read.
        final boolean[] done = new boolean[1];
        request.register(new BaseRequest.Callback() {
            public void onSuccess() { done[0] = true; }
            public void onFail(int code) { done[0] = true; }
        });
        request.setRequest(uid);
        // Refreshes the balance and waits for either outcome, so the getYcoins check that follows
        // reads the coins after the order.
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
        // A new guest account starts with 100 coins.
        assertEquals(100, sdk.getYcoins());
    }

    @Test
    public void loginSurvivesRestartAndIsReportedAgain() {
        String uid = guestLogin();
        // A fresh instance can only know the uid from what the first login stored.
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
        // The screen closes itself once the stored login has been reported.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginScreenClosedWithoutLoginReportsFailure() {
        sdk.requestLogin();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Destroying the screen with no click stands for the user leaving it without logging in.
        Robolectric.buildActivity(Yogrt2Activity.class, intent).setup().destroy();
        assertTrue(recorder.has("loginFailed"));
        assertNull(sdk.getAccessToken());
    }

    @Test
    public void logoutClearsTheKeptLogin() {
        guestLogin();
        sdk.requestLogout();
        assertNull(sdk.getAccessToken());
        // Logout also resets the coin count to zero.
        assertEquals(0, sdk.getYcoins());
        assertTrue(recorder.has("logout 0"));
        // A new instance finds no stored login, so the logout cleared the storage too.
        YogrtSdk2 restarted = new YogrtSdk2();
        restarted.init(host);
        assertNull(restarted.getAccessToken());
        restarted.onDestroy(host);
    }

    private FloatView popUp() {
        // Searches the views added straight to the window manager for the pop-up; returns null
        // when none is attached.
        ShadowWindowManagerImpl windows = Shadow.extract(host.getWindowManager());
        for (android.view.View view : windows.getViews()) {
            if (view instanceof FloatView) return (FloatView) view;
        }
        return null;
    }

    @Test
    public void popUpOpensTheUserCentreAndHidesWhileItIsOpen() {
        assertTrue(sdk.isPopEnable());
        popUp().performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The pop-up starts the SDK screen with bundle type 5, which is the user centre.
        assertEquals(5, ((Yogrt2Activity.ActivityBundle) intent.getParcelableExtra("data")).type);
        ActivityController<Yogrt2Activity> screen = Robolectric.buildActivity(Yogrt2Activity.class, intent).setup();
        // While that screen is alive, the pop-up is disabled and removed from the window.
        assertFalse(sdk.isPopEnable());
        assertNull(popUp());
        // Once the screen goes through pause, stop and destroy, the pop-up is enabled and attached
        // again.
        screen.pause().stop().destroy();
        assertTrue(sdk.isPopEnable());
        assertTrue(popUp() != null);
    }

    @Test
    public void productListIsLoadedAndLookedUpById() {
        // init kept the manifest's app token where ServerManager signs with it
        assertEquals("fishinghouse-app-token", SharedPref.read("yogrt_app_token", host));
        // Six products, reported with code 0.
        assertEquals("products 0 6", recorder.get("products "));
        assertEquals(6, sdk.getProductList().size());
        // Product 4 has type 9, the same number the coin orders below report as their pay type.
        assertEquals(9, sdk.getProductInfo(4).getType());
        assertEquals("com.obnezo.fishinghouse.2", sdk.getProductInfo(1).getGoogleProductID());
        // An unknown id gives null rather than throwing.
        assertNull(sdk.getProductInfo(99));
    }

    private String order(int productId) {
        // Orders by ProductInfo. The SDK screen that opens is expected to be finishing once the
        // pay callback has arrived.
        sdk.createOrder("cp-1", sdk.getProductInfo(productId));
        Yogrt2Activity screen = openStarted();
        Wait.until(() -> recorder.has("pay "));
        assertTrue(screen.isFinishing());
        return recorder.get("pay ");
    }

    @Test
    public void coinsOrderTheBalanceCoversIsPaid() {
        String uid = guestLogin();
        // Product 4 takes 60 of the 100 starting coins, leaving 40.
        assertEquals("pay 0 4 cp-1 9", order(4));
        awaitBalance(uid);
        assertEquals(40, sdk.getYcoins());
    }

    @Test
    public void coinsOrderBeyondTheBalanceIsRefused() {
        String uid = guestLogin();
        // Product 5 costs 300 coins, more than the 100 held, so code 1112 comes back and the
        // balance stays at 100.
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
        // Product 0 goes through Google Play and is reported with pay type 1. The code must be
        // non-zero and the coins unchanged.
        String pay = order(0);
        assertTrue(pay, pay.startsWith("pay ") && !pay.startsWith("pay 0 "));
        assertTrue(pay.endsWith(" 0 cp-1 1"));
        awaitBalance(uid);
        assertEquals(100, sdk.getYcoins());
    }

    @Test
    public void floatingButtonTakesItsPlaceTellsADragFromAClickAndOutlivesItsSnap() throws Exception {
        int[] clicks = new int[1];
        // Placed at x 120 and y 40; its listener counts clicks.
        FloatView view = new FloatView(host, R.mipmap.icon_float, 120, 40, true, v -> clicks[0]++);
        assertEquals(120, ((WindowManager.LayoutParams) view.getLayoutParams()).x);
        // Runs pending main-thread tasks before the touch sequence starts.
        shadowOf(Looper.getMainLooper()).idle();
        // a quick drag that ends at the right edge: the view moved along, so the finger stays on its spot
        int right = host.getWindowManager().getDefaultDisplay().getWidth() - 1;
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, right, 5, 0);
        // The raw x stays at width minus 1, while the local x is moved back to 5 by offsetting 5
        // minus right. The finger thus moved across the screen but not across the view.
        up.offsetLocation(5 - right, 0);
        view.onTouchEvent(up);
        // A drag must not count as a click.
        assertEquals(0, clicks[0]);
        // destroyed while its snap to the side is still moving it
        view.onDestroy();
        // Lets the snap animation run past onDestroy; the view must still end up detached.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getParent());
    }

    @Test
    public void sharesGoToTheShareSheetAndAMissingImageIsReported() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        sdk.shareImage(new File(host.getCacheDir(), "any.png").getPath());
        Yogrt2Activity asking = openStarted();
        // Request code 12 with both permissions denied, -1 being PERMISSION_DENIED.
        asking.onRequestPermissionsResult(12, storage, new int[]{-1, -1});
        assertTrue("a denied share closes its screen", asking.isFinishing());
        shadowOf(host.getApplication()).grantPermissions(storage);
        sdk.shareLink("https://game.example/fish");
        Yogrt2Activity screen = openStarted();
        // The share screen starts the system chooser, which wraps the real send intent in
        // EXTRA_INTENT.
        Intent sheet = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent sent = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://game.example/fish", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(recorder.has("shareLink 0") && screen.isFinishing());

        File image = new File(host.getCacheDir(), "catch.png");
        assertTrue(image.createNewFile());
        sdk.shareImage(image.getPath());
        screen = openStarted();
        sent = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream Uri's path equals the file path, so the shared Uri points at the file itself.
        assertEquals(image.getPath(), sent.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        assertTrue(recorder.has("shareImage 0"));

        sdk.shareImage(new File(host.getCacheDir(), "none.png").getPath());
        screen = openStarted();
        // An image file that does not exist is reported with code 1001, and its screen closes.
        assertTrue(recorder.has("shareImage 1001") && screen.isFinishing());
    }

    @Test
    public void logLinesGoToTodaysFileAndOldFilesAreRemoved() throws Exception {
        File dir = new File(host.getExternalFilesDir(null), "yogrt/log");
        // Log files are named by days since the epoch, with 86400000 ms to a day.
        long today = System.currentTimeMillis() / 86400000L;
        File old = new File(dir, String.valueOf(today - 4)), recent = new File(dir, String.valueOf(today - 3));
        // Files 4 and 3 days old; only the 4-day-old one must be gone after the day's first line
        // is written.
        assertTrue(dir.mkdirs() && old.createNewFile() && recent.createNewFile());
        Logger.error("T", "first line of the day");
        File todays = new File(dir, String.valueOf(today));
        // The log is written asynchronously, so the test waits for today's file to grow.
        Wait.until(() -> todays.length() > 0);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
