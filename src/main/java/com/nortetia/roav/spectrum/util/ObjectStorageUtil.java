/*
 * Stores and reads objects in the app's inner cache, keyed by a sub-folder and an owner name. Each
 * call builds a fresh CacheHandler for that path. Overloads without a sub-folder use
 * "CONNECTIONF1/", so read, write and clear with the same owner reach the same entry.
 */
package com.nortetia.roav.spectrum.util;

import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.cache.Cache;
import com.nortetia.roav.cache.CacheHandler;

import java.lang.reflect.Type;

public class ObjectStorageUtil {
    public static <T> T readObject(String owner, Type type) {
        return readObject("CONNECTIONF1/", owner, type);
    }

    public static <T> T readObject(String subFolder, String owner, Type type) {
        return getCacheHandler(subFolder, owner).readObject(type);
    }

    public static <T> void writeObject(String owner, T object) {
        writeObject("CONNECTIONF1/", owner, object);
    }

    public static <T> void writeObject(String subFolder, String owner, T object) {
        // A null write is ignored, so any value already stored for this owner is kept rather than
        // erased.
        if (object == null) {
            return;
        }
        getCacheHandler(subFolder, owner).writeObject(object);
    }

    public static void clear(String owner) {
        getCacheHandler("CONNECTIONF1/", owner).delete();
    }

    public static void clear(String subFolder, String owner) {
        getCacheHandler(subFolder, owner).delete();
    }

    /**
     * No handler is cached; the application context is looked up again on every call.
     */
    private static CacheHandler getCacheHandler(String subFolder, String owner) {
        return Cache.with(ContextUtils.getInstance().getContext()).load().useInner().path(subFolder, owner);
    }
}
