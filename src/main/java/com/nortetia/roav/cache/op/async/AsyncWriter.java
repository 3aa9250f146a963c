package com.nortetia.roav.cache.op.async;

import com.nortetia.roav.cache.op.IWriter;

/** A write of one cache path, bound to the writer that will perform it. */
public class AsyncWriter {

    private final IWriter writer;
    private final String path;

    /**
     * Both arguments are kept as given, without checks.
     */
    public AsyncWriter(IWriter writer, String path) {
        this.writer = writer;
        this.path = path;
    }
}
