package com.nortetia.roav.cache.path;

import android.content.Context;

import java.io.File;

/** Root folder the cache lives in. */
public interface IPathGetter {
    /**
     * Only the folder's path; the folder may not exist yet.
     */
    File rootFile(Context context);
}
