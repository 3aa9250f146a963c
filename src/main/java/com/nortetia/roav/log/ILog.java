package com.nortetia.roav.log;

import java.io.Closeable;

/**
 * One log output (console, file, checker). Each level takes a tag and a message; wtf takes the
 * throwable itself.
 */
interface ILog extends Closeable {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    /**
     * Takes the throwable, not a message; each output derives the text from it.
     */
    void wtf(String tag, Throwable tr);
}
