/*
 * Static helpers that format times, durations and distances for the car-finder screens. They turn
 * millisecond counts into padded clock strings or hour-and-minute text built from string
 * resources, format dates according to the device's 12/24-hour setting, parse photo timestamps,
 * and convert metres to feet. Month names are loaded from resources when the class first loads, so
 * the shared application context must be available by then.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.qc.app.common.event.AppLogs;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.spectrum.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FindCarUtils {
    private static final String TAGS = "FindCarUtils";
    private static final String TIME_PATTERN_HH_MM = "HH:mm";
    private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";
    /**
     * Read once at class load and indexed by the 0-based month from Date.getMonth, so month 0
     * reads the first entry.
     */
    private static final String[] MOTHS = ContextUtils.getInstance().getContext().getResources().getStringArray(R.array.MONTH_ARRAY);
    private static final String PHOTO_TIME_PATTERN = "yy:MM:dd HH:mm:ss";
    private static final String TIME_PATTERN_12_HOUR = "hh:mm:ss";

    /**
     * 获取时分秒的格式
     *
     * @param ms
     * @return
     */
    public static String getHourMinusSecondFormat(long ms) {

        // Splits ms into hours, minutes and seconds; e.g. 3725000 ms gives 1 h, 2 min, 5 s and
        // returns 01:02:05. Hours are not capped, so 100 h or more gives three digits.
        long hour = ms / (1000 * 60 * 60);
        long min = (ms - hour * 1000 * 60 * 60) / (1000 * 60);
        long second = (ms - hour * 1000 * 60 * 60 - min * 1000 * 60) / 1000;

        StringBuilder timeFormat = new StringBuilder();
        timeFormat.append(getFormatTime(hour))
                .append(":");
        timeFormat.append(getFormatTime(min))
                .append(":")
                .append(getFormatTime(second));
        return timeFormat.toString();
    }

    /**
     * 获取时分的格式
     *
     * @param time
     * @return
     */
    public static String getHHMM(long time) {
        // Uses the default locale and SimpleDateFormat's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN_HH_MM, Locale.getDefault());
        Date tempDate = new Date(time);
        return sdf.format(tempDate);
    }


    public static Date getPhotoDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat(PHOTO_TIME_PATTERN, Locale.getDefault());
        try {
            // Text that does not match yy:MM:dd HH:mm:ss yields null after the stack trace is
            // printed.
            return sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 拍照时候的时间格式
    public static String getFormatTimeMMSSHHMMYY(Context context, Date d) {
        if (d == null) return null;
        int month = d.getMonth();
        int year = d.getYear() + 1900;
        int date1 = d.getDate();
        AppLogs.d(TAGS, "date" + d);
        AppLogs.d(TAGS, "month:" + month + "year:" + year + "day:" + date1);
        // Reads the system 12/24-hour setting; only the value 12 selects 12-hour output, and any
        // other value or null gives 24-hour output.
        String strTimeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        AppLogs.d(TAGS, "getFormatTimeMMSSHHMMYY +strTimeFormat" + strTimeFormat);
        SimpleDateFormat timeDate = null;
        String time;
        if (TextUtils.equals("12", strTimeFormat)) {
            // 12 小时的格式
            timeDate = new SimpleDateFormat(TIME_PATTERN_12_HOUR, Locale.getDefault());
            AppLogs.d(TAGS, "hours:" + d.getHours());
            // The am/pm suffix comes from string resources and is chosen by whether the hour of
            // day is below 12, not by the formatter.
            String f = d.getHours() < 12 ? context.getString(R.string.am) : context.getString(R.string.pm);
            time = timeDate.format(d) + " " + f;
        } else {
            timeDate = new SimpleDateFormat(DEFAULT_TIME_PATTERN, Locale.getDefault());
            time = timeDate.format(d);
        }
        // The result is the time, month name, day of month and four-digit year, separated by
        // spaces.
        return time + " " + MOTHS[month] + " " + date1 + " " + year;
    }

    private static String getFormatTime(int time) {
        // Pads single digits to two, e.g. 7 gives 07 and 12 stays 12.
        if (time < 10) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }

    private static String getFormatTime(long time) {
        if (time < 10) {
            return "0" + time;
        }else {
            return String.valueOf(time);
        }
    }

    public static String getLastTime(Context context, long starts) {
        // A start of 0 means no period was recorded, and it always shows zero minutes.
        if (starts == 0) return " 0 " + context.getString(R.string.mins);
        long ms = System.currentTimeMillis() - starts;
        StringBuilder sb = new StringBuilder();
        // 根据解析时间的时间得到相应的时分
        int h = (int) (ms / 1000 / 60 / 60);
        if (h != 0) { // 为0则不添加
            if (h == 1) {
                sb.append(" 1 ").append(context.getString(R.string.hour));
            } else {
                sb.append(" ").append(String.valueOf(h)).append(" ").append(context.getString(R.string.hours));
            }
        }

        int m = (int) ((ms % (60 * 60 * 1000)) / 60 / 1000);

        // Minutes are always appended, with the singular word used only for exactly 1.
        if (m == 1) {
            sb.append(" ").append(String.valueOf(m)).append(" ").append(context.getString(R.string.min));
        } else {
            sb.append(" ").append(String.valueOf(m)).append(" ").append(context.getString(R.string.mins));
        }
        return sb.toString();
    }

    // 将米转换为英尺
    public static int getFeetFromMeter(float meter) {
        // Multiplies by 3.28 and truncates, e.g. 10 m gives 32.8 and returns 32.
        return (int) (meter * 3.28f);
    }
}
