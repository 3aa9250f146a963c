package com.nortetia.roav.base.netnew.impl.okhttp;

import com.nortetia.roav.base.netnew.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a download's body and tells the listener (when there is one) the percent read each
 * time it changes.
 */
public class RoavOkhttpProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource source;

    public RoavOkhttpProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Wrapped once and cached, so every caller reads the same counted stream and the count is
        // never reset.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long read;
                int lastProgress = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    long total = contentLength();
                    // -1 marks the end of the stream and must not be added to the count.
                    if (n != -1) {
                        read += n;
                    }
                    // An unknown length (-1) or an empty body reports nothing. For example, 250 of
                    // 1000 bytes read gives 25.
                    if (listener != null && total > 0) {
                        int progress = (int) (read * 100 / total);
                        // Only changes are reported, so many small reads within one percent call
                        // the listener once.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            listener.onProgress(progress);
                        }
                    }
                    return n;
                }
            });
        }
        return source;
    }
}
