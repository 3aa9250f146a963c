package com.nortetia.roav.bluetooth;

/**
 * Receives the result of an asynchronous Bluetooth query (e.g. BTManager's connected-device query).
 */
public interface AsyncResultCallback<T> {
    /**
     * Takes the result once the query finishes. Its type depends on the query.
     */
    void onResult(T result);
}
