package com.quadara.yogrt.android.utils;

import android.content.Context;

import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;

public class ResponseUtils {

    /**
     * The YogrtEventCode message for the code, or the generic something_wrong text for a code with
     * no entry.
     */
    public static String mappingCode(Context context, int code) {
        String msg = YogrtEventCode.getErrorString(code);
        return msg != null ? msg : context.getString(R.string.something_wrong);
    }
}
