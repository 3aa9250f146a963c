/*
 * Minimal contract to start an upload to a device from a patch file and to stop it.
 */
package com.nortetia.roav.bluetooth.ota;

import android.content.Context;

public interface IOtaUpLoader {
    void start(Context mContext, String mDeviceAddress, String mPatchFilePath, OtaCallback mCallback);
    void stop();
}
