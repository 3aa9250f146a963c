package com.qc.app.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Day arithmetic on dates stored as "yyyy-MM-dd" text.
 */
public class DateTimeUtils {

    /** Days after which a postponed reminder is shown again. */
    private static final int REMIND_AGAIN_DAYS = 4;

    /**
     * Whether at least four days lie between the two "yyyy-MM-dd" dates (start before end);
     * false when either cannot be read.
     */
    public static boolean getDaysBetween(String startDate, String endDate) {
        // Locale.US keeps the parsing the same in every user locale. A new instance is made per
        // call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // Example: 95 hours between the two midnights rounds to 4 days, which is true. A start
            // after the end gives a negative count, which is false.
            long start = format.parse(startDate).getTime();
            long end = format.parse(endDate).getTime();
            // Rounding absorbs a daylight-saving hour between the two midnights.
            return Math.round((end - start) / (double) TimeUnit.DAYS.toMillis(1)) >= REMIND_AGAIN_DAYS;
        } catch (ParseException e) {
            return false;
        }
    }
}
