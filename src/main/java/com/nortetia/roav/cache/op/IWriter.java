package com.nortetia.roav.cache.op;

import java.lang.reflect.Type;

/** Writes a cache file, replacing what was there; returns whether it was written. */
public interface IWriter {
    /**
     * Reports failure by returning false instead of throwing.
     */
    boolean writeBytes(String path, byte[] data);

    boolean writeString(String path, String string);

    boolean writeObject(String path, Object value, Type type);
}
