package com.nortetia.roav.parser;

/**
 * Callback for the result of DexLoader.load.
 */
public interface ApkLoadListener {

    void onLoadFailed();

    /**
     * Receives the loader built from the loaded dex files.
     */
    void onLoadSuccess(ClassLoader classLoader);

}
