package com.nortetia.roav.bluetooth.util;

import android.text.format.DateFormat;

import com.nortetia.roav.log.VLog;

import java.io.File;

/**
 * Singleton Log for Bluetooth
 */
public final class BTLog {

    /**
     * VLog TAG
     */
    public static final String TAG = "BTLog";

    /**
     * VLog instance
     */
    private static VLog sLog;

    /**
     * Init the Log
     *
     * @param enable  is enable VLog log
     * @param logRoot the log will be logged at the log root folder
     */
    public static void setDebug(boolean enable, File logRoot) {
        // Console logging is on by default in this overload.
        setDebug(enable, logRoot, true);
    }

    /**
     * Init the Log
     *
     * @param enable          is enable VLog log
     * @param logRoot         the log will be logged at the log root folder
     * @param consoleLogEnable true to log console info
     */
    public static void setDebug(boolean enable,  File logRoot, boolean consoleLogEnable) {
        // A null logRoot gives a null log file; any file-logging behaviour then depends on VLog.
        File logFile = getFileName(logRoot);
        sLog = VLog.get(new VLog.Builder()
                .tag("BTLog").enable(enable)
                .consoleConfig(new VLog.ConsoleConfig(consoleLogEnable))
                .fileConfig(new VLog.FileConfig(logFile))
                .build());
    }

    /**
     * Builds logRoot/yyyy-MM-dd/HH:mm:ss.log, for example logRoot/2020-01-05/14:03:09.log, so each
     * setDebug call starts a new file and same-day files share a folder.
     */
    private static File getFileName(File logRoot) {
        if (logRoot == null) {
            return null;
        }
        final long now = System.currentTimeMillis();
        final CharSequence dateFormat = DateFormat.format("yyyy-MM-dd", now); // folder name
        final CharSequence timeFormat = DateFormat.format("HH:mm:ss", now); // filename of the log
        File dateFile = new File(logRoot, String.valueOf(dateFormat));
        if (!dateFile.exists()) {
            // The mkdirs result is ignored; if creating the folder fails, the returned file cannot
            // be opened.
            dateFile.mkdirs();
        }
        return new File(dateFile, String.valueOf(timeFormat) + ".log");
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        // All log calls are silently dropped until setDebug has run.
        if (sLog != null) {
            sLog.v(tag, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (sLog != null) {
            sLog.i(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sLog != null) {
            sLog.e(tag, msg);
        }
    }

    public static void wtf(Throwable e) {
        if (sLog != null) {
            sLog.wtf(e);
        }
    }
}
