package com.nortetia.roav.cache;

import android.content.Context;

/**
 * Entry point of the file cache: {@code Cache.with(context).load()} gives a CacheHandler that
 * stores values as JSON files, written synchronously, without a memory layer.
 */
public class Cache {

    private final Context context;

    private Cache(Context context) {
        this.context = context;
    }

    public static Cache with(Context context) {
        // A new Cache on each call; nothing is kept between calls.
        return new Cache(context);
    }

    public CacheHandler load() {
        // Each call builds a new handler with the same fixed settings.
        return new CacheHandler(context, false, false, CacheHandler.Format.OBJ_JSON);
    }
}
