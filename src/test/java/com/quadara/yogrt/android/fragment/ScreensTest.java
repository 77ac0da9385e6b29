/*
 * Runs the SDK's login, account and payment screens end to end under Robolectric. Each test starts
 * an SdkServer, initialises YogrtSdk2 with a plain host activity and triggers an SDK request. It
 * then builds the Yogrt2Activity whose start the host recorded. Helpers find the topmost visible
 * fragment and act on its views, draining the main looper after clicks so fragment transactions
 * and posted work finish. A proxy listener records every IYogrtListener call as a string in
 * events, which tests search by prefix. register() creates a logged-in account directly through
 * RegisterRequest when a test needs one.
 */
package com.quadara.yogrt.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.IYogrtListener;
import com.quadara.yogrt.android.Yogrt2Activity;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.request.RegisterRequest;
import com.quadara.yogrt.android.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;
import testsupport.Wait;

/** The SDK screens (Yogrt2Activity and its fragments) as the SDK opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private SdkServer server;
    private Activity host;
    private YogrtSdk2 sdk;
    /**
     * screen and controller always hold the most recently opened activity; open() overwrites both,
     * so helpers act on the newest screen.
     */
    private Yogrt2Activity screen;
    private ActivityController<Yogrt2Activity> controller;
    /** Every listener call as "method arg1 arg2 ...". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * A dynamic proxy implements every listener method without naming them, turning each call into
     * one events entry.
     */
    private final IYogrtListener listener = (IYogrtListener) Proxy.newProxyInstance(
            IYogrtListener.class.getClassLoader(), new Class<?>[]{IYogrtListener.class}, (p, m, args) -> {
                if (m.getDeclaringClass() == Object.class) {
                    // Object methods are answered here so registerListener and unregisterListener
                    // can compare and hash the proxy. Without this, equals would be recorded as an
                    // event and return null for a boolean, which throws on unboxing.
                    return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? 1 : "listener";
                }
                StringBuilder s = new StringBuilder(m.getName());
                // args is null for methods without parameters, so such a call is recorded as its
                // bare name, e.g. "onLoginFailed".
                for (Object a : args == null ? new Object[0] : args) {
                    // A token is replaced by its uid so assertions can compare plain text. A call
                    // with 0 and a token whose uid is U is recorded as "onLogin 0 U".
                    s.append(' ').append(a instanceof AccessToken ? ((AccessToken) a).getUid() : a);
                }
                events.add(s.toString());
                return null;
            });

    @Before
    public void setUp() {
        server = SdkServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = YogrtSdk2.getInstance();
        // The listener is registered before init so callbacks fired during init are recorded too.
        sdk.registerListener(listener);
        sdk.init(host);
        // Payment tests read products through getProductInfo, so setUp blocks until init has
        // filled the product list.
        Wait.until(() -> sdk.getProductList() != null);
    }

    @After
    public void tearDown() {
        server.stop();
        // The sdk comes from getInstance and can outlive this test, so its listener and host are
        // detached here.
        sdk.unregisterListener(listener);
        sdk.onDestroy(host);
    }

    /**
     * Returns the earliest recorded event with this prefix, or null if none, so a repeated
     * callback never replaces the first match.
     */
    private String event(String prefix) {
        for (String e : events) {
            if (e.startsWith(prefix)) return e;
        }
        return null;
    }

    /** Builds the Yogrt2Activity that the host was last asked to start. */
    private Yogrt2Activity open() {
        // getNextStartedActivity consumes the queued intent, so each open() needs a fresh start
        // request. Without one, intent is null and the next line throws.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Yogrt2Activity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its first fragment is
        // attached before idle() runs.
        controller = Robolectric.buildActivity(Yogrt2Activity.class, intent).setup();
        screen = controller.get();
        idle();
        return screen;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted fragment transactions and view
        // updates finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment on top: the last visible one. */
    private Fragment top() {
        // Fragments are scanned in the manager's order and the last visible one wins. The result
        // is null when none is visible, and v() then throws.
        Fragment top = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) top = f;
        }
        return top;
    }

    private <T extends View> T v(int id) {
        // Only the top fragment's view is searched, so an id that also exists in a fragment below
        // resolves to the one on top.
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) {
        v(id).performClick();
        idle();
    }

    /**
     * No idle() follows, since setText runs text watchers at once. Each call replaces the field's
     * text rather than appending to it.
     */
    private void type(int id, String s) {
        ((TextView) v(id)).setText(s);
    }

    private void awaitTop(Class<? extends Fragment> type) {
        // The switch to the next fragment waits on a server reply, so the top fragment is polled
        // rather than checked once.
        Wait.until(() -> type.isInstance(top()));
    }

    private String toast() {
        // Gives null when no toast has been shown since the last reset, which passwordLengthBounds
        // relies on.
        return ShadowToast.getTextOfLatestToast();
    }

    private String str(int id, Object... args) {
        // Formats the app's resource string with args, e.g. register_security_title with "(+86)
        // 13812345678".
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** A fresh account through RegisterRequest, kept as the login; returns its YOID. */
    private String register(String password) {
        RegisterRequest request = new RegisterRequest();
        RegisterRequest.Request data = new RegisterRequest.Request();
        data.setPassword(password);
        request.setRequest(data);
        request.run();
        // The request answers asynchronously, and the access token is set only once the reply is
        // handled.
        Wait.until(() -> sdk.getAccessToken() != null);
        // Registration fires its own onLogin, which is cleared so later event("onLogin") checks
        // see only the login the test performs.
        events.clear();
        return sdk.getAccessToken().getUid();
    }

    /** Phone number and SMS code screens, from RegisterPhoneFragment on top. */
    private void phoneAndCode(String country, String phone) {
        type(R.id.edit_phone, phone);
        click(R.id.btn_next);
        awaitTop(RegisterSecurityFragment.class);
        assertEquals(str(R.string.register_security_title, "(" + country + ") " + phone), text(R.id.txt_phone));
        // The server keeps the code it generated for this country and number, so the test types
        // the real code.
        type(R.id.edit_security_code, server.lastCode(country, phone));
        // Submit is enabled only after four digits fill the code boxes, as
        // securityCodeTakesFourDigitsAndDelete checks.
        assertTrue(v(R.id.btn_submit).isEnabled());
        click(R.id.btn_submit);
    }

    @Test
    public void guestLoginFromHome() {
        sdk.requestLogin();
        open();
        assertTrue(top() instanceof HomeFragment);
        click(R.id.btn_guest_login);
        awaitTop(SuccessFragment.class);
        String uid = sdk.getAccessToken().getUid();
        // The login code 0 and the new account's uid reach the listener as "onLogin 0 <uid>".
        assertEquals("onLogin 0 " + uid, event("onLogin"));
        assertEquals(str(R.string.register_suc), text(R.id.txt_success));
        assertEquals("YOID: " + uid, text(R.id.txt_yoid));
        assertEquals("PASSWORD: " + sdk.getAccessToken().getPassword(), text(R.id.txt_password));
    }

    @Test
    public void yoidLoginChecksInputThenLogsIn() {
        String yoid = register("secret12");
        // Logging out first makes requestLogin open the home screen instead of the user centre.
        sdk.requestLogout();
        sdk.requestLogin();
        open();
        click(R.id.btn_yoid_login);
        assertTrue(top() instanceof LoginFragment);
        // An appended letter breaks the YOID format, so the login is refused locally with
        // acc_format_invalid.
        type(R.id.edit_yoid, yoid + "x");
        type(R.id.edit_password, "secret12");
        click(R.id.btn_login);
        assertEquals(str(R.string.acc_format_invalid), toast());
        type(R.id.edit_yoid, yoid);
        // Five characters is under the password minimum; passwordLengthBounds shows six is
        // accepted.
        type(R.id.edit_password, "abcde");
        click(R.id.btn_login);
        assertEquals(str(R.string.password_current_invalid), toast());
        type(R.id.edit_password, "secret12");
        click(R.id.btn_login);
        // A successful login closes the screen.
        Wait.until(screen::isFinishing);
        assertEquals("onLogin 0 " + yoid, event("onLogin"));
    }

    @Test
    public void registerShowsYoidAndPassword() {
        sdk.requestLogin();
        open();
        click(R.id.btn_yoid_login);
        click(R.id.btn_register);
        assertTrue(top() instanceof RegisterFragment);
        type(R.id.edit_password, "abc");
        click(R.id.btn_register);
        assertEquals(str(R.string.register_pwd_err), toast());
        type(R.id.edit_password, "goodpass1");
        click(R.id.btn_register);
        awaitTop(SuccessFragment.class);
        assertEquals("YOID: " + sdk.getAccessToken().getUid(), text(R.id.txt_yoid));
        assertEquals("PASSWORD: goodpass1", text(R.id.txt_password));
    }

    @Test
    public void saveToAlbumWritesPng() {
        // Both storage permissions are granted so saving reaches the storage-state check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // While storage is unmounted the save fails with a toast and the screen stays open. Once
        // mounted, exactly one non-empty PNG is written and the screen closes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        sdk.requestLogin();
        open();
        click(R.id.btn_guest_login);
        awaitTop(SuccessFragment.class);
        click(R.id.btn_save_album);
        idle();
        assertEquals(str(R.string.save_album_fail), toast());
        assertFalse(screen.isFinishing());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.btn_save_album);
        idle();
        assertEquals(str(R.string.save_album_suc), toast());
        File[] pngs = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, pngs.length);
        assertTrue(pngs[0].length() > 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneLoginThroughCountryPicker() {
        sdk.requestLogin();
        open();
        click(R.id.btn_phone_login);
        // Phone login opens with +62 as the default country code.
        assertEquals("+62", text(R.id.txt_country_code));
        click(R.id.txt_country_code);
        assertTrue(top() instanceof RegisterCountryFragment);
        RecyclerView list = v(R.id.country_recycler);
        // Robolectric gives the list no real layout pass. It is measured and laid out at 480x800
        // so rows are bound and findViewHolderForAdapterPosition returns a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(4, list.getChildCount());
        // Row 1 is the +86 entry, as the check after returning to the phone screen shows.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(top() instanceof RegisterPhoneFragment);
        assertEquals("+86", text(R.id.txt_country_code));
        phoneAndCode("+86", "13812345678");
        awaitTop(SuccessFragment.class);
        // Phone login stores the number on the access token.
        assertEquals("13812345678", sdk.getAccessToken().getPhoneNum());
        assertEquals("YOID: " + sdk.getAccessToken().getUid(), text(R.id.txt_yoid));
    }

    @Test
    public void userCentreShowsAccountAndLogsOut() {
        String yoid = register("secret12");
        // With a login already stored, requestLogin opens the user centre instead of the home
        // screen.
        Yogrt2Activity.requestLogin(host);
        open();
        awaitTop(UserInfoFragment.class);
        assertEquals("YOID: " + yoid, text(R.id.txt_yoid));
        // The password is masked as six asterisks, and each tap on img_eye toggles between mask
        // and plain text.
        assertEquals("PASSWORD: ******", text(R.id.txt_password));
        click(R.id.img_eye);
        assertEquals("PASSWORD: secret12", text(R.id.txt_password));
        click(R.id.img_eye);
        assertEquals("PASSWORD: ******", text(R.id.txt_password));
        assertEquals("100", text(R.id.txt_ycoins));
        // With no phone bound the label stays bare "PHONE"; bindPhoneFromUserCentre shows it with
        // the number after binding.
        assertEquals("PHONE", text(R.id.txt_phone));
        click(R.id.btn_logout);
        Wait.until(screen::isFinishing);
        assertNull(sdk.getAccessToken());
        // The logout reports code 0; only the prefix is matched.
        assertNotNull(event("onLogout 0"));
    }

    @Test
    public void bindPhoneFromUserCentre() {
        register("secret12");
        Yogrt2Activity.requestLogin(host);
        open();
        awaitTop(UserInfoFragment.class);
        click(R.id.btn_bind);
        assertTrue(top() instanceof RegisterPhoneFragment);
        phoneAndCode("+62", "81234567890");
        awaitTop(UserInfoFragment.class);
        // After binding, the number shows with its country code and the bind button is hidden.
        assertEquals("PHONE: +62 81234567890", text(R.id.txt_phone));
        assertEquals(View.GONE, v(R.id.btn_bind).getVisibility());
        assertEquals("+62", sdk.getAccessToken().getCountryCode());
    }

    @Test
    public void successScreenWithoutALoginClosesTheScreen() {
        sdk.requestLogin();
        open();
        Bundle args = new Bundle();
        args.putBoolean("new_user", true);
        // A SuccessFragment marked new_user while no account is logged in makes the activity
        // finish instead of showing credentials.
        FragmentSwitcher.replaceFragment(screen, SuccessFragment.class, args);
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeWithoutLoginReportsFailure() {
        sdk.requestLogin();
        open();
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        // Closing does not report at once. onLoginFailed arrives only when the activity is paused,
        // stopped and destroyed below.
        assertNull(event("onLoginFailed"));
        controller.pause().stop().destroy();
        assertEquals("onLoginFailed", event("onLoginFailed"));
    }

    @Test
    public void smsProductIsConfirmedFirst() {
        // Product 2 is an SMS product, so a confirm dialog with the price and a second figure
        // appears first. No activity starts until the positive button is clicked.
        sdk.createOrder("sms-order", sdk.getProductInfo(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.smspay_dialog, "10000", "60"), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(host).peekNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        open();
        Wait.until(() -> event("onPayOrderState") != null);
        // Only the tail is matched, since the leading status field is not fixed here.
        assertTrue(event("onPayOrderState").endsWith(" 2 sms-order 2"));
    }

    @Test
    public void mogplayProductPaysOnConfirm() {
        sdk.createOrder("mog-order", sdk.getProductInfo(3));
        open();
        // Product 3 opens MogCarPayFragment directly, and no order state is reported until submit.
        assertTrue(top() instanceof MogCarPayFragment);
        assertEquals("15000", text(R.id.txt_coins));
        assertNull(event("onPayOrderState"));
        click(R.id.btn_submit);
        Wait.until(screen::isFinishing);
        assertTrue(event("onPayOrderState").endsWith(" 3 mog-order 3"));
    }

    @Test
    public void chooserShowsMatchingChannelsAndOrdersTheTappedOne() {
        register("secret12");
        // Ordering by product id opens a chooser that shows only the channels matching this
        // product: four are visible and four hidden.
        sdk.createOrder3("choose-order", "com.obnezo.fishinghouse.1");
        open();
        assertTrue(top() instanceof ChoosePayTypeFragment);
        int[] shown = {R.id.btn_choose_google, R.id.btn_choose_sms, R.id.btn_choose_balance, R.id.btn_choose_coins};
        int[] hidden = {R.id.btn_choose_atm, R.id.btn_choose_otc, R.id.btn_choose_bank, R.id.btn_choose_codapay};
        for (int id : shown) assertEquals(View.VISIBLE, v(id).getVisibility());
        for (int id : hidden) assertEquals(View.GONE, v(id).getVisibility());
        click(R.id.btn_choose_coins);
        // Tapping a channel closes the chooser and asks the host to start another screen, which
        // the second open() builds.
        assertTrue(screen.isFinishing());
        open();
        Wait.until(() -> event("onPayOrderState") != null);
        assertEquals("onPayOrderState 0 4 choose-order 9", event("onPayOrderState"));
    }

    @Test
    public void moreOpensTheAccountEntry() {
        // Without a login, requestMore opens the home screen; after register() the same call opens
        // the user centre.
        Yogrt2Activity.requestMore(host);
        open();
        assertTrue(top() instanceof HomeFragment);
        register("secret12");
        Yogrt2Activity.requestMore(host);
        open();
        assertTrue(top() instanceof UserInfoFragment);
    }

    @Test
    public void phoneStatePermissionIsRequested() {
        Yogrt2Activity.requesCountryCodePermission(host);
        open();
        // Opening the screen asks for READ_PHONE_STATE at once and keeps it open until the answer
        // comes.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(screen.isFinishing());
        // Request code 11 with result 0, which is PERMISSION_GRANTED, is answered by closing the
        // screen.
        screen.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passwordLengthBounds() {
        sdk.requestLogin();
        open();
        click(R.id.btn_yoid_login);
        LoginFragment login = (LoginFragment) top();
        assertTrue(login.verifyInput("123", "abcdef"));
        // Sixteen letters wrapped in spaces pass while seventeen fail, so the check measures the
        // length without the outer spaces. An empty YOID fails whatever the password.
        assertTrue(login.verifyInput("123", " abcdefghijklmnop "));
        assertFalse(login.verifyInput("123", "abcdefghijklmnopq"));
        assertFalse(login.verifyInput("", "abcdef"));
        click(R.id.btn_register);
        type(R.id.edit_password, "abcdefghijklmnopq");
        click(R.id.btn_register);
        assertEquals(str(R.string.register_pwd_err), toast());
        // The toast is reset so the null check below proves the valid password raised no error
        // toast.
        ShadowToast.reset();
        type(R.id.edit_password, "abcdef");
        click(R.id.btn_register);
        assertNull(toast());
        awaitTop(SuccessFragment.class);
    }

    @Test
    public void phoneNumbersFollowTheCountryData() {
        sdk.requestLogin();
        open();
        click(R.id.btn_phone_login);
        RegisterPhoneFragment phone = (RegisterPhoneFragment) top();
        // For +62, numbers starting with 8 pass with or without a leading 0, and a leading 7
        // fails.
        assertTrue(phone.isValid("81234567890", false));
        assertTrue(phone.isValid("081234567890", false));
        assertFalse(phone.isValid("71234567890", false));
        phone.setCountryCode("+86");
        assertTrue(phone.isValid("13812345678", false));
        // The second argument true makes a failed check also show the phone_format_error toast.
        assertFalse(phone.isValid("81234567890", true));
        assertEquals(str(R.string.phone_format_error), toast());
        phone.setCountryCode("+1");
        // A +1 number is rejected by the country data the screen uses.
        assertFalse(phone.isValid("2025550100", false));
    }

    @Test
    public void securityCodeTakesFourDigitsAndDelete() {
        sdk.requestLogin();
        open();
        Bundle args = new Bundle();
        args.putString("phone_number", "81234567890");
        args.putString("country_code", "+62");
        // The code screen is added over the current top fragment with the number and country it
        // needs, bypassing the phone screen.
        FragmentSwitcher.addFragment(screen, RegisterSecurityFragment.class, top(), args);
        idle();
        // Each setText replaces the field text with one digit, which the screen moves into the
        // next free box.
        for (String digit : new String[]{"1", "2", "3"}) type(R.id.edit_security_code, digit);
        assertEquals("3", text(R.id.txt_code_3));
        assertEquals("", text(R.id.txt_code_4));
        assertFalse(v(R.id.btn_submit).isEnabled());
        type(R.id.edit_security_code, "4");
        assertTrue(v(R.id.btn_submit).isEnabled());
        // A fifth digit finds no free box and is dropped, so box 4 keeps "4".
        type(R.id.edit_security_code, "5");
        assertEquals("4", text(R.id.txt_code_4));
        // Delete clears the last filled box, which disables submit again.
        v(R.id.edit_security_code).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", text(R.id.txt_code_4));
        assertFalse(v(R.id.btn_submit).isEnabled());
        // a pasted code fills only the free places
        type(R.id.edit_security_code, "98");
        // Only one place is free after the delete, so of "98" just 9 is kept, giving "1239".
        assertEquals("1239", text(R.id.txt_code_1) + text(R.id.txt_code_2) + text(R.id.txt_code_3) + text(R.id.txt_code_4));
        assertTrue(v(R.id.btn_submit).isEnabled());
    }
}
