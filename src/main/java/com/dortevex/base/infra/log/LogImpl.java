/*
 * Implements ILog in two modes, switched by a one-way flag. Before init, each call writes straight
 * to android.util.Log under the caller's tag. After init, each call goes to XLog, which prints
 * through android.util.Log and also to a file when storage allows. On that path the caller's tag
 * is folded into the message text, because XLog holds the single common tag from the config. init
 * is synchronized and does its setup at most once, while the logging methods read the volatile
 * flag without locking.
 */
package com.dortevex.base.infra.log;

import android.text.TextUtils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.elvishew.xlog.printer.file.naming.LevelFileNameGenerator;

class LogImpl implements ILog {
    /**
     * Set to true at the start of the first init and never cleared; volatile so that logging
     * threads see the change without taking the init lock.
     */
    private volatile boolean isInited;

    /**
     * Builds the file printer, or returns null when there is no external storage, storagePath is
     * null or empty, or the directory cannot be created; each null case is reported through
     * android.util.Log under commonTag.
     */
    private FilePrinter makeFilePrinter(LogConfig cfg) {
        if (false == LogFileUtil.hasExternalStorage() || true == TextUtils.isEmpty(cfg.storagePath)) {
            android.util.Log.e(cfg.commonTag, "make log file printer failed!, externalStorage="
                    + LogFileUtil.hasExternalStorage() + ", storagePath=" + cfg.storagePath);
            return null;
        }

        if (false == LogFileUtil.createDir(cfg.storagePath)) {
            android.util.Log.e(cfg.commonTag, "make log file printer failed! unable to create dir:" + cfg.storagePath);
            return null;
        }

        FilePrinter.Builder builder = new FilePrinter.Builder(cfg.storagePath);
        // storagePolicy must not be null, since switching on a null enum reference throws
        // NullPointerException.
        switch (cfg.storagePolicy) {
            case ChangelessFile: {
                // With an empty name the error is logged and no generator is set on the builder,
                // but the printer is still built below.
                if (true == TextUtils.isEmpty(cfg.storageName)) {
                    android.util.Log.e(cfg.commonTag, "no file name is set, storageName=" + cfg.storageName);
                    break;
                }
                builder.fileNameGenerator(new ChangelessFileNameGenerator(cfg.storageName));
                break;
            }
            case DateFile: {
                builder.fileNameGenerator(new DateFileNameGenerator());
                break;
            }
            case LevelFile: {
                builder.fileNameGenerator(new LevelFileNameGenerator());
                break;
            }
            default:
                break;
        }

        // A size below 1 falls back to the default: storageSize 0 gives 4194304, while 1048576 is
        // kept as given.
        builder.logFlattener(new ClassicFlattener())
                .backupStrategy(new FileSizeBackupStrategy(cfg.storageSize < 1 ? Log.DEFAULT_LOG_SIZE : cfg.storageSize));
        return builder.build();
    }

    /**
     * Only the first call configures XLog; later calls return at once, and their config is ignored
     * even if it differs.
     */
    @Override
    public synchronized void init(LogConfig cfg) {
        if (isInited == true) return;
        // The flag is raised before the setup below, so a second caller waiting on the lock
        // returns without configuring anything.
        isInited = true;

        LogConfiguration logCfg = new LogConfiguration.Builder()
                .logLevel(cfg.level)        // 指定日志级别，低于该级别的日志将不会被打印
                .tag(cfg.commonTag)
                .build();

        AndroidPrinter androidPrinter = new AndroidPrinter();         // 通过 android.util.Log 打印日志的打印器
        // Null when makeFilePrinter could not build a printer.
        FilePrinter filePrinter = makeFilePrinter(cfg);
        android.util.Log.i(cfg.commonTag, "init log config=" + cfg + ", filePrinter=" + filePrinter);
        // Without a file printer, logs reach only the AndroidPrinter.
        if (null == filePrinter) {
            XLog.init(logCfg, new Printer[]{androidPrinter});
        } else {
            XLog.init(logCfg, new Printer[]{androidPrinter, filePrinter});
        }
    }

    /**
     * Before init the message goes to android.util.Log under the caller's tag; after init, tag and
     * message are joined with a space, so tag "BT" and msg "link up" become "BT link up" under the
     * common tag.
     */
    @Override
    public void v(String tag, String msg) {
        if (isInited == false) {
            android.util.Log.v(tag, msg);
            return;
        }

        XLog.v(tag + " " + msg);
    }

    /**
     * tr is passed on in both modes, so the stack trace reaches whichever output is active.
     */
    @Override
    public void v(String tag, String msg, Throwable tr) {
        if (isInited == false) {
            android.util.Log.v(tag, msg, tr);
            return;
        }

        XLog.v(tag + " " + msg, tr);
    }

    /**
     * Before init, String.format builds the text here; after init, the tag is prefixed to the
     * format string itself, so it becomes part of the pattern, and args are handed to XLog to fill
     * in.
     */
    @Override
    public void v(String tag, String format, Object... args) {
        if (isInited == false) {
            android.util.Log.v(tag, String.format(format, args));
            return;
        }

        XLog.v(tag + " " + format, args);
    }

    /**
     * Same routing as the v methods, through the d methods of android.util.Log and XLog.
     */
    @Override
    public void d(String tag, String msg) {
        if (isInited == false) {
            android.util.Log.d(tag, msg);
            return;
        }

        XLog.d(tag + " " + msg);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        if (isInited == false) {
            android.util.Log.d(tag, msg, tr);
            return;
        }

        XLog.d(tag + " " + msg, tr);
    }

    @Override
    public void d(String tag, String format, Object... args) {
        if (isInited == false) {
            android.util.Log.d(tag, String.format(format, args));
            return;
        }

        XLog.d(tag + " " + format, args);
    }

    /**
     * Same routing as the v methods, through the i methods of android.util.Log and XLog.
     */
    @Override
    public void i(String tag, String msg) {
        if (isInited == false) {
            android.util.Log.i(tag, msg);
            return;
        }

        XLog.i(tag + " " + msg);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        if (isInited == false) {
            android.util.Log.i(tag, msg, tr);
            return;
        }

        XLog.i(tag + " " + msg, tr);
    }

    @Override
    public void i(String tag, String format, Object... args) {
        if (isInited == false) {
            android.util.Log.i(tag, String.format(format, args));
            return;
        }

        XLog.i(tag + " " + format, args);
    }

    /**
     * Same routing as the v methods, through the w methods of android.util.Log and XLog.
     */
    @Override
    public void w(String tag, String msg) {
        if (isInited == false) {
            android.util.Log.w(tag, msg);
            return;
        }

        XLog.w(tag + " " + msg);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        if (isInited == false) {
            android.util.Log.w(tag, msg, tr);
            return;
        }

        XLog.w(tag + " " + msg, tr);
    }

    @Override
    public void w(String tag, String format, Object... args) {
        if (isInited == false) {
            android.util.Log.w(tag, String.format(format, args));
            return;
        }

        XLog.w(tag + " " + format, args);
    }

    /**
     * Same routing as the v methods, through the e methods of android.util.Log and XLog.
     */
    @Override
    public void e(String tag, String msg) {
        if (isInited == false) {
            android.util.Log.e(tag, msg);
            return;
        }

        XLog.e(tag + " " + msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        if (isInited == false) {
            android.util.Log.e(tag, msg, tr);
            return;
        }

        XLog.e(tag + " " + msg, tr);
    }

    @Override
    public void e(String tag, String format, Object... args) {
        if (isInited == false) {
            android.util.Log.e(tag, String.format(format, args));
            return;
        }

        XLog.e(tag + " " + format, args);
    }
}
