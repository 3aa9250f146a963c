package com.nortetia.roav.base.netnew.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared thread pool per thread count: a count of 1 (or less) gives a single-thread pool,
 * so tasks run one after another; a larger count gives a fixed pool of that size.
 */
public class ThreadManager {

    private static final Map<Integer, ExecutorService> pools = new HashMap<>();

    public static synchronized ExecutorService getThreadPoll(int threadCount) {
        // Counts below 1 share the single-thread pool stored under 1.
        int count = Math.max(1, threadCount);
        ExecutorService pool = pools.get(count);
        // A pool that was shut down is replaced on the next call rather than handed out again.
        if (pool == null || pool.isShutdown()) {
            pool = count == 1 ? Executors.newSingleThreadExecutor() : Executors.newFixedThreadPool(count);
            pools.put(count, pool);
        }
        return pool;
    }
}
