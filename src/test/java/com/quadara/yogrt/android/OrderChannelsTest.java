/*
 * Drives the SDK through a guest login and then an order by coin type. It checks which payment
 * buttons the chooser shows and what the pay callback reports. The test starts its own SdkServer
 * and stops it afterwards. The SDK singleton is registered, initialised and destroyed inside the
 * test. The listener is removed at the end so that later tests do not receive its events.
 */
package com.quadara.yogrt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quadara.yogrt.android.fragment.ChoosePayTypeFragment;
import com.quadara.yogrt.android.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import testsupport.Wait;

/** createOrder(orginId, coinType) opens the chooser with the channels of that coin type only. */
@RunWith(RobolectricTestRunner.class)
public class OrderChannelsTest {
    private final SdkServer server = SdkServer.start();

    @After
    public void stop() {
        server.stop();
    }

    private static Yogrt2Activity open(Activity host) {
        // Builds the activity from the intent the host last started. Robolectric only records
        // started activities, so each screen has to be opened this way before it can be used.
        return Robolectric.buildActivity(Yogrt2Activity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void coinTypeChooserOrdersTheProductOfThatType() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        YogrtSdk2 sdk = YogrtSdk2.getInstance();
        YogrtSdk2Test.Recorder recorder = new YogrtSdk2Test.Recorder();
        sdk.registerListener(recorder);
        sdk.init(host);
        // Waits until init has finished loading the product list asynchronously.
        Wait.until(() -> sdk.getProductList() != null);
        sdk.requestLogin();
        open(host).findViewById(R.id.btn_guest_login).performClick();
        Wait.until(() -> recorder.has("login "));

        // Coin type 2 is expected to pick product 5, which the chooser shows as 300 Coins.
        sdk.createOrder("coin-order", 2);
        Yogrt2Activity screen = open(host);
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof ChoosePayTypeFragment);
        assertEquals("300 Coins", ((TextView) screen.findViewById(R.id.txt_coins)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_choose_google).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_choose_coins).getVisibility());
        // For this coin type only the Google and coins channels are visible; SMS and balance are
        // hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_choose_sms).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_choose_balance).getVisibility());
        screen.findViewById(R.id.btn_choose_coins).performClick();
        // Opens the screen that the coins button started, where the order goes on to the server.
        open(host);
        Wait.until(() -> recorder.has("pay "));
        // product 5 (coin type 2, 300 coins) is ordered; a new account's 100 coins fall short
        assertEquals("pay 1112 5 coin-order 9", recorder.get("pay "));
        // Unregistering keeps this recorder off the singleton for the tests that run after this
        // one.
        sdk.unregisterListener(recorder);
        sdk.onDestroy(host);
    }
}
