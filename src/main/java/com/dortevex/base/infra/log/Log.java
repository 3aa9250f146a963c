/*
 * Exposes logging as static methods that forward each call unchanged to one LogImpl, created when
 * the class is first loaded. It also holds the defaults that LogConfig.Builder copies into each
 * new configuration. Whether a call reaches the platform log directly or goes through XLog is
 * decided inside LogImpl, based on whether init has run.
 */
package com.dortevex.base.infra.log;

public final class Log {
    /**
     * Assigned once in the static block and shared by every caller, so all logging state,
     * including the init flag, lives in this one object.
     */
    private static final ILog mInstance;
    public static final int DEFAULT_LOG_LEVEL = 3;
    public static final String DEFAULT_LOG_TAG = "Roav";
    public static final String DEFAULT_LOG_PATH = "/sdcard/log";
    public static final String DEFAULT_LOG_NAME = "RoavLog.txt";
    /**
     * 4194304 is 4 × 1024 × 1024; LogImpl also falls back to it when a configured size is below 1.
     */
    public static final long DEFAULT_LOG_SIZE = 4194304;
    /**
     * Not final, so it can be reassigned; a Builder reads it in its constructor, so a change
     * affects only Builders created afterwards.
     */
    public static LogConfig.StoragePolicy DEFAULT_LOG_POLICY;

    static {
        mInstance = new LogImpl();
        DEFAULT_LOG_POLICY = LogConfig.StoragePolicy.ChangelessFile;
    }

    /**
     * Only the first call configures logging; LogImpl ignores any later call.
     */
    public static void init(LogConfig cfg) {
        mInstance.init(cfg);
    }

    public static void v(String tag, String msg) {
        mInstance.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        mInstance.v(tag, msg, tr);
    }

    public static void v(String tag, String format, Object... args) {
        mInstance.v(tag, format, args);
    }

    public static void d(String tag, String msg) {
        mInstance.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        mInstance.d(tag, msg, tr);
    }

    public static void d(String tag, String format, Object... args) {
        mInstance.d(tag, format, args);
    }

    public static void i(String tag, String msg) {
        mInstance.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        mInstance.i(tag, msg, tr);
    }

    public static void i(String tag, String format, Object... args) {
        mInstance.i(tag, format, args);
    }

    public static void w(String tag, String msg) {
        mInstance.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        mInstance.w(tag, msg, tr);
    }

    public static void w(String tag, String format, Object... args) {
        mInstance.w(tag, format, args);
    }

    public static void e(String tag, String msg) {
        mInstance.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        mInstance.e(tag, msg, tr);
    }

    public static void e(String tag, String format, Object... args) {
        mInstance.e(tag, format, args);
    }
}
