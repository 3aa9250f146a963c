package com.nortetia.roav.cache.path;

import android.content.Context;

import java.io.File;

/** The app's private files folder (kept until the app is uninstalled). */
public class InnerPathGetter implements IPathGetter {
    @Override
    public File rootFile(Context context) {
        // Builds the path only; the cache subfolder is not created here.
        return new File(context.getFilesDir(), "cache");
    }
}
