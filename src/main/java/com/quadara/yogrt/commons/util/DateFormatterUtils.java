package com.quadara.yogrt.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatterUtils {

    /**
     * Turns Facebook's MM/dd/yyyy birthday into the server's yyyy-MM-dd. Text in any other form
     * (Facebook may send only MM/dd or yyyy) is returned unchanged.
     */
    public static String formatDate(String date) {
        SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        in.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
