package com.qc.app.library.utils.other;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One shared OkHttp client: a blocking GET for background tasks and a POST whose result is
 * delivered on the main thread.
 */
public class OkHttpUtils {

    /**
     * One client for all calls so connections and threads are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Answer of {@link #postAsyn}: the response body as text, or the failure.
     */
    public abstract static class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /**
     * Runs the GET on the calling thread (call it from a background thread) and returns the
     * response, whose body the caller reads and closes.
     */
    public static Response getAsyn(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // Blocks until the response arrives; Android refuses network work on the main thread.
        return CLIENT.newCall(request).execute();
    }

    /**
     * Posts the body in the background. A successful response gives its body text; a failed
     * call or an HTTP error status gives onError.
     */
    public static void postAsyn(String url, final ResultCallback<String> callback, RequestBody body) {
        final Request request = new Request.Builder().url(url).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls back on its own thread; results are handed to the main thread so
                // callers can update views.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String text;
                final Exception error;
                try {
                    if (response.isSuccessful()) {
                        text = response.body().string();
                        error = null;
                    } else {
                        text = null;
                        // An HTTP error status, e.g. 404, becomes an IOException with the text
                        // "HTTP 404".
                        error = new IOException("HTTP " + response.code());
                    }
                } catch (IOException e) {
                    // A body that fails to read is reported like a failed call, so the callback
                    // still gets exactly one answer.
                    onFailure(call, e);
                    return;
                } finally {
                    // Closed on every path, including a failed read, so the connection goes back
                    // to the pool.
                    response.close();
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            callback.onError(request, error);
                        } else {
                            callback.onResponse(text);
                        }
                    }
                });
            }
        });
    }
}
