package com.quadara.yogrt.android.utils;

import android.util.Log;

/**
 * Logcat lines, always written (unlike Logger, which follows its enabled flag).
 */
public class UetLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
