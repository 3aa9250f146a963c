package com.nortetia.roav.cache.op.memory;

import com.nortetia.roav.cache.op.IWriter;

import java.lang.reflect.Type;

/** Writes to the file and keeps written objects in memory; other writes drop the memory copy. */
public class MemoryWriter implements IWriter {

    private final IWriter file;

    public MemoryWriter(IWriter file) {
        this.file = file;
    }

    @Override
    public boolean writeBytes(String path, byte[] data) {
        // The memory copy is dropped so the next readObject decodes the new file instead of
        // returning the old object.
        if (path != null) MemoryStore.OBJECTS.remove(path);
        return file.writeBytes(path, data);
    }

    @Override
    public boolean writeString(String path, String string) {
        if (path != null) MemoryStore.OBJECTS.remove(path);
        return file.writeString(path, string);
    }

    @Override
    public boolean writeObject(String path, Object value, Type type) {
        // Stored before the file write, so memory holds the value even if the write fails; value
        // must not be null, because LruCache rejects null values.
        if (path != null) MemoryStore.OBJECTS.put(path, value);
        return file.writeObject(path, value, type);
    }
}
