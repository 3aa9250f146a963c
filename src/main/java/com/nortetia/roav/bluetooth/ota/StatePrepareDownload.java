package com.nortetia.roav.bluetooth.ota;

/** Asks the charger to prepare for a new image; its notified answer is the status. */
public class StatePrepareDownload extends StateBase {

    public StatePrepareDownload(OtaIUpLoader upLoader) {
        super(upLoader);
    }

    @Override
    public void enter() {
        // Checked before any command is sent, so an empty image aborts without contacting the
        // charger.
        if (mUpLoader.initPatchSize() <= 0) {
            mUpLoader.transitionTo(F3OtaState.STATE_ABORT, F3OtaStatus.STATUS_INVALID_IMAGE_SIZE);
            return;
        }
        // Times out if the charger never sends its notified answer.
        mUpLoader.startTimeout(this);
        mUpLoader.sendCommand(F3OtaCommand.COMMAND_PREPARE_DOWNLOAD);
    }

    @Override
    protected void onEvent(int event, int status) {
        if (event == OtaEvent.EVENT_COMMAND_NOTIFIED) {
            nextOrAbort(status, F3OtaState.STATE_READY_FOR_DOWNLOAD);
        }
    }
}
