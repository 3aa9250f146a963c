package com.nortetia.roav.utils.file;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. A null or missing file does nothing.
     */
    public static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
