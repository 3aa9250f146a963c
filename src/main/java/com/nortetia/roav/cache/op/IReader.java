package com.nortetia.roav.cache.op;

import java.lang.reflect.Type;

/** Reads a cache file; every method returns null when the file is missing or unreadable. */
public interface IReader {
    <T> T readObject(String path, Type type);

    /**
     * Gives the file's whole content, or null.
     */
    String readString(String path);

    byte[] readBytes(String path);
}
