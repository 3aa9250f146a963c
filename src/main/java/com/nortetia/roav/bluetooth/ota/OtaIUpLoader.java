package com.nortetia.roav.bluetooth.ota;

import android.content.Context;

/**
 * Steps of a firmware upload that the OTA states drive. A concrete uploader talks to the device;
 * the states (StateIdle … StateFinish) decide the order: connect, enable notifications, prepare,
 * announce the size, send the data blocks, verify the CRC32, finish or abort.
 */
public abstract class OtaIUpLoader implements IOtaUpLoader {

    protected Context mContext;
    protected String mDeviceAddress;
    protected String mPatchFilePath;
    protected OtaCallback mCallback;

    public abstract void start();

    public abstract int getPatchSize();

    /** Posts EVENT_TIMEOUT to the state unless stopTimeout is called first. */
    public abstract void startTimeout(StateBase state);

    public abstract void stopTimeout();

    /**
     * state is an F3OtaState constant; status is the F3OtaStatus that goes with it, STATUS_OK or
     * the failure reported by StateAbort.
     */
    public abstract void transitionTo(int state, int status);

    public abstract int connect();

    /**
     * Returns an F3OtaStatus; the states abort on anything but STATUS_OK. The same applies to
     * enableNotification, initDataTransfer and transferDataBlock.
     */
    public abstract int handleConnected();

    public abstract int enableNotification();

    public abstract int sendCommand(int data);

    public abstract int sendCommand(int op, short appId);

    public abstract int sendCommand(int op, int data);

    /**
     * Returns the image size; zero or less makes StatePrepareDownload abort with
     * STATUS_INVALID_IMAGE_SIZE.
     */
    public abstract int initPatchSize();

    public abstract int initDataTransfer();

    public abstract void deinitDataTransfer();

    public abstract int getCrc32Value();

    public abstract int transferDataBlock();

    public abstract boolean isAllDataTransfered();

    public abstract void handleProgress();

    public abstract void handleFinish(int status);
}
