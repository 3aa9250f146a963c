package com.nortetia.roav.cache;

import android.content.Context;

import com.nortetia.roav.cache.op.IDeleter;
import com.nortetia.roav.cache.op.IReader;
import com.nortetia.roav.cache.op.IWriter;
import com.nortetia.roav.cache.op.async.AsyncReader;
import com.nortetia.roav.cache.op.async.AsyncWriter;
import com.nortetia.roav.cache.op.memory.MemoryDeleter;
import com.nortetia.roav.cache.op.memory.MemoryReader;
import com.nortetia.roav.cache.op.memory.MemoryWriter;
import com.nortetia.roav.cache.op.process.BaseCache;
import com.nortetia.roav.cache.op.process.JsonCache;
import com.nortetia.roav.cache.op.process.ObjectCache;
import com.nortetia.roav.cache.op.process.TimeoutReader;
import com.nortetia.roav.cache.op.process.WriteQueue;
import com.nortetia.roav.cache.path.IPathGetter;
import com.nortetia.roav.cache.path.InnerPathGetter;
import com.nortetia.roav.cache.path.SdCardPathGetter;
import com.nortetia.roav.cache.strategy.IDeleteStrategy;
import com.nortetia.roav.cache.wrapper.CacheNameFactory;
import com.nortetia.roav.cache.wrapper.CachePathFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * entrance
 */
public class CacheHandler {


    /**
     * cache time forever
     */
    public static final int CACHE_VALID_TIME_FOREVER = -2;

    /**
     * cache time normal
     */
    public static final int CACHE_VALID_TIME_NORMAL = -1;


    /**
     * cache from the inner memory
     */
    public static final int CACHE_ROOT_PATH_INNER = 1;

    /**
     * cache from the sdcard
     */
    public static final int CACHE_ROOT_PATH_SDCARD = 2;

    /**
     * cache auto-select from the sdcard or the inner memory
     */
    public static final int CACHE_ROOT_PATH_AUTO = 3;

    /**
     * Shared by all handlers; the file name encodes the valid time, so the same name with
     * different limits maps to different files.
     */
    private static final CacheNameFactory sNameFactory = new CacheNameFactory();

    private static final CachePathFactory sPathFactory = new CachePathFactory() {

        @Override
        public IPathGetter get(int type) {
            switch (type) {
                case CACHE_ROOT_PATH_INNER:
                    return new InnerPathGetter();
                case CACHE_ROOT_PATH_SDCARD:
                    // An explicit SD-card request with no card gives no path, so cachePath returns
                    // null.
                    return checkSDcard() ? new SdCardPathGetter() : null;
                case CACHE_ROOT_PATH_AUTO:
                default:
                    return checkSDcard() ? new SdCardPathGetter() : new InnerPathGetter();
            }
        }
    };

    /**
     * persist method
     */
    public enum Format {
        OBJ_STREAM, OBJ_JSON
    }

    private final Context mContext;

    private final BaseCache mDefaultCache;
    private IReader mReader;
    private IWriter mWriter;
    private IDeleter mDeleter;
    private String mDirString;
    private String mFileName;
    private String mForeverDir;
    private long mValidTime = CACHE_VALID_TIME_NORMAL;
    private int mPathType = CACHE_ROOT_PATH_AUTO;

    /**
     * Constructor
     *
     * @param ctx               context
     * @param asyncEnable       queue the writes through a {@link WriteQueue}
     * @param cacheMemoryEnable cached the result in memory as need
     * @param format            persist type
     */
    CacheHandler(Context ctx, boolean asyncEnable, boolean cacheMemoryEnable, Format format) {
        // Keeps the application context so that an Activity is not retained.
        mContext = ctx.getApplicationContext();
        BaseCache fileRW;
        switch (format) {
            case OBJ_STREAM:
                fileRW = new ObjectCache();
                break;

            case OBJ_JSON:
            default:
                fileRW = new JsonCache();
                break;
        }

        IReader reader = fileRW;
        IWriter writer = fileRW;
        IDeleter deleter = fileRW;

        // The memory layers wrap the file cache; async wraps the outermost writer, so memory
        // writes go through the queue as well.
        if (cacheMemoryEnable) {
            reader = new MemoryReader(fileRW);
            writer = new MemoryWriter(fileRW);
            deleter = new MemoryDeleter(fileRW);
        }

        if (asyncEnable) {
            writer = new WriteQueue(writer);
        }

        // The async reader and writer use the raw file cache and bypass both the memory and queue
        // layers.
        mDefaultCache = fileRW;
        mReader = reader;
        mWriter = writer;
        mDeleter = deleter;
    }

    /**
     * cache the result for ever which means will not be deleted even if the cache-clean works
     *
     * @return this
     */
    public CacheHandler forever() {
        return limit(CACHE_VALID_TIME_FOREVER);
    }

    /**
     * let the result can be deleted if the cache-clean works
     *
     * @return this
     */
    public CacheHandler normal() {
        return limit(CACHE_VALID_TIME_NORMAL);
    }

    /**
     * valid time limit
     *
     * @param timeoutMsec timeout msec
     * @return this
     */
    public CacheHandler limit(long timeoutMsec) {
        // Negative values are the sentinels FOREVER (-2) and NORMAL (-1); otherwise this is a
        // timeout in milliseconds.
        this.mValidTime = timeoutMsec;
        return this;
    }

    /**
     * Make the result that the cache can not be deleted.
     *
     * @return this
     */
    public CacheHandler undeletableFolder() {
        // Roots the file under a fixed subfolder, which is kept apart from the default root.
        mForeverDir = "preset_forever";
        return this;
    }

    /**
     * use inner
     *
     * @return this
     */
    public CacheHandler useInner() {
        mPathType = CACHE_ROOT_PATH_INNER;
        return this;
    }

    /**
     * use sdcard
     *
     * @return this
     */
    public CacheHandler useSdcard() {
        mPathType = CACHE_ROOT_PATH_SDCARD;
        return this;
    }

    /**
     * select automatically
     *
     * @return this
     */
    public CacheHandler useAuto() {
        mPathType = CACHE_ROOT_PATH_AUTO;
        return this;
    }

    /**
     * for saving the cache
     *
     * @param dir  the folder under the cache root
     * @param name the name of the file
     * @return this
     */
    public CacheHandler path(String dir, String name) {
        this.mDirString = dir;
        this.mFileName = name;
        return this;
    }

    /**
     * set the folder only
     *
     * @param dir the folder under the cache root
     * @return this
     */
    public CacheHandler dir(String dir) {
        return path(dir, mFileName);
    }

    /**
     * set the file name only
     *
     * @param name the name of the file
     * @return this
     */
    public CacheHandler name(String name) {
        return path(mDirString, name);
    }

    /**
     * get the root directory of cache
     *
     * @param pathGetter {@link IPathGetter}
     * @return the root directory file of cache
     */
    private File rootDirectory(IPathGetter pathGetter) {
        if (pathGetter == null) return null;
        // An empty child name leaves the root path as it is when no forever folder is set.
        File file = new File(pathGetter.rootFile(mContext), mForeverDir == null ? "" : mForeverDir);
        return file;
    }

    /**
     * the cache path, which will be changed with the method's params and long with the timeout params.
     *
     * @return the path of cache file
     */
    public String cachePath() {
        // Recomputed on every call, so changes to path type, folder, name or limit take effect
        // immediately and the SD card state is checked again each time.
        File file = rootDirectory(sPathFactory.get(mPathType));
        if (file == null) {
            return null;
        }
        // Useless File
        if (file.exists() && file.isFile()) {
            file.delete();
        }

        return combination(file, mDirString, sNameFactory.get(mFileName, mValidTime));
    }

    public AsyncWriter asyncWriter() {
        return new AsyncWriter(mDefaultCache, cachePath());
    }

    public AsyncReader asyncReader() {
        return new AsyncReader(new TimeoutReader(mDefaultCache, mValidTime), cachePath());
    }

    IDeleter deleter() {
        return mDeleter;
    }

    IReader reader() {
        // A new TimeoutReader is made per read so the current valid time applies.
        return new TimeoutReader(mReader, mValidTime);
    }

    IWriter writer() {
        return mWriter;
    }

    public boolean delete() {
        return delete(null);
    }

    public boolean delete(IDeleteStrategy strategy) {
        IDeleteStrategy deleteStrategy = strategy == null ? IDeleteStrategy.STRATEGY_DELETE_DEFAULT : strategy;
        return deleter().delete(cachePath(), deleteStrategy);
    }

    public boolean writeBytes(byte[] data) {
        // Null data is rejected here without touching the writer.
        return data != null && writer().writeBytes(cachePath(), data);
    }

    public boolean writeString(String string) {
        return string != null && writer().writeString(cachePath(), string);
    }

    public boolean writeObject(Object value) {
        // Uses the runtime class, which does not preserve generic type arguments; pass a Type for
        // generic values.
        return value != null && writeObject(value, value.getClass());
    }

    public boolean writeObject(Object value, Type type) {
        return value != null && writer().writeObject(cachePath(), value, type);
    }

    public <T> T readObject(Type type) {
        return reader().readObject(cachePath(), type);
    }

    public String readString() {
        return reader().readString(cachePath());
    }

    public byte[] readBytes() {
        return reader().readBytes(cachePath());
    }

    public double fileSize(int unit) {
        return BaseCache.FileCalc.getSize(cachePath(), unit);
    }

    public File cacheFile() {

        return BaseCache.getValidFile(cachePath());
    }

    public OutputStream openOutputStream() {
        return openOutputStream(false);
    }

    public OutputStream openOutputStream(boolean append) {
        return BaseCache.openOutputStream(cachePath(), append);
    }

    public InputStream openInputStream() {
        return BaseCache.openInputStream(cachePath());
    }

    public boolean touch() {
        return BaseCache.create(cachePath()) != null;
    }

    public static String combination(File root, String folder, String name) {
        // A null folder puts the file directly under root.
        return new File(new File(root, folder == null ? "" : folder), name).getAbsolutePath();
    }
}
