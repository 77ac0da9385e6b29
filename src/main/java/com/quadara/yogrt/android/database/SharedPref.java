package com.quadara.yogrt.android.database;

import android.content.Context;
import android.preference.PreferenceManager;

import com.quadara.yogrt.android.utils.ConstantYogrt;

/**
 * String values kept in the app's default shared preferences.
 */
public class SharedPref {

    /**
     * Returns null for a key never written.
     */
    public static String read(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void write(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * True when "true" is stored under the developer-logger key.
     */
    public static boolean getDeveloperLogger(Context context) {
        return Boolean.parseBoolean(read(ConstantYogrt.PREF_KEY_DEVELOPER_LOGGER, context));
    }
}
