/*
 * Static helpers that format durations and clock times, parse photo timestamps and convert metres
 * to feet. The month array is loaded during class initialization, so ContextUtils must already
 * hold a context before the class is first used.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.content.Context;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.qc.app.library.utils.other.ContextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FindCarUtils {

    private static final String TAGS = "FindCarUtils";
    private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";
    private static final String TIME_PATTERN_12_HOUR = "hh:mm:ss";
    private static final String TIME_PATTERN_HH_MM = "HH:mm";
    private static final String PHOTO_TIME_PATTERN = "yy:MM:dd HH:mm:ss";

    /**
     * Read once, when the class initializes.
     */
    private static final String[] MOTHS = ContextUtils.getInstance().getContext().getResources().getStringArray(R.array.MONTH_ARRAY);

    /**
     * 转换时间
     *
     * @param timeMills 毫秒
     */
    public static String getHourMinusSecondFormat(long timeMills) {
        String formatTime = null;
        long hour;
        long minutes;
        long seconds;

        // 小时
        hour = timeMills / 3600000;
        // Example: 3723000 ms gives hour 1, remain 123000, minutes 2 and seconds 3, formatted as
        // "01:02:03"; hours are not capped at 24.
        long remain = timeMills - (hour * 3600 * 1000);
        minutes = remain / 60000;
        long finalRemain = remain - minutes * 1000 * 60;
        seconds = (finalRemain) / 1000;

        formatTime = getFormatTime(hour) + ":"
                + getFormatTime(minutes) + ":" + getFormatTime(seconds);

        return formatTime;
    }

    public static String getHHMM(long timeMill) {
        // Uses the device time zone and default locale, for example 14:05.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_PATTERN_HH_MM, Locale.getDefault());
        Date date = new Date(timeMill);
        String time = simpleDateFormat.format(date);
        return time;
    }

    /**
     * Returns null when the text does not match the two-digit-year pattern, because the parse
     * error is caught.
     */
    public static Date getPhotoDate(String timeString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PHOTO_TIME_PATTERN, Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private static String getFormatTime(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Pads single digits, so 7 becomes "07"; 10 and above are unchanged.
     */
    private static String getFormatTime(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static String getLastTime(Context context, long createTime) {

        // A zero creation time means nothing was recorded, so zero minutes is shown.
        if (createTime == 0) {
            return " 0 " + context.getString(R.string.f3_mins);
        }
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - createTime;
        StringBuilder lastTime = new StringBuilder();

        // Example: a difference of 3900000 ms gives hour 1 and minus 5, so the result is the
        // singular hour unit followed by 5 and the plural minute unit. Every part starts with a
        // space, and minutes are always added, even when zero.
        int hour = (int) (diff / (3600 * 1000));
        if (hour != 0) {
            if (hour == 1){
                lastTime.append(" 1 ")
                        .append(context.getString(R.string.f3_hour));
            }else {
                lastTime.append(" ")
                        .append(String.valueOf(hour))
                        .append(" ")
                        .append(context.getString(R.string.f3_hours));
            }

        }
        int minus = (int) (diff % (3600 * 1000) / (1000 * 60));
        if (minus == 1) {
            lastTime.append(" ")
                    .append(String.valueOf(minus))
                    .append(" ")
                    .append(context.getString(R.string.f3_min));
        } else {
            lastTime.append(" ")
                    .append(String.valueOf(minus))
                    .append(" ")
                    .append(context.getString(R.string.f3_mins));
        }

        return lastTime.toString();
    }


    public static int getFeetFromMeter(float meter){
        // Truncates toward zero: 10 metres gives 32.8 and returns 32.
        return (int)(meter * 3.28f);
    }

}
