package com.nortetia.roav.base.netnew.impl.okhttp;

import com.nortetia.roav.base.netnew.ProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Network interceptor for uploads: wraps the request body so the listener is told the percent
 * written each time it changes.
 */
public class RoavUploadProgressInterceptor implements Interceptor {
    private final ProgressListener listener;

    public RoavUploadProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Each writeTo starts a new count from 0, so a body that is written again reports from 0 once
     * more.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        final RequestBody body = request.body();
        if (body == null) {
            return chain.proceed(request);
        }
        RequestBody counted = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Read once before writing. A length of -1 (unknown) turns off reporting.
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;
                    int lastProgress = -1;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        // Counted only after the write returns. For example, 512 of 2048 bytes
                        // gives 25.
                        super.write(source, byteCount);
                        written += byteCount;
                        if (total > 0) {
                            int progress = (int) (written * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onProgress(progress);
                            }
                        }
                    }
                });
                body.writeTo(counting);
                // Without this flush, bytes left in the wrapper's buffer never reach sink, and the
                // final percent is never reported.
                counting.flush();
            }
        };
        // The method is kept, so only the body is replaced.
        return chain.proceed(request.newBuilder().method(request.method(), counted).build());
    }
}
