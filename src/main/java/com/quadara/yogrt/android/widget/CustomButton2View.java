package com.quadara.yogrt.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button of the SDK screens; its look (background per state, text colour) comes from the layout.
 */
public class CustomButton2View extends AppCompatButton {
    public CustomButton2View(Context context) {
        super(context);
    }

    public CustomButton2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
