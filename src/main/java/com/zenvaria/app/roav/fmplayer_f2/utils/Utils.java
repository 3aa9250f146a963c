package com.zenvaria.app.roav.fmplayer_f2.utils;

import java.util.Locale;

public class Utils {

    /** A duration in milliseconds as minutes and seconds, e.g. 90500 → "01:30". */
    public static String showTime(int millis) {
        // Negative input counts as 0, and leftover milliseconds are dropped. Minutes are not
        // capped, so 3600000 gives "60:00".
        int totalSeconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
