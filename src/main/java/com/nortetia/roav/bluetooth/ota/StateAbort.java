package com.nortetia.roav.bluetooth.ota;

/** The upload failed or was stopped: tells the charger to drop the partial image and reports the status. */
public class StateAbort extends StateBase {

    public StateAbort(OtaIUpLoader upLoader) {
        super(upLoader);
    }

    @Override
    public void enter() {
        // After a disconnect no abort command is sent; only the status is reported.
        if (mStatus != F3OtaStatus.STATUS_DISCONNECT) {
            mUpLoader.sendCommand(F3OtaCommand.COMMAND_ABORT);
        }
        mUpLoader.handleFinish(mStatus);
    }

    @Override
    public void handleEvent(StateBase destState, int event, int status) {
        // the upload is over
    }
}
