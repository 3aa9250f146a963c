package com.nortetia.roav.downloader.error;

/** Why a download failed (HTTP status, I/O error, bad target file). */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying HTTP or I/O cause for the listener.
     */
    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
