/*
 * Shows a short toast by handing the message to Tools.showToast, which ignores a null context.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;

public class ToastUtils {

    public static void show(Context context, String msg) {
        Tools.showToast(context, msg);
    }
}
