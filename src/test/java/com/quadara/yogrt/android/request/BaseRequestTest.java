/*
 * Runs SDK request classes directly against an SdkServer and checks how each outcome reaches
 * registered BaseRequest.Callback objects. The cases are a success, a server refusal with its
 * code, a transport failure delivered on a chosen Handler's thread, a refused SMS request shown as
 * a toast, and the code-to-message mapping in ResponseUtils. Each test initialises YogrtSdk2 with
 * a fresh host and destroys it afterwards. Each polls its Calls recorder, because requests answer
 * asynchronously.
 */
package com.quadara.yogrt.android.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.ResponseUtils;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.PhoneVerification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;
import testsupport.Wait;

/** Requests against the stand-in server, and how their outcome reaches the callbacks. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    /**
     * Records each outcome as "ok" or "fail <code>", plus the thread of the latest call. The
     * copy-on-write list and volatile field let the test thread read values written by the
     * callback thread.
     */
    static class Calls implements BaseRequest.Callback {
        final List<String> calls = new CopyOnWriteArrayList<>();
        volatile Thread thread;

        public void onSuccess() {
            thread = Thread.currentThread();
            calls.add("ok");
        }

        public void onFail(int code) {
            thread = Thread.currentThread();
            calls.add("fail " + code);
        }
    }

    private SdkServer server;
    private Activity host;
    private final Calls calls = new Calls();

    @Before
    public void setUp() {
        server = SdkServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        YogrtSdk2.getInstance().init(host);
    }

    @After
    public void tearDown() {
        YogrtSdk2.getInstance().onDestroy(host);
        server.stop();
    }

    /**
     * Builds an SdkLoginRequest with a fixed password. A guest login passes a null YOID.
     */
    private SdkLoginRequest login(SdkLoginRequest.SdkLoginType type, String yoId) {
        SdkLoginRequest.Request body = new SdkLoginRequest.Request();
        body.setRequestType(type);
        body.setYoId(yoId);
        body.setPassword("secret");
        SdkLoginRequest request = new SdkLoginRequest();
        request.setRequest(body);
        return request;
    }

    @Test
    public void successReachesEachRegisteredCallbackOnce() {
        SdkLoginRequest request = login(SdkLoginRequest.SdkLoginType.guest, null);
        Calls removed = new Calls();
        // BaseLoginFragment registers some callbacks twice on the same request
        request.register(calls);
        request.register(calls);
        request.register(removed);
        request.unregister(removed);
        request.run();
        Wait.until(() -> !calls.calls.isEmpty());

        // Two registrations of the same callback still give one "ok", and the removed callback
        // gets nothing.
        assertEquals(Collections.singletonList("ok"), calls.calls);
        assertEquals(Collections.emptyList(), removed.calls);
        DataResponse<SdkLoginRequest.Response> response =
                (DataResponse<SdkLoginRequest.Response>) request.getResponse();
        assertEquals(0, response.getCode());
        // A successful login stores its token, whose uid equals the YOID in the reply.
        assertEquals(response.getData().getYoId(), YogrtSdk2.getInstance().getAccessToken().getUid());
    }

    @Test
    public void refusalReachesOnFailWithTheServersCode() {
        // A plain login for an unknown YOID is refused with ACCOUNT_NOT_FOUND, and no token is
        // stored.
        SdkLoginRequest request = login(SdkLoginRequest.SdkLoginType.plain, "nobody");
        request.register(calls);
        request.run();
        Wait.until(() -> !calls.calls.isEmpty());

        int notFound = YogrtEventCode.ACCOUNT_NOT_FOUND.getCode();
        assertEquals(Collections.singletonList("fail " + notFound), calls.calls);
        assertEquals(notFound, request.getResponse().getCode());
        assertNull(YogrtSdk2.getInstance().getAccessToken());
    }

    @Test
    public void unansweredCallFailsWithTheRequestsCodeOnTheHandlersThread() throws Exception {
        // the stand-in serves no /account/login, so the call ends in a transport error
        HandlerThread thread = new HandlerThread("callbacks");
        thread.start();
        LoginRequest request = new LoginRequest();
        // Callbacks are posted through this handler, so they run on the "callbacks" thread, which
        // assertSame confirms.
        request.setHandler(new Handler(thread.getLooper()));
        request.setRequest(new LoginRequest.Request(), "8463800854001");
        request.register(calls);
        request.run();
        Wait.until(() -> !calls.calls.isEmpty());
        // The thread is quit only after the outcome is recorded, so the callback has already run.
        thread.quit();

        assertEquals(Collections.singletonList("fail " + YogrtEventCode.INTERNAL_SERVER_ERROR.getCode()),
                calls.calls);
        assertSame(thread, calls.thread);
        // No reply was received, so the request keeps no response, and the code comes from
        // INTERNAL_SERVER_ERROR.
        assertNull(request.getResponse());
    }

    @Test
    public void refusedSmsIsToastedWithTheCodesMessage() {
        PhoneVerification.GenerateRequest body = new PhoneVerification.GenerateRequest();
        // Only a country code is set, so the server refuses with INVALID_PARAMETER, and that
        // code's message is toasted.
        body.setCountryCode("+62");
        SMSSentNewRequest request = new SMSSentNewRequest();
        request.setRequest(body);
        request.register(calls);
        request.run();
        Wait.until(() -> !calls.calls.isEmpty());

        int invalid = YogrtEventCode.INVALID_PARAMETER.getCode();
        assertEquals(Collections.singletonList("fail " + invalid), calls.calls);
        assertEquals("INVALID PARAMETER", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codesWithoutAnEntryMapToTheGenericMessage() {
        // Code 1112 has its own message, while 100080 has none and falls back to something_wrong.
        assertEquals("INSUFFICIENT ACCOUNT BALANCE", ResponseUtils.mappingCode(host, 1112));
        assertEquals(host.getString(R.string.something_wrong), ResponseUtils.mappingCode(host, 100080));
    }
}
