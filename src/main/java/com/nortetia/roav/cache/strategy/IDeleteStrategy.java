package com.nortetia.roav.cache.strategy;

import java.io.File;

/** Decides how a cache path is removed. */
public interface IDeleteStrategy {

    /** Deletes the file (or a folder with everything in it). */
    IDeleteStrategy STRATEGY_DELETE_DEFAULT = IDeleteStrategy::deleteRecursively;

    boolean delete(File file);

    static boolean deleteRecursively(File file) {
        // Nothing to delete counts as success.
        if (file == null || !file.exists()) return true;
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because a folder is removed only when empty; their results are
            // ignored, and a leftover child makes the final delete return false.
            for (File child : children) deleteRecursively(child);
        }
        return file.delete();
    }
}
