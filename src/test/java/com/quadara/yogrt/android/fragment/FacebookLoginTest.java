/*
 * Drives the SDK from a bare host activity to its login screen, clicks the Facebook button, and
 * checks that the Facebook SDK was initialised with the app id from resources and that its
 * FacebookActivity was started. Each test instance starts its own SdkServer, and stop() shuts it
 * down after the test.
 */
package com.quadara.yogrt.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import testsupport.Wait;

/** The Facebook button on the login screen hands over to the Facebook SDK's login activity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    private final SdkServer server = SdkServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void facebookButtonStartsFacebookLogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        YogrtSdk2 sdk = YogrtSdk2.getInstance();
        sdk.init(host);
        sdk.requestLogin();
        // The intent that requestLogin asked the host to start is the one used to build the real
        // login screen, so the screen sees the same extras the SDK set.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Yogrt2Activity screen = Robolectric.buildActivity(Yogrt2Activity.class, intent).setup().get();
        screen.findViewById(R.id.btn_facebook_login).performClick();
        // The start may happen after the click returns, so it is polled for. peek leaves the
        // intent queued for getNextStartedActivity below.
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(screen.getString(R.string.facebook_app_id), FacebookSdk.getApplicationId());
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // sdk was initialised against host, so it is torn down against the same host before the
        // test ends.
        sdk.onDestroy(host);
    }
}
