package com.nortetia.roav.bluetooth.ota;

/** Switches on the notifications of the control point, through which the charger answers. */
public class StateEnableNotification extends StateBase {

    public StateEnableNotification(OtaIUpLoader upLoader) {
        super(upLoader);
    }

    @Override
    public void enter() {
        // Started before the write, so a write that never completes still times out.
        mUpLoader.startTimeout(this);
        int status = mUpLoader.enableNotification();
        // A failed write aborts at once; success waits for EVENT_NOTIFY_SENT.
        if (status != F3OtaStatus.STATUS_OK) nextOrAbort(status, F3OtaState.STATE_ABORT);
    }

    @Override
    protected void onEvent(int event, int status) {
        if (event == OtaEvent.EVENT_NOTIFY_SENT) {
            nextOrAbort(status, F3OtaState.STATE_PREPRARE_DOWNLOAD);
        }
    }
}
