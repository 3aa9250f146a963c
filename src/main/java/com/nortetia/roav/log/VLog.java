package com.nortetia.roav.log;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Log that writes each line to the outputs chosen in its Builder: the console (android Log) and/or
 * a file. A disabled VLog drops everything.
 */
public final class VLog {

    private final String mTag;
    private final List<ILog> mOutputs = new ArrayList<>();

    private VLog(Builder builder) {
        mTag = builder.tag;
        // Disabled: no outputs, so every call loops over an empty list.
        if (!builder.enable) {
            return;
        }
        // Console output needs a config that is enabled.
        if (builder.consoleConfig != null && builder.consoleConfig.enable) {
            mOutputs.add(new ConsoleLog());
        }
        // File output needs only a non-null file; there is no separate enable flag.
        if (builder.fileConfig != null && builder.fileConfig.logFile != null) {
            mOutputs.add(new FileLog(builder.fileConfig.logFile));
        }
    }

    public static VLog get(Builder builder) {
        // A new VLog per call; its outputs are fixed here, so later Builder changes do not affect
        // it.
        return new VLog(builder);
    }

    public void v(String tag, String msg) {
        for (ILog log : mOutputs) {
            log.v(tag, msg);
        }
    }

    public void i(String tag, String msg) {
        for (ILog log : mOutputs) {
            log.i(tag, msg);
        }
    }

    public void e(String tag, String msg) {
        for (ILog log : mOutputs) {
            log.e(tag, msg);
        }
    }

    /**
     * Logged under the tag given to the Builder.
     */
    public void wtf(Throwable tr) {
        for (ILog log : mOutputs) {
            log.wtf(mTag, tr);
        }
    }

    public static final class Builder {
        /**
         * Also the tag wtf logs under.
         */
        private String tag = "VLog";
        private boolean enable = true;
        private ConsoleConfig consoleConfig;
        private FileConfig fileConfig;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder enable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public Builder consoleConfig(ConsoleConfig config) {
            this.consoleConfig = config;
            return this;
        }

        public Builder fileConfig(FileConfig config) {
            this.fileConfig = config;
            return this;
        }

        /**
         * Returns the same Builder; the VLog itself is made by get.
         */
        public Builder build() {
            return this;
        }
    }

    public static final class ConsoleConfig {
        final boolean enable;

        public ConsoleConfig(boolean enable) {
            this.enable = enable;
        }
    }

    /**
     * Lines are appended to logFile; a null file means no file output.
     */
    public static final class FileConfig {
        final File logFile;

        public FileConfig(File logFile) {
            this.logFile = logFile;
        }
    }

    /**
     * Settings of the log checker (DetectLog). A flag of 0 turns on both checks for that level;
     * bit 1 the CJK character check, bit 2 the frequency check.
     */
    public static final class DetectConfig {
        int detectFlagV;
        int detectFlagD;
        int detectFlagI;
        int detectFlagW;
        int detectFlagE;
        int detectFlagWtf;
        Context context;
        DetectFrequencyParams detectFrequencyParams;

        /**
         * A warning is raised when more than frequencyTimes calls come within
         * frequencyTimeInterval milliseconds.
         */
        public static final class DetectFrequencyParams {
            int frequencyTimes = 5;
            /**
             * With these defaults a sixth call within one second raises the warning.
             */
            long frequencyTimeInterval = 1000;
        }
    }

    private static final class ConsoleLog implements ILog {
        @Override
        public void v(String tag, String msg) {
            Log.v(tag, msg);
        }

        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void wtf(String tag, Throwable tr) {
            Log.wtf(tag, tr);
        }

        @Override
        public void close() {
        }
    }

    /**
     * One line per call: time, level, tag and message; a throwable adds its stack trace.
     */
    private static final class FileLog implements ILog {
        private final File mFile;

        FileLog(File file) {
            mFile = file;
        }

        /**
         * synchronized so lines from several threads do not interleave in this file; the file is
         * opened and closed for each line.
         */
        private synchronized void write(String level, String tag, String msg, Throwable tr) {
            // true appends, so earlier lines are kept.
            try (PrintWriter out = new PrintWriter(new FileWriter(mFile, true))) {
                out.println(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())
                        + " " + level + "/" + tag + ": " + msg);
                if (tr != null) {
                    tr.printStackTrace(out);
                }
            } catch (IOException e) {
                // A write failure goes only to the console; IOException never reaches the caller.
                Log.w("VLog", "cannot write " + mFile + ": " + e.getMessage());
            }
        }

        @Override
        public void v(String tag, String msg) {
            write("V", tag, msg, null);
        }

        @Override
        public void d(String tag, String msg) {
            write("D", tag, msg, null);
        }

        @Override
        public void i(String tag, String msg) {
            write("I", tag, msg, null);
        }

        @Override
        public void w(String tag, String msg) {
            write("W", tag, msg, null);
        }

        @Override
        public void e(String tag, String msg) {
            write("E", tag, msg, null);
        }

        @Override
        public void wtf(String tag, Throwable tr) {
            // A is the assert level's letter; a null message is written as null.
            write("A", tag, tr == null ? "" : String.valueOf(tr.getMessage()), tr);
        }

        @Override
        public void close() {
        }
    }
}
