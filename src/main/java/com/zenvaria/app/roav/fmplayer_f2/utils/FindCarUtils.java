/*
 * Static helpers for the car-finder screens: they format millisecond durations and times, parse
 * photo timestamps, build "N hours M mins" text and convert metres to feet.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.content.Context;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.qc.app.library.utils.other.ContextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FindCarUtils {
    private static final String PHOTO_TIME_PATTERN = "yy:MM:dd HH:mm:ss";
    private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";
    private static final String TIME_PATTERN_HH_MM = "HH:mm";
    private static final String TIME_PATTERN_12_HOUR = "hh:mm:ss";
    /**
     * Read once when the class is initialised, so ContextUtils must already hold a context before
     * any method here is first used.
     */
    private static final String[] MOTHS = ContextUtils.getInstance().getContext().getResources().getStringArray(R.array.MONTH_ARRAY);
    private static final String TAGS = "FindCarUtils";
    /**
     * Splits a duration in milliseconds into zero-padded hours, minutes and seconds: 3725000 gives
     * h=1, m=2 and s=5, which is "01:02:05". Hours of 100 or more print in full.
     */
    public static String getHourMinusSecondFormat(long time) {
        long h = time / (60 * 60 * 1000);
        long m = (time - h * 60 * 60 * 1000) / (60 * 1000);
        long s = (time - h * 60 * 60 * 1000 - m * 60 * 1000) / 1000;
        return getFormatTime(h) + ":" + getFormatTime(m) + ":" + getFormatTime(s);
    }


    /**
     * 24-hour time in Locale.US and the device time zone; the parking notice uses it.
     */
    public static String getHHMM(long paramLong) {
        return new SimpleDateFormat(TIME_PATTERN_HH_MM,Locale.US).format(new Date(paramLong));
    }

    /**
     * Expects text such as "24:03:15 08:30:00" in the order yy:MM:dd; it returns null when parsing
     * fails.
     */
    public static Date getPhotoDate(String string) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PHOTO_TIME_PATTERN, Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private static String getFormatTime(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    private static String getFormatTime(long number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }



    /**
     * Time since startTime as text with a leading space. Hours are omitted when 0 and minutes
     * always appear, so 3660000 ms gives " 1 hour 1 min", using the singular strings for 1. A
     * startTime of 0 gives " 0 mins".
     */
    public static String getLastTime(Context context,long startTime) {
        if (startTime==0){
            return  " 0 "+ context.getString(R.string.f2_mins);
        }
        long time= System.currentTimeMillis()-startTime;
        StringBuilder sb = new StringBuilder();
        int hour = (int) (time / (1000 * 60 * 60));
        if (hour != 0) {
            if (hour == 1) {
                sb.append(" 1 ");
                sb.append(context.getString(R.string.f2_hour));
            } else {
                sb.append(" ");
                sb.append(String.valueOf(hour));
                sb.append(" ");
                sb.append(context.getString(R.string.f2_hours));
            }
        }
        // Minutes are taken from what remains after whole hours, so 7500000 ms gives 2 hours and 5
        // minutes.
        int minute = (int) (time % (1000 * 60 * 60) / (1000 * 60));
        if (minute == 1) {
            sb.append(" ");
            sb.append(String.valueOf(minute));
            sb.append(" ");
            sb.append(context.getString(R.string.f2_min));
        } else {
            sb.append(" ");
            sb.append(String.valueOf(minute));
            sb.append(" ");
            sb.append(context.getString(R.string.f2_mins));
        }
        return sb.toString();

    }
    /**
     * Multiplies by 3.28 and truncates, so 10 m gives 32.8 and returns 32.
     */
    public static int getFeetFromMeter(float distance) {
        return (int) (3.28f * distance);
    }
}
