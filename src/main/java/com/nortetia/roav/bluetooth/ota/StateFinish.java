package com.nortetia.roav.bluetooth.ota;

/** The image was accepted: tells the charger to switch to it and reports success. */
public class StateFinish extends StateBase {

    public StateFinish(OtaIUpLoader upLoader) {
        super(upLoader);
    }

    @Override
    public void enter() {
        // Sent before handleFinish. Every later event is ignored because the charger restarts.
        mUpLoader.sendCommand(F3OtaCommand.COMMAND_FINISH);
        mUpLoader.handleFinish(mStatus);
    }

    @Override
    public void handleEvent(StateBase destState, int event, int status) {
        // the upload is over: the charger restarting is expected
    }
}
