package com.nortetia.roav.cache.path;

import android.content.Context;

import java.io.File;

/** The app's folder on external storage. */
public class SdCardPathGetter implements IPathGetter {
    @Override
    public File rootFile(Context context) {
        // null selects the app's top external files folder; the cache subfolder is not created
        // here.
        return new File(context.getExternalFilesDir(null), "cache");
    }
}
