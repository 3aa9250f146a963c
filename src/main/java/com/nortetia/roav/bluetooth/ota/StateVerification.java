package com.nortetia.roav.bluetooth.ota;

/** Sends the CRC32 of the image; the charger answers whether its copy matches. */
public class StateVerification extends StateBase {

    public StateVerification(OtaIUpLoader upLoader) {
        super(upLoader);
    }

    @Override
    public void enter() {
        mUpLoader.startTimeout(this);
        mUpLoader.sendCommand(F3OtaCommand.COMMAND_VERIFY, mUpLoader.getCrc32Value());
    }

    @Override
    protected void onEvent(int event, int status) {
        if (event == OtaEvent.EVENT_COMMAND_NOTIFIED) {
            mUpLoader.stopTimeout();
            // Any answer other than OK becomes STATUS_VERIFICATION_FAILED, so the charger's own
            // code is not passed on.
            mUpLoader.transitionTo(status == F3OtaStatus.STATUS_OK ? F3OtaState.STATE_FINISH : F3OtaState.STATE_ABORT,
                    status == F3OtaStatus.STATUS_OK ? status : F3OtaStatus.STATUS_VERIFICATION_FAILED);
        }
    }
}
