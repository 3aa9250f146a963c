package com.nortetia.roav.bluetooth.ota;

/** Tells the charger the image size; its notified answer is the status. */
public class StateReadyForDownload extends StateBase {

    public StateReadyForDownload(OtaIUpLoader upLoader) {
        super(upLoader);
    }

    @Override
    public void enter() {
        mUpLoader.startTimeout(this);
        // The size set by initPatchSize in StatePrepareDownload.
        mUpLoader.sendCommand(F3OtaCommand.COMMAND_DOWNLOAD, mUpLoader.getPatchSize());
    }

    @Override
    protected void onEvent(int event, int status) {
        if (event == OtaEvent.EVENT_COMMAND_NOTIFIED) {
            nextOrAbort(status, F3OtaState.STATE_DATA_TRANSFER);
        }
    }
}
