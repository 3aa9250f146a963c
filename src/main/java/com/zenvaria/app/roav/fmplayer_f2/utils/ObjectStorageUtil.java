/*
 * Reads, writes and deletes cached objects in the cache library's inner storage, addressed by a
 * directory and a file name. The overloads that take only a file name use the CONNECTIONF2/
 * directory. Every call builds a fresh cache handler from the application context.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.cache.Cache;
import com.nortetia.roav.cache.CacheHandler;

import java.lang.reflect.Type;

public class ObjectStorageUtil {

    public static <T> T readObject(String fileName, Type type){
        return readObject("CONNECTIONF2/",fileName, type);
    }

    public static <T> T readObject(String filePath, String fileName, Type type){
        return getCacheHandler(filePath,fileName).readObject(type);
    }

    public static <T> void writeObject(String fileName, T value){
        writeObject("CONNECTIONF2/",fileName, value);
    }

    public static <T> void writeObject(String directoryName, String fileName, T value){
        // A null value returns without touching storage, so writing null never clears an existing
        // file; clear does that.
        if (value == null){
            return;
        }
        getCacheHandler(directoryName,fileName).writeObject(value);
    }

    public static void clear(String fileName){
        getCacheHandler("CONNECTIONF2/",fileName).delete();
    }

    public static void clear(String directoryName, String fileName){
        getCacheHandler(directoryName,fileName).delete();
    }

    private static CacheHandler getCacheHandler(String directoryName, String fileName) {
        // No Context parameter is needed because the context comes from the ContextUtils
        // singleton.
        return Cache.with(ContextUtils.getInstance().getContext()).load().useInner().path(directoryName, fileName);
    }

}
