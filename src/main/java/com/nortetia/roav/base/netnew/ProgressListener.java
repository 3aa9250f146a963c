package com.nortetia.roav.base.netnew;

/**
 * Told the progress of a download or upload, in percent.
 */
public interface ProgressListener {

    /**
     * Called only when the whole percent changes, and never when the length is unknown.
     */
    void onProgress(int progress);
}
