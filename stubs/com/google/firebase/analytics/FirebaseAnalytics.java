// Stand-in for Firebase Analytics: no analytics service here, each event is logged with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

/** Each logEvent is logged under the tag "FirebaseAnalytics" as "name {key=value, ...}". */
public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
        public static final String VALUE = "value";
    }

    /**
     * The context is ignored in this stub, whereas Firebase's getInstance uses it to reach the
     * app.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name).append(" {");
        String separator = "";
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                event.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.i("FirebaseAnalytics", event.append('}').toString());
    }
}
