/*
 * Renders a throwable's full stack trace, including any causes, as one string by printing it into
 * a StringWriter.
 */
package com.quadara.yogrt.android.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashBuilderTools {

    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
