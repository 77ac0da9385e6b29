/*
 * Small Android helpers: short toasts that do nothing for a null context, and the display size
 * read from the resources' display metrics.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class Tools {

    /**
     * resId must be a string resource id, because makeText looks it up in the context's resources.
     */
    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Screen width and height in pixels.
     */
    public static Point getDisplaySize(Context context) {
        // Unlike the toast helpers, this method needs a non-null context.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
