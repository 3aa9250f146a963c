package com.qc.app.library.utils.other;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work off the calling thread, one task after another on a single background thread.
 */
public class ThreadTask {

    private static final ThreadTask INSTANCE = new ThreadTask();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private ThreadTask() {
    }

    public static ThreadTask getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the task on the background thread after the given delay in milliseconds.
     */
    public void executorOtherThread(Runnable runnable, int delayMillis) {
        // All tasks share one thread: a slow task delays the rest, and each delay counts from this
        // call, not from the end of earlier tasks.
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
