package com.nortetia.roav.downloader;

import android.app.Application;

import com.nortetia.roav.downloader.error.DownloadException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files over HTTP with OkHttp. When the server reports the length and accepts ranges,
 * the file is fetched in LoaderInfo.splitter parallel ranges written into place; otherwise in one
 * stream. A download is identified by its URL; cancel(url) stops it and removes the partial file.
 */
public class LoaderExecutor {

    private static final LoaderExecutor INSTANCE = new LoaderExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * URL to its cancel flag, only while that download runs.
     */
    private final Map<String, AtomicBoolean> running = new ConcurrentHashMap<>();
    private OkHttpClient client;

    public static LoaderExecutor getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        if (client == null) client = new OkHttpClient();
    }

    public void download(LoaderInfo info, LoaderListener listener) {
        // A URL already in progress is ignored, with no listener call.
        if (running.containsKey(info.url)) return;
        AtomicBoolean canceled = new AtomicBoolean(false);
        running.put(info.url, canceled);
        pool.execute(() -> {
            try {
                run(info, listener, canceled);
            } finally {
                // Removed however run ends, so the same URL can be downloaded again.
                running.remove(info.url);
            }
        });
    }

    public void cancel(String url) {
        AtomicBoolean canceled = running.get(url);
        // Only sets the flag; a fetch sees it before its next write, and run then deletes the
        // partial file. Unknown or finished URLs are ignored.
        if (canceled != null) canceled.set(true);
    }

    private void run(LoaderInfo info, LoaderListener listener, AtomicBoolean canceled) {
        String id = info.url;
        File target = info.targetFile();
        listener.onStarted(id);
        listener.onConnecting(id);
        try {
            long total;
            boolean rangeSupport;
            try (Response head = client.newCall(new Request.Builder().url(info.url).head().build()).execute()) {
                if (!head.isSuccessful()) throw new DownloadException("HTTP " + head.code());
                String length = head.header("Content-Length");
                // No Content-Length gives -1: size unknown, ranges off, progress stays 0.
                total = length == null ? -1 : Long.parseLong(length);
                // Ranges need both the server's bytes support and a positive length.
                rangeSupport = "bytes".equalsIgnoreCase(head.header("Accept-Ranges")) && total > 0;
            }
            // rangeStart is always 0 here: every download starts from the first byte.
            listener.onConnected(id, total, 0, rangeSupport);
            File parent = target.getParentFile();
            if (parent != null) parent.mkdirs();
            AtomicLong done = new AtomicLong();
            if (rangeSupport && info.splitter > 1) {
                try (RandomAccessFile file = new RandomAccessFile(target, "rw")) {
                    // The full length is set first so each range can seek to its own offset and
                    // write in place.
                    file.setLength(total);
                }
                // Ceiling division. Example: total 10, splitter 3 gives part 4 and ranges 0-3,
                // 4-7, 8-9.
                long part = (total + info.splitter - 1) / info.splitter;
                List<Future<?>> parts = new ArrayList<>();
                for (long start = 0; start < total; start += part) {
                    long from = start;
                    long to = Math.min(total, start + part) - 1;
                    // Ranges run on the same pool, each through its own file handle on its own
                    // region.
                    parts.add(pool.submit(() -> {
                        fetch(info, target, from, to, total, done, listener, canceled);
                        return null;
                    }));
                }
                DownloadException failure = null;
                boolean wasCanceled = false;
                // Waits for every range even after a failure, so none is still writing when the
                // result is reported.
                for (Future<?> f : parts) {
                    try {
                        f.get();
                    } catch (java.util.concurrent.ExecutionException e) {
                        // Only the first failure is kept.
                        if (failure != null) continue;
                        Throwable cause = e.getCause();
                        failure = cause instanceof DownloadException ? (DownloadException) cause
                                : new DownloadException("download failed", cause);
                        // Setting the flag stops the other ranges; the old value tells whether the
                        // user had already canceled.
                        wasCanceled = canceled.getAndSet(true);
                    }
                }
                if (failure != null) {
                    // Restores the user's flag so the catch below reports onCanceled only for a
                    // real cancel, and onFailed otherwise.
                    canceled.set(wasCanceled);
                    throw failure;
                }
            } else {
                // The single stream writes from 0 without truncating, so an older, longer file is
                // removed first.
                if (target.exists()) target.delete();
                fetch(info, target, 0, -1, total, done, listener, canceled);
            }
            // A cancel after the last buffer still ends in onCanceled and deletes the file.
            if (canceled.get()) {
                target.delete();
                listener.onCanceled(id);
                return;
            }
            listener.onCompleted(id, target.getAbsolutePath());
        } catch (DownloadException e) {
            // A canceled fetch throws DownloadException; the flag tells a cancel from a real
            // error.
            if (canceled.get()) {
                target.delete();
                listener.onCanceled(id);
            } else {
                listener.onFailed(id, e);
            }
        } catch (Exception e) {
            // Anything else, such as a non-numeric length header or an I/O error on the target, is
            // wrapped; the partial file is left in place.
            listener.onFailed(id, new DownloadException(e.getMessage(), e));
        }
    }

    /** Fetches bytes from..to (to -1: to the end) into their place in the target file. */
    private void fetch(LoaderInfo info, File target, long from, long to, long total, AtomicLong done,
                       LoaderListener listener, AtomicBoolean canceled) throws DownloadException {
        Request.Builder request = new Request.Builder().url(info.url);
        // to -1 asks for the whole body with no Range header.
        if (to >= 0) request.header("Range", "bytes=" + from + "-" + to);
        try (Response response = client.newCall(request.build()).execute();
             RandomAccessFile file = new RandomAccessFile(target, "rw")) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new DownloadException("HTTP " + response.code());
            }
            // Each range writes from its own offset; the whole-body fetch writes from 0.
            file.seek(from);
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                // Checked before each write, so a cancel stops within one buffer.
                if (canceled.get()) throw new DownloadException("canceled");
                file.write(buffer, 0, n);
                // done is shared by all ranges, so sum is the bytes written for the whole
                // download.
                long sum = done.addAndGet(n);
                // Multiplied before dividing to keep integer precision. Example: 250 of 1000 bytes
                // gives 25; an unknown total gives 0.
                int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                listener.onDownloading(info.url, n, sum, progress);
            }
        } catch (IOException e) {
            throw new DownloadException(e.getMessage(), e);
        }
    }
}
