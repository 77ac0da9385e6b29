/*
 * Starts AppActivity under Robolectric against a local SdkServer and calls SDKHelper, DeviceInfo
 * and PayHelper the way the game's Lua code would. Each answer is read from the calls that
 * Cocos2dxLuaJavaBridge records, in the form "cb=<handler> <payload>". Before each test the
 * YogrtSdk2 singleton and the recorded calls are cleared, and the test waits until a product list
 * is loaded. After each test the server is stopped. SDK screens are followed by building
 * Yogrt2Activity from the intents the game starts. Work on other threads is awaited with
 * Wait.until, which idles the main looper while it polls.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.sdk.R;

import cn.smssdk.SMSSDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import sdkserver.SdkServer;
import testsupport.Wait;

/** The game's Java side as its Lua code calls it, from AppActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class GameSideTest {
    /**
     * A new server for each test, started before the activity so the SDK's start-up requests reach
     * it.
     */
    private SdkServer server;
    private ActivityController<AppActivity> controller;
    private AppActivity app;
    /**
     * The list is shared across tests, so start() clears it; otherwise calls from an earlier test
     * could satisfy luaGot.
     */
    private final List<String> lua = Cocos2dxLuaJavaBridge.calls();

    @Before
    public void start() throws Exception {
        // sInstance is set to null by reflection, so the activity makes a new YogrtSdk2 rather
        // than reusing one that still holds the last test's token.
        Field sdk = YogrtSdk2.class.getDeclaredField("sInstance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        lua.clear();
        server = SdkServer.start();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
        // Each test begins only after getProductList stops returning null.
        Wait.until(() -> YogrtSdk2.getInstance().getProductList() != null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Matches a whole recorded call exactly, for example "cb=21 " followed by the uid.
     */
    private boolean luaGot(String call) {
        return lua.contains(call);
    }

    /** What Lua's YogrtLogon gets: the SDK's screen opens from the game, and a guest login there. */
    private String guestLogon(int cb) {
        SDKHelper.YogrtLogon(cb);
        // The screen may be started only after background work, so the test polls for it instead
        // of reading the intent at once.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Robolectric does not launch started activities by itself, so the SDK screen is built
        // from the captured intent.
        Yogrt2Activity screen = Robolectric.buildActivity(Yogrt2Activity.class, intent).setup().get();
        screen.findViewById(R.id.btn_guest_login).performClick();
        Wait.until(() -> YogrtSdk2.getInstance().getAccessToken() != null);
        // The uid is taken from the token that the guest login stored, and Lua is expected to
        // receive it on handler cb.
        String uid = YogrtSdk2.getInstance().getAccessToken().getUid();
        Wait.until(() -> luaGot("cb=" + cb + " " + uid));
        return uid;
    }

    @Test
    public void startSetsUpTheGameSideAndReadsTheManifest() throws Exception {
        System.out.println("AppActivity started; products loaded: " + YogrtSdk2.getInstance().getProductList().size()
                + ", channel " + SDKHelper.getLogicChannel() + ", platform " + SDKHelper.getLogicPlatform()
                + ", model " + DeviceInfo.getModel() + ", sdk " + DeviceInfo.getSdkVersion());
        // The logic channel and platform the manifest is expected to give.
        assertEquals(101, SDKHelper.getLogicChannel());
        assertEquals(7, SDKHelper.getLogicPlatform());
        assertTrue(PayHelper.isIapInit);
        DeviceInfo.copyText("fish 42");
        // The clipboard write is idled through the main looper before it is read back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("fish 42", DeviceInfo.getCopyStr());
        // Lua reads the clipboard from its own thread while the UI thread is busy for a while
        DeviceInfo.copyText("fish 43");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String[] read = new String[1];
        // The read runs on its own thread, as Lua's would. For 300 ms the main looper is left
        // unidled, and the read must still finish and see the newest text, "fish 43".
        Thread game = new Thread(() -> read[0] = DeviceInfo.getCopyStr());
        game.start();
        Thread.sleep(300);
        Wait.until(() -> !game.isAlive());
        assertEquals("fish 43", read[0]);
        assertEquals(DeviceInfo.getVersion(), android.os.Build.VERSION.RELEASE);
        assertTrue(DeviceInfo.isInternetConnectionAvailable());
        // a device without Wi-Fi has no Wi-Fi network info at all
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(DeviceInfo.isLocalWiFiAvailable());
        assertEquals(2, DeviceInfo.getInternetConnectionStatus());
    }

    @Test
    public void logonReachesLuaForANewAndAReturningUserAndLogoutReachesTheLogoutCallback() {
        String uid = guestLogon(21);
        lua.clear();
        // The second logon, with a token already held, opens the screen again. Lua gets the same
        // uid on handler 22 with no button press.
        SDKHelper.YogrtLogon(22);
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(Yogrt2Activity.class, shadowOf(app).getNextStartedActivity()).setup();
        Wait.until(() -> luaGot("cb=22 " + uid));

        // No wait comes before the checks, so logout must call handler 23 and clear the token
        // before it returns.
        SDKHelper.setCallback(SDKHelper.TYPE_LOGOUT, 23);
        SDKHelper.logout();
        assertTrue(luaGot("cb=23 logout"));
        assertNull(YogrtSdk2.getInstance().getAccessToken());
    }

    @Test
    public void resultAndPayViewHandTheirJsonToLua() throws Exception {
        SDKHelper.setCallback(SDKHelper.TYPE_RESULT, 31);
        // onResult hands Lua {"code","msg"} JSON at once, with no wait.
        SDKHelper.onResult(5, "done");
        assertTrue(luaGot("cb=31 {\"code\":5,\"msg\":\"done\"}"));
        guestLogon(30);
        SDKHelper.setCallback(SDKHelper.TYPE_SHOW_PAYVIEW, 32);
        SDKHelper.pay("{\"sku\":\"2\",\"orderId\":\"cp-9\",\"price\":\"5\",\"productId\":\"p2\"}");
        SDKHelper.onShowPayView();
        // The newest call is taken, because the login put calls in the list earlier.
        String call = lua.get(lua.size() - 1);
        // Passing call as the message shows the whole payload when the check fails.
        assertTrue(call, call.startsWith("cb=32 ") && call.contains("\"orderId\":\"cp-9\"") && call.contains("\"price\":\"5\""));
    }

    @Test
    public void payOpensTheChooserForTheSkuAndACoinsOrderReachesThePayCallback() {
        guestLogon(40);
        SDKHelper.setCallback(SDKHelper.TYPE_PAY, 41);
        // The pay JSON's sku "1" is expected to open the chooser screen with the coins button
        // shown.
        SDKHelper.pay("{\"sku\":\"1\",\"orderId\":\"cp-1\",\"extension\":\"x\"}");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Yogrt2Activity screen = Robolectric.buildActivity(Yogrt2Activity.class, chooser).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_choose_coins).getVisibility());
        screen.findViewById(R.id.btn_choose_coins).performClick();
        // Choosing coins starts another Yogrt2Activity from the chooser, and building it runs the
        // order.
        Intent order = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(Yogrt2Activity.class, order).setup();
        // Any call on handler 41 is awaited rather than an exact string, because the server fills
        // in the order fields.
        Wait.until(() -> lua.stream().anyMatch(c -> c.startsWith("cb=41 ")));
        String call = lua.get(lua.size() - 1);
        // A coins payment carries the game's orderId back as cpOrderId, with isgp false.
        assertTrue(call, call.contains("\"cpOrderId\":\"cp-1\"") && call.contains("\"isgp\":false"));
    }

    @Test
    public void googlePayEndsUnpaidAndCheckPayHandsOnAndConsumesPendingPurchases() {
        SDKHelper.setCallback(SDKHelper.TYPE_PAY, 51);
        SDKHelper.pay("{\"sku\":\"1\",\"orderId\":\"cp-2\",\"extension\":\"x\"}");
        lua.clear();
        // IabHelper's purchase flow always answers with billing unavailable and no purchase, so
        // Lua is expected to see state -1.
        SDKHelper.google_pay();
        Wait.until(() -> !lua.isEmpty());
        assertTrue(lua.get(0), lua.get(0).startsWith("cb=51 {\"state\":-1"));

        lua.clear();
        // With nothing owned, the inventory query finds nothing, and no call reaches Lua after
        // idling.
        SDKHelper.gpcheckPay();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(lua.isEmpty());
        // putPurchase adds to the owned list that every IabHelper shares, with "cp-3" as its
        // developer payload.
        IabHelper.putPurchase("com.obnezo.fishinghouse.1", "cp-3");
        SDKHelper.gpcheckPay();
        Wait.until(() -> !lua.isEmpty());
        assertTrue(lua.get(0), lua.get(0).startsWith("cb=51 {\"state\":0") && lua.get(0).contains("cp-3"));
        lua.clear();
        // consumeAsync removes a consumed purchase from the shared list, so a third check finds
        // nothing and Lua hears nothing.
        SDKHelper.gpcheckPay();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("the purchase was consumed", lua.isEmpty());
    }

    @Test
    public void smsCodeReachesTheOkHandlerAndAWrongCodeTheFailHandler() {
        // The first handler gets success and the second gets failure, so handler 61 is expected to
        // receive "MobSDK cb" once the code is generated.
        SDKHelper.getCode("13800000000", 61, 62);
        Wait.until(() -> luaGot("cb=61 MobSDK cb"));
        // sentCode returns the code stored for that country and number, which has not been used
        // yet.
        String code = SMSSDK.sentCode("86", "13800000000");
        // Picks "0000", or "1111" when the real code is "0000", so the submitted code never
        // matches and fail handler 64 is called.
        SDKHelper.verifyCode("13800000000", code.equals("0000") ? "1111" : "0000", 63, 64);
        Wait.until(() -> luaGot("cb=64 MobSDK cb"));
        // The real code reaches ok handler 65, and the match removes it from SMSSDK's store.
        SDKHelper.verifyCode("13800000000", code, 65, 66);
        Wait.until(() -> luaGot("cb=65 MobSDK cb"));
    }

    @Test
    public void thirdPartyLoginResetsItsPlatformAfterTheError() {
        // Platform.authorize always posts onError, so after idling, plat is expected to be back at
        // null.
        SDKHelper.FBLogin(71);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(SDKHelper.plat);
        SDKHelper.TwLogin(72);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(SDKHelper.plat);
        // Neither sign-in error is passed on to Lua.
        assertTrue(lua.isEmpty());
    }

    @Test
    public void shareOpensTheShareSheetWithTheText() {
        SDKHelper.showShare("come fishing");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The sheet is a chooser that wraps an ACTION_SEND intent, so the text is read from the
        // inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("come fishing", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cameraAndGalleryHandThePicturePathToTheCameraCallback() {
        SDKHelper.takePhoto(81);
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result carries its picture as the "data" bitmap extra, here 4 by 4 pixels.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(app).receiveResult(camera, Activity.RESULT_OK, shot);
        // receiveResult delivers the result at once, and handler 81 gets the path of a saved file
        // that must not be empty.
        String path = lua.get(0).substring("cb=81 ".length());
        assertTrue(new File(path).length() > 0);

        SDKHelper.choosePhoto(82);
        Intent pick = shadowOf(app).getNextStartedActivity();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The picked content URI is read through the content resolver, so three bytes are
        // registered for it.
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The path after "cb=82 " must name a copy holding exactly those three bytes.
        assertTrue(lua.get(1), lua.get(1).startsWith("cb=82 ") && new File(lua.get(1).substring(6)).length() == 3);
    }

    @Test
    public void analyticsEventsAreLogged() {
        SDKHelper.SycEvent("btn_start");
        SDKHelper.virtualEvent("gold");
        // The events are checked in log output tagged "FirebaseAnalytics".
        String log = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(log, log.contains("btn_start") && log.contains("gold"));
    }

    @Test
    public void destroyDisposesBillingAndUnregistersTheSmsHandler() {
        // Destroying the activity is expected to clear PayHelper.mHelper and unregister the SMS
        // event handler.
        controller.pause().stop().destroy();
        assertNull(PayHelper.mHelper);
        SDKHelper.getCode("13800000001", 91, 92);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(luaGot("cb=91 MobSDK cb"));
        // A code is still generated, as sentCode shows, but with no handler registered, Lua's ok
        // handler 91 is never called.
        assertNotNull(SMSSDK.sentCode("86", "13800000001"));
    }
}
