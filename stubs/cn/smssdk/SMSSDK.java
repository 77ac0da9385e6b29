// Stand-in for the Mob SMS verification SDK: no SMS is sent; each code is logged as the text message it would be.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getVerificationCode makes a 4-digit code for that country and number and logs the message
 * (tag "SMSSDK"); {@link #sentCode(String, String)} reads the code last sent. A submitted code that
 * matches completes and is used up; anything else is an error. Results reach every registered
 * handler on the main looper.
 */
public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> sCodes = new HashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        if (!sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        if (!isNumber(country) || !isNumber(phone)) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("invalid phone number: +" + country + " " + phone));
            return;
        }
        String code = String.format("%04d", sRandom.nextInt(10000));
        synchronized (sCodes) {
            sCodes.put(country + " " + phone, code);
        }
        Log.i("SMSSDK", "SMS to +" + country + " " + phone + ": Your verification code is " + code);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean match;
        synchronized (sCodes) {
            String key = country + " " + phone;
            match = code != null && code.equals(sCodes.get(key));
            if (match) {
                sCodes.remove(key);
            }
        }
        if (match) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code for +" + country + " " + phone));
        }
    }

    /** The code last sent to that number and not yet used, or null. */
    public static String sentCode(String country, String phone) {
        synchronized (sCodes) {
            return sCodes.get(country + " " + phone);
        }
    }

    private static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }

    private static void report(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : sHandlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
