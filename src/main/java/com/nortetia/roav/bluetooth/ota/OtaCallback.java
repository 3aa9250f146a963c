/*
 * Receives upload progress as bytes sent plus a whole percent, and the final status.
 */
package com.nortetia.roav.bluetooth.ota;

public interface OtaCallback {

    void onProgress(int offset, int percent);

    void onFinish(int status);
}
