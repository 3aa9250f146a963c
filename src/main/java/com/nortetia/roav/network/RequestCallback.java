package com.nortetia.roav.network;

import okhttp3.Response;

/**
 * Outcome of a request sent by OkHttpRequestService, called on OkHttp's worker thread: a response
 * of any HTTP status, a cancel, or a transport failure.
 */
public abstract class RequestCallback {

    /**
     * The receiver owns the response and must close it.
     */
    public void onSuccess(Response response) {
    }

    /**
     * Called in place of onError when the call was cancelled.
     */
    public void onCancel() {
    }

    /**
     * Transport failures only. HTTP error statuses go to onSuccess.
     */
    public void onError(Throwable throwable) {
    }
}
