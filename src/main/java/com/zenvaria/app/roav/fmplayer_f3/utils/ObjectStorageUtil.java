package com.zenvaria.app.roav.fmplayer_f3.utils;

import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.cache.Cache;
import com.nortetia.roav.cache.CacheHandler;

import java.lang.reflect.Type;

/**
 * 序列化工具类
 */
public class ObjectStorageUtil {

    /**
     * Default root folder used by the overloads that take only a dir.
     */
    public static final String root_dir = "CONNECTIONF3/";
    /**
     * 读取 序列化对象
     *
     * @param dir
     * @param <T>
     * @return
     */
    public static <T> T readObject(String dir, Type type) {
        return readObject(root_dir, dir, type);
    }

    /**
     * 读取 序列化对象
     *
     * @param root
     * @param dir
     * @param <T>
     * @return
     */
    public static <T> T readObject(String root, String dir, Type type) {
        return getCacheHandler(root, dir).readObject(type);
    }

    /**
     * 序列化对象
     *
     * @param dir
     * @param object
     * @param <T>
     */
    public static <T> void writeObject(String dir, T object) {
        writeObject(root_dir, dir, object);
    }

    /**
     * 序列化 对象
     *
     * @param root
     * @param dir
     * @param object
     * @param <T>
     */
    public static <T> void writeObject(String root, String dir, T object) {
        // A null object is ignored, so writing null leaves any stored data in place; use clear to
        // remove it.
        if (object == null) {
            return;
        }

        getCacheHandler(root, dir).writeObject(object);
    }

    /**
     * 清除 缓存数据
     *
     * @param dir
     */
    public static void clear(String dir) {
        getCacheHandler(root_dir, dir).delete();
    }

    /**
     * 清除 缓存数据
     *
     * @param root
     * @param dir
     */
    public static void clear(String root, String dir) {
        getCacheHandler(root, dir).delete();
    }

    /**
     * Every call builds a new handler on the inner storage of the context taken from ContextUtils,
     * so that context must be set before any read, write or clear.
     */
    private static CacheHandler getCacheHandler(String root, String dir) {
        return Cache.with(ContextUtils.getInstance().getContext()).load().useInner().path(root, dir);
    }
}
