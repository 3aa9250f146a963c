/*
 * Turns raw OkHttp outcomes into account-level callbacks: the framework-facing onSuccess, onCancel
 * and onError overloads are final, translate each outcome and post the matching hook to the main
 * thread, while subclasses override only the non-final hooks. A response body is read once and the
 * response closed, then its status picks success, a parsed client error or a generic server error.
 * Every hook runs on the main looper, so results arrive after the calling thread has moved on.
 */
package com.qc.app.common.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.qc.app.common.R;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.network.RequestCallback;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Response;

public abstract class AccountRequestCallback extends RequestCallback {

    private static final Gson GSON = new Gson();
    /**
     * Shared across all instances; posting to it queues work on the main thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Empty defaults let subclasses override only the outcomes they care about.
     */
    public void onSuccess(final AccountResponse response) {
    }

    public void onCancel(String reason) {
    }

    public void onError(ResponseError response) {
    }

    @Override
    public final void onSuccess(final Response response) {
        super.onSuccess(response);

        final String body;
        try {
            // The body is read fully into memory before the status is examined; the finally block
            // closes the response on both the read and the failed-read paths.
            body = response.body().string();
        } catch (final IOException e) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    AccountRequestCallback.this.onError(new ResponseError(response.code(), ResponseError.CODE_IO, e.getMessage()));
                }
            });
            return;
        } finally {
            response.close();
        }

        final int code = response.code();
        // Only 2xx is success and only 4xx is parsed as a client error, so a 204 with an empty
        // body succeeds while a 304 or 503 falls to the last branch.
        if (code >= 200 && code < 300) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    AccountRequestCallback.this.onSuccess(new AccountResponse(GSON, code, body));
                }
            });
        } else if (code >= 400 && code < 500) {
            ResponseError error = null;
            try {
                // The body is mapped onto err_code and error; http_code is set only if the body
                // itself has that field, so a 404 with {"error":"x"} yields http_code 0.
                error = GSON.fromJson(body, ResponseError.class);
            } catch (Exception ignore) {
            }
            // Gson returns null for an empty body and a malformed one is swallowed above, so both
            // land here as a parse error.
            if (error == null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountRequestCallback.this.onError(new ResponseError(code, ResponseError.CODE_PARSE, "unknown response format"));
                    }
                });
                return;
            }
            final ResponseError responseErrorBody = error;
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    AccountRequestCallback.this.onError(responseErrorBody);
                }
            });
        } else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    AccountRequestCallback.this.onError(new ResponseError(code, ResponseError.CODE_SERVER_ERROR, "server internal error"));
                }
            });
        }
    }

    @Override
    public final void onCancel() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AccountRequestCallback.this.onCancel("request cancelled");
            }
        });
    }

    @Override
    public final void onError(final Throwable throwable) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                String message = throwable.getMessage();
                // -1 marks a generic request failure and -2 an unknown host, whose message is
                // replaced by a localized network string.
                int code = -1;
                if (throwable instanceof UnknownHostException) {
                    code = -2;
                    message = ContextUtils.getInstance().getContext().getString(R.string.network_not_available);
                }
                AccountRequestCallback.this.onError(new ResponseError(code, ResponseError.CODE_REQUEST, message));
            }
        });
    }

    private void runOnUIThread(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
