package com.nortetia.roav.cache.op.process;

import com.nortetia.roav.cache.op.IReader;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Reads through another reader, but treats a file older than the valid time as missing. A valid
 * time below 0 (CacheHandler's NORMAL or FOREVER) never expires.
 */
public class TimeoutReader implements IReader {

    private final IReader reader;
    private final long validTime;

    public TimeoutReader(IReader reader, long validTime) {
        this.reader = reader;
        this.validTime = validTime;
    }

    private boolean expired(String path) {
        // A negative valid time never expires. A null path is never expired and goes to the
        // wrapped reader as is.
        if (validTime < 0 || path == null) return false;
        File file = new File(path);
        // A missing file is not expired, so the wrapped reader decides what it yields. Example:
        // with validTime 60000, a file modified 61 s ago reads as null.
        return file.exists() && System.currentTimeMillis() - file.lastModified() > validTime;
    }

    @Override
    public <T> T readObject(String path, Type type) {
        return expired(path) ? null : reader.readObject(path, type);
    }

    @Override
    public String readString(String path) {
        return expired(path) ? null : reader.readString(path);
    }

    @Override
    public byte[] readBytes(String path) {
        return expired(path) ? null : reader.readBytes(path);
    }
}
