package com.nortetia.roav.cache.op.memory;

import com.nortetia.roav.cache.op.IReader;

import java.lang.reflect.Type;

/** Answers object reads from memory when it can, else from the file (and keeps the result). */
public class MemoryReader implements IReader {

    private final IReader file;

    public MemoryReader(IReader file) {
        this.file = file;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readObject(String path, Type type) {
        // A null path skips memory, because LruCache rejects null keys.
        Object cached = path == null ? null : MemoryStore.OBJECTS.get(path);
        // The cast is unchecked: a path read with another type than it was stored with fails at
        // the caller.
        if (cached != null) return (T) cached;
        T value = file.readObject(path, type);
        // Only found values are kept, so a missing file is read again on every call.
        if (value != null && path != null) MemoryStore.OBJECTS.put(path, value);
        return value;
    }

    @Override
    public String readString(String path) {
        return file.readString(path);
    }

    @Override
    public byte[] readBytes(String path) {
        return file.readBytes(path);
    }
}
