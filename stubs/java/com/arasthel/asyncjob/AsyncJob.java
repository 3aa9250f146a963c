/*
 * Stand-in for the AsyncJob library's AsyncJob (that library is not served by any package
 * registry). Own code, written from its one caller: runs a job on the given executor's threads.
 */
package com.arasthel.asyncjob;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

public class AsyncJob {

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public static FutureTask<Void> doInBackground(final OnBackgroundJob onBackgroundJob, ExecutorService executor) {
        FutureTask<Void> task = new FutureTask<>(onBackgroundJob::doOnBackground, null);
        executor.execute(task);
        return task;
    }
}
