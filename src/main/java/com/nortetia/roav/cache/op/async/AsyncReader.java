package com.nortetia.roav.cache.op.async;

import com.nortetia.roav.cache.op.IReader;

/** A read of one cache path, bound to the reader that will perform it. */
public class AsyncReader {

    private final IReader reader;
    private final String path;

    /**
     * Both arguments are kept as given, without checks.
     */
    public AsyncReader(IReader reader, String path) {
        this.reader = reader;
        this.path = path;
    }
}
