/*
 * Text view that, when styled with customLinearLayout showRounded set to true and a non-zero
 * normalColor, paints itself on a rounded-rectangle background of that colour. The two
 * constructors that take attributes apply this after super; the context-only one has no attributes
 * and so keeps the default background.
 */
package com.quadara.yogrt.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quadara.yogrt.android.sdk.R;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontPatch(context, attrs);
        applyButtonBackground(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontPatch(context, attrs);
        applyButtonBackground(context, attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        applyFontPatch(context, null);
    }

    private void applyFontPatch(Context context, AttributeSet attrs) {
    }

    /**
     * A normalColor of 0, which is also the default when the attribute is absent, turns the
     * background off even with showRounded set.
     */
    private void applyButtonBackground(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.customLinearLayout);

        if (a != null && a.length() > 0) {
            int normalColor = a.getColor(R.styleable.customLinearLayout_normalColor,
                    0);
            boolean isOval = a.getBoolean(R.styleable.customLinearLayout_showRounded, false);
            if (isOval && normalColor != 0) {
                int shapeRadius = getResources().getDimensionPixelSize(R.dimen.button_corner_radius);
                // The eight radii are x,y pairs for the four corners, all set to
                // button_corner_radius, so every corner is rounded alike.
                float[] radii = new float[8];
                for (int i = 0; i <= 7; i++) {
                    radii[i] = shapeRadius;
                }

                ShapeDrawable shapeDrawable = new ShapeDrawable();
                RoundRectShape shape = new RoundRectShape(radii, null, null);
                shapeDrawable.setShape(shape);
                Paint paint = shapeDrawable.getPaint();
                paint.setColor(normalColor);
                // setBackground takes its padding from the drawable, so the view's current padding
                // is copied in to keep the text where it was.
                shapeDrawable.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
                // setBackground needs API 16; on older devices no background is applied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    setBackground(shapeDrawable);
                }
            }
        }
        // The TypedArray is recycled whether or not a background was built.
        if (a != null) {
            a.recycle();
        }
    }
}
