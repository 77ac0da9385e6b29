package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

/**
 * Builds the rounded backgrounds of the SDK buttons: a rectangle whose short sides are half
 * circles.
 */
public class DrawableColorUtil {
    /**
     * GradientDrawable caps a corner radius at half the shorter side, so this gives half circles.
     */
    private static final float HALF_CIRCLE_RADIUS = 10000f;
    private static DrawableColorUtil sInstance;
    private final Context mContext;

    private DrawableColorUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DrawableColorUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DrawableColorUtil(context);
        }
        return sInstance;
    }

    /**
     * Filled with the colour resource colorRes.
     */
    public Drawable getHalfCircleDrawable(int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(HALF_CIRCLE_RADIUS);
        drawable.setColor(ContextCompat.getColor(mContext, colorRes));
        return drawable;
    }

    /**
     * An outline of width dimenRes in the colour resource colorRes, filled with fillColor (a colour
     * value, 0 for none).
     */
    public Drawable getHalfCircleDrawable(int colorRes, int dimenRes, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(HALF_CIRCLE_RADIUS);
        drawable.setColor(fillColor);
        drawable.setStroke(mContext.getResources().getDimensionPixelSize(dimenRes),
                ContextCompat.getColor(mContext, colorRes));
        return drawable;
    }
}
