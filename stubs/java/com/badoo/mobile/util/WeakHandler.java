/*
 * Stand-in for the android-weak-handler library's WeakHandler (that library is not served by any
 * package registry). Own code, written from its caller: posts through an android.os.Handler on the
 * creating thread's Looper, but the message queue only holds weak references to the posted
 * Runnables. This WeakHandler holds them strongly, so they run while its owner is alive and a
 * pending post never keeps the owner (an Activity, a presenter) from being collected.
 */
package com.badoo.mobile.util;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeakHandler {

    private final Handler handler = new Handler();
    private final List<Runnable> pending = Collections.synchronizedList(new ArrayList<Runnable>());

    public final boolean postDelayed(Runnable r, long delayMillis) {
        pending.add(r);
        return handler.postDelayed(new WeakRunnable(r, pending), delayMillis);
    }

    /**
     * Static, so the queued message references neither the WeakHandler nor its owner.
     */
    private static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> delegate;
        private final WeakReference<List<Runnable>> owner;

        WeakRunnable(Runnable delegate, List<Runnable> owner) {
            this.delegate = new WeakReference<>(delegate);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            Runnable r = delegate.get();
            List<Runnable> list = owner.get();
            if (r == null || list == null) {
                return;
            }
            list.remove(r);
            r.run();
        }
    }
}
