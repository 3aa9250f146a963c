package com.zenvaria.app.roav.fmplayer_f2.widget.charts;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Sizes and day arithmetic for the voltage graph.
 */
public class GraphUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.625 is 26.25,
        // giving 26.
        return (int) (dp * scale + 0.5f);
    }

    public static int dip2px(Context context, int dp) {
        return dip2px(context, (float) dp);
    }

    /** "MM/dd" of a time in milliseconds, the graph's day label. */
    public static String getMonthDayFormat(long time) {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe. The label follows the default locale and time zone.
        return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date(time));
    }

    /** Whole calendar days from {@code oldTime} to {@code newTime} (0 on the same day). */
    public static int getPeriodDay(long newTime, long oldTime) {
        // Calendar days, not 24-hour spans: 23:00 one day to 01:00 the next gives 1. The result is
        // negative when newTime is on an earlier day.
        return (int) Math.round((startOfDay(newTime) - startOfDay(oldTime)) / (double) DAY_MILLIS);
    }

    /** The time a voltage reading is stored under: now, in milliseconds. */
    public static long getTimeInMill() {
        return System.currentTimeMillis();
    }

    // Days are counted between local midnights; rounding absorbs a daylight-saving hour.
    private static long startOfDay(long time) {
        // Midnight is taken in the default time zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
