package com.nortetia.roav.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests asynchronously through an engine and reports each outcome to its callback.
 */
public class OkHttpRequestService {

    private final OkHttpEngine mEngine;

    public OkHttpRequestService(OkHttpEngine engine) {
        mEngine = engine;
    }

    public void sendRequest(Request request, final RequestCallback callback) {
        // enqueue returns at once. Both callbacks run later on an OkHttp worker thread, not on the
        // caller's thread.
        mEngine.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also fails with an IOException; it is reported as a cancel.
                if (call.isCanceled()) {
                    callback.onCancel();
                } else {
                    callback.onError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any HTTP status counts as success, 4xx and 5xx included. The callback must close
                // the response.
                callback.onSuccess(response);
            }
        });
    }
}
