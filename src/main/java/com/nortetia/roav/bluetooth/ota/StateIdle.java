package com.nortetia.roav.bluetooth.ota;

/** Waits for the start of the upload, then connects. */
public class StateIdle extends StateBase {

    public StateIdle(OtaIUpLoader upLoader) {
        super(upLoader);
    }

    @Override
    public void handleEvent(StateBase destState, int event, int status) {
        // Only start and abort matter here; a disconnect or timeout before the start is ignored.
        if (event == OtaEvent.EVENT_START) {
            mUpLoader.transitionTo(F3OtaState.STATE_CONNECTING, F3OtaStatus.STATUS_OK);
        } else if (event == OtaEvent.EVENT_ABORT) {
            mUpLoader.transitionTo(F3OtaState.STATE_ABORT, status);
        }
    }
}
