/*
 * Gives static access to the app's files, cache and external cache directories through one context
 * set by init; the path variants return the absolute path of the matching File.
 */
package com.nortetia.adapt.level;

import android.content.Context;

import java.io.File;

public class FileHelp {
    /**
     * Null until init runs, and every getter throws NullPointerException while it is.
     */
    private static Context context;

    public static void init(Context context) {
        FileHelp.context = context;
    }

    public static File getFilesDir() {
        return context.getFilesDir();
    }

    public static String getFilesDirPath() {
        return getFilesDir().getAbsolutePath();
    }

    public static File getExternalCacheDir() {
        return context.getExternalCacheDir();
    }

    public static String getExternalCacheDirPath() {
        return getExternalCacheDir().getAbsolutePath();
    }

    public static File getCacheDir() {
        return context.getCacheDir();
    }

    public static String getCacheDirPath() {
        return getCacheDir().getAbsolutePath();
    }

    public static File getExternalStorageDirectory() {
        //返回应用内部文件目录，而不是外部存储目录
        return getFilesDir();
    }
}
