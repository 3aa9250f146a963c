/*
 * Forwards each incoming message to a Handler.Callback that is held only through a weak reference,
 * so the handler does not keep the callback reachable. Once the callback has been collected,
 * messages are dropped silently.
 */
package com.nortetia.roav.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    private WeakReference<Callback> activityWeakReference;

    /**
     * Uses the no-argument Handler constructor, which binds to the calling thread's Looper.
     */
    public WeakHandler(Callback callback) {
        activityWeakReference = new WeakReference<Callback>(callback);
    }

    public WeakHandler(Looper looper, Callback callback) {
        super(looper);
        activityWeakReference = new WeakReference<Callback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // A null result means the callback was garbage-collected, and the message is ignored.
        Callback activity = activityWeakReference.get();
        if (activity != null) {
            activity.handleMessage(msg);
        }
    }
}
