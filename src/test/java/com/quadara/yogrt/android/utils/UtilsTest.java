/*
 * Runs under Robolectric against one set-up Activity and grants permissions through its
 * application's shadow, so each test starts with nothing granted and adds grants step by step. It
 * covers PermissionManager's lists, PayUtils' permission checks and its SMS price lists as they
 * follow the logged-in account's country, ShareTools' Twitter text and when CustomTextView draws a
 * rounded background.
 */
package com.quadara.yogrt.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.widget.CustomTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Permission checks, the Twitter share text and CustomTextView's rounded background. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, driven
     * through create, start and resume.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE, SMS = Manifest.permission.SEND_SMS;

    /**
     * The activity's permission checks answer from its application, so the grants are made on the
     * shadow of the application.
     */
    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void permissionManagerListsMissingManifestPermissionsButTheSkippedOnes() {
        // SEND_SMS and CAMERA are requested by the manifest but on the skip list
        assertEquals(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), PermissionManager.getAllPermission(activity));
        // SMS is on the skip list for getAllPermission, yet it still counts when it is named in an
        // explicit list, so this check fails while nothing is granted.
        List<String> wanted = Arrays.asList(SMS, PHONE);
        assertFalse(PermissionManager.isAllPermissionAllowed(activity, wanted));
        grant(Manifest.permission.INTERNET, PHONE);
        assertEquals(Collections.singletonList(SMS), PermissionManager.getNotAllowedPermissions(activity, wanted));
        // getAllPermission lists only what is still missing, so PHONE drops out once it is
        // granted.
        assertFalse(PermissionManager.getAllPermission(activity).contains(PHONE));
        grant(SMS);
        assertTrue(PermissionManager.isAllPermissionAllowed(activity, new String[]{SMS, PHONE}));
        // With everything granted the list is empty, not null, unlike
        // PayUtils.getNotAllowedPermissions.
        assertEquals(Collections.emptyList(), PermissionManager.getNotAllowedPermissions(activity, wanted));
    }

    @Test
    public void payUtilsNeedsSmsAndPhoneState() {
        // A null activity counts as not allowed and gives null rather than an array.
        assertFalse(PayUtils.checkPermissions(null));
        assertNull(PayUtils.getNotAllowedPermissions(null));
        assertFalse(PayUtils.checkPermissions(activity));
        assertArrayEquals(new String[]{SMS, PHONE}, PayUtils.getNotAllowedPermissions(activity));
        grant(SMS);
        assertFalse(PayUtils.checkPermissions(activity));
        assertArrayEquals(new String[]{PHONE}, PayUtils.getNotAllowedPermissions(activity));
        grant(PHONE);
        assertTrue(PayUtils.checkPermissions(activity));
        // Null again, not an empty array, once nothing is missing, so callers must test for null.
        assertNull(PayUtils.getNotAllowedPermissions(activity));
    }

    @Test
    public void smsPriceListsFollowTheAccountsCountry() {
        YogrtSdk2 sdk = YogrtSdk2.getInstance();
        sdk.init(activity);
        AccessToken token = new AccessToken();
        // With a token whose country code is "+66", the first entries are 5 and 34. After logout
        // there is no token, and the lists start with 5000 and 86.
        token.setCountryCode("+66");
        sdk.setToken(token);
        assertEquals(5, PayUtils.getCurrencySMSlist()[0]);
        assertEquals(34, PayUtils.getCurrencySMSGoldlist()[0]);
        sdk.requestLogout();
        assertEquals(5000, PayUtils.getCurrencySMSlist()[0]);
        assertEquals(86, PayUtils.getCurrencySMSGoldlist()[0]);
        sdk.onDestroy(activity);
    }

    @Test
    public void twitterStringShortensTextAndAddsPlaceImageAndLink() {
        // 101 characters are too many: the text is cut to 99 characters, "..." is added, and then
        // the place as " ( At Bali ) ".
        char[] c = new char[101];
        Arrays.fill(c, 'a');
        String longText = new String(c);
        List<String> pic = Collections.singletonList("p.png");
        assertEquals(longText.substring(0, 99) + "... ( At Bali ) ",
                ShareTools.getTwitterString(activity, longText, null, null, "Bali"));
        // 100 characters stay whole, and an empty link and place add nothing.
        assertEquals(longText.substring(1), ShareTools.getTwitterString(activity, longText.substring(1), null, "", ""));
        // With empty text, the place, the "[pic]" marker and the link are joined with the spacing
        // shown.
        assertEquals(" At Bali  [pic]  - http://l", ShareTools.getTwitterString(activity, "", pic, "http://l", "Bali"));
        // Pictures alone, with no text, link or place, give the share_photo string.
        assertEquals(activity.getString(R.string.share_photo), ShareTools.getTwitterString(activity, null, pic, null, null));
        assertEquals("", ShareTools.getTwitterString(activity, null, null, null, null));
    }

    /**
     * The view is built from an attribute set, so its constructor reads normalColor and
     * showRounded as it would from layout XML.
     */
    private CustomTextView text(String color, String rounded) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.normalColor, color).addAttribute(R.attr.showRounded, rounded).build();
        return new CustomTextView(activity, attrs);
    }

    @Test
    public void customTextViewRoundsOnlyWithAColourAndShowRounded() {
        CustomTextView rounded = text("#ff8800", "true");
        assertTrue(rounded.getBackground() instanceof ShapeDrawable);
        // The shape's paint takes the normalColor, so "#ff8800" becomes the opaque 0xffff8800.
        assertEquals(0xffff8800, ((ShapeDrawable) rounded.getBackground()).getPaint().getColor());
        assertFalse(text("#ff8800", "false").getBackground() instanceof ShapeDrawable);
        // A fully transparent colour gets no rounded shape, even with showRounded set.
        assertFalse(text("#00000000", "true").getBackground() instanceof ShapeDrawable);
        assertFalse(new CustomTextView(activity).getBackground() instanceof ShapeDrawable);
    }
}
