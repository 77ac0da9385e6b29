/*
 * The base of the SDK's server calls. A caller registers callbacks and then calls run, which
 * fetches the service from ServerManager with YogrtSdk2's context, so init must have run before
 * doRequest starts. The subclass stores the reply in mResponse and calls success or failure, and
 * callers read the typed reply through getResponse. Without a handler, callbacks run on whatever
 * thread the subclass reports from.
 */
package com.quadara.yogrt.android.request;

import android.content.Context;
import android.os.Handler;

import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.server.ServerManager;
import com.quadara.yogrt.android.server.YogrtService;
import com.quadara.yogrt.android.utils.ResponseUtils;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.quadara.yogrt.commons.http.entity.StatusResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One server call. run() sends it; subclasses pass the outcome to success() or failure(code),
 * which reach every registered callback, through the handler when one is set.
 */
public abstract class BaseRequest {

    public interface Callback {
        void onSuccess();

        void onFail(int code);
    }

    protected YogrtService mService;
    protected StatusResponse mResponse;
    /**
     * Reported when no server answer arrived.
     */
    protected int code = YogrtEventCode.INTERNAL_SERVER_ERROR.getCode();

    /**
     * Copy-on-write, so a callback may unregister during delivery without breaking the loop.
     */
    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<Callback>();
    private Handler mHandler;

    /**
     * A callback already registered is kept once.
     */
    public void register(Callback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregister(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void run() {
        // mService stays null until the first run, so a subclass's doRequest must be reached
        // through here.
        mService = ServerManager.getService(YogrtSdk2.getInstance().getContext());
        doRequest();
    }

    protected abstract void doRequest();

    protected void success() {
        deliver(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : mCallbacks) {
                    callback.onSuccess();
                }
            }
        });
    }

    protected void failure(final int code) {
        deliver(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : mCallbacks) {
                    callback.onFail(code);
                }
            }
        });
    }

    private void deliver(Runnable r) {
        // With a handler, callbacks are posted to its thread and run after the current code
        // returns; without one, they run at once on the reporting thread.
        if (mHandler != null) {
            mHandler.post(r);
        } else {
            r.run();
        }
    }

    public StatusResponse getResponse() {
        return mResponse;
    }

    /**
     * True for a body with code 0.
     */
    protected boolean response(StatusResponse response) {
        // A null body counts as a failure.
        return response != null && response.getCode() == 0;
    }

    protected boolean dataResponse(DataResponse<?> response) {
        return response(response);
    }

    /**
     * Like dataResponse, and a rejected body's message is shown as a toast.
     */
    protected boolean responseNToast(DataResponse<?> response) {
        if (response(response)) {
            return true;
        }
        Context context = YogrtSdk2.getInstance().getContext();
        // For a null body, the toast shows the text for the default code, INTERNAL_SERVER_ERROR
        // unless a subclass changes it.
        Tools.showToast(context, ResponseUtils.mappingCode(context, response != null ? response.getCode() : code));
        return false;
    }
}
