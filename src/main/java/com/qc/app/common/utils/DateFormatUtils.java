/*
 * Converts between formatted date strings and epoch milliseconds with SimpleDateFormat in the
 * default locale. Each call creates its own formatter.
 */
package com.qc.app.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    public static Long strToDateLong(String strTime, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        try {
            Date date = formatter.parse(strTime);
            return date.getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String dateToStrLong(java.util.Date time, String format) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        String strTime = formatter.format(time);
        return strTime;
    }

    /**
     * Date and time of a moment in milliseconds, e.g. "2024-05-01 14:03", in the device's
     * time zone.
     */
    public static String formatTime(Long timeInMillis) {
        // A null timeInMillis throws NullPointerException when it is unboxed.
        return dateToStrLong(new Date(timeInMillis), "yyyy-MM-dd HH:mm");
    }
}
