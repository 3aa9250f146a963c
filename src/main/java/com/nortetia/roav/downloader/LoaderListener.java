package com.nortetia.roav.downloader;

import com.nortetia.roav.downloader.error.DownloadException;

/** Progress of one download; id is the download's URL. Called on a download thread. */
public interface LoaderListener {
    void onStarted(String id);

    void onConnecting(String id);

    /**
     * total is -1 when the server sent no length.
     */
    void onConnected(String id, long total, long rangeStart, boolean isRangeSupport);

    /** increase: bytes just written; range: bytes done so far; progress: 0..100. */
    void onDownloading(String id, long increase, long range, int progress);

    void onPaused(String id);

    /**
     * The partial file has been deleted before this call.
     */
    void onCanceled(String id);

    void onCompleted(String id, String filePath);

    void onFailed(String id, DownloadException e);
}
