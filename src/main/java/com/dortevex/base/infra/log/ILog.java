/*
 * Declares the logging contract: init with a LogConfig, then five levels, each taking a caller tag
 * with a plain message, a message plus Throwable, or a format plus varargs.
 */
package com.dortevex.base.infra.log;

public interface ILog {
    void init(LogConfig cfg);

    void v(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    /**
     * Two strings pick the plain overload and a Throwable third argument picks the tr one, because
     * Java matches varargs methods last.
     */
    void v(String tag, String format, Object... args);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void d(String tag, String format, Object... args);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void i(String tag, String format, Object... args);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);

    void w(String tag, String format, Object... args);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void e(String tag, String format, Object... args);
}
