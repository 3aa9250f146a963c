package com.dortevex.base.infra.log;

import android.os.Environment;

import java.io.File;

/**
 * File helpers for the log files.
 */
public class LogFileUtil {

    /**
     * True when the shared external storage is mounted read-write.
     */
    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Makes the folder and its parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false when the folder already
        // exists. A plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }
}
