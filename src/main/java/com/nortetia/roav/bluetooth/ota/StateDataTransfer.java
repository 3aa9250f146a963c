package com.nortetia.roav.bluetooth.ota;

/** Sends the image block by block, each after the previous write completed, reporting progress. */
public class StateDataTransfer extends StateBase {

    public StateDataTransfer(OtaIUpLoader upLoader) {
        super(upLoader);
    }

    @Override
    public void enter() {
        int status = mUpLoader.initDataTransfer();
        if (status != F3OtaStatus.STATUS_OK) {
            mUpLoader.transitionTo(F3OtaState.STATE_ABORT, status);
            return;
        }
        sendNext();
    }

    private void sendNext() {
        // Restarted for every block, so the timeout bounds one block's write, not the whole image.
        mUpLoader.startTimeout(this);
        int status = mUpLoader.transferDataBlock();
        // Both branches lead to StateAbort; nextOrAbort is used so that the timeout is stopped
        // first.
        if (status != F3OtaStatus.STATUS_OK) nextOrAbort(status, F3OtaState.STATE_ABORT);
    }

    @Override
    protected void onEvent(int event, int status) {
        if (event != OtaEvent.EVENT_DATA_SENT) return;
        mUpLoader.stopTimeout();
        if (status != F3OtaStatus.STATUS_OK) {
            mUpLoader.transitionTo(F3OtaState.STATE_ABORT, status);
            return;
        }
        // Progress is reported before the completion check, so the last block's progress is also
        // reported.
        mUpLoader.handleProgress();
        if (mUpLoader.isAllDataTransfered()) {
            mUpLoader.transitionTo(F3OtaState.STATE_VERIFICATION, F3OtaStatus.STATUS_OK);
        } else {
            sendNext();
        }
    }

    @Override
    public void exit() {
        // Releases what initDataTransfer set up.
        mUpLoader.deinitDataTransfer();
    }
}
