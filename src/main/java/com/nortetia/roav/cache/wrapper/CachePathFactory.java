package com.nortetia.roav.cache.wrapper;

import android.os.Environment;

import com.nortetia.roav.cache.path.IPathGetter;

/** Chooses the root folder for a CacheHandler path type. */
public abstract class CachePathFactory {

    /**
     * Maps a CacheHandler path type to the getter of its root folder.
     */
    public abstract IPathGetter get(int type);

    /** True when external storage is mounted and writable. */
    protected boolean checkSDcard() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports a different state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
