package com.qc.app.library.utils.other;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread, one task after another on a single background thread.
 */
public class ThreadTask {

    private static final ThreadTask INSTANCE = new ThreadTask();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ThreadTask() {
    }

    public static ThreadTask getInstance() {
        return INSTANCE;
    }

    public void executorOtherThread(Runnable runnable) {
        executor.execute(runnable);
    }
}
