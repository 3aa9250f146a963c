package com.nortetia.roav.base.util;

import com.dortevex.base.infra.log.LogFileUtil;

import java.io.File;

/**
 * Storage and file helpers. The first two pass straight through to LogFileUtil.
 */
public class FileUtil {

    public static boolean hasExternalStorage() {
        return LogFileUtil.hasExternalStorage();
    }

    public static boolean createDir(String path) {
        return LogFileUtil.createDir(path);
    }

    /**
     * Deletes one file; true when it is gone afterwards.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A missing file counts as deleted. A directory that still has content fails.
        return !file.exists() || file.delete();
    }
}
