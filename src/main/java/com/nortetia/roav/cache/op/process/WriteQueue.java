package com.nortetia.roav.cache.op.process;

import com.nortetia.roav.cache.op.IWriter;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Writes through another writer on one background thread, in call order; returns at once. */
public class WriteQueue implements IWriter {

    /**
     * Static, so all WriteQueues share one thread, and writes from every instance run in call
     * order.
     */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();
    private final IWriter writer;

    public WriteQueue(IWriter writer) {
        this.writer = writer;
    }

    @Override
    public boolean writeBytes(String path, byte[] data) {
        QUEUE.execute(() -> writer.writeBytes(path, data));
        // true means queued, not written; the wrapped writer's result is dropped.
        return true;
    }

    @Override
    public boolean writeString(String path, String string) {
        QUEUE.execute(() -> writer.writeString(path, string));
        return true;
    }

    @Override
    public boolean writeObject(String path, Object value, Type type) {
        QUEUE.execute(() -> writer.writeObject(path, value, type));
        return true;
    }
}
