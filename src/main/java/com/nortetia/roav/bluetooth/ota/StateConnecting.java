package com.nortetia.roav.bluetooth.ota;

/** Makes sure the charger is connected and its OTA characteristics are found. */
public class StateConnecting extends StateBase {

    public StateConnecting(OtaIUpLoader upLoader) {
        super(upLoader);
    }

    @Override
    public void enter() {
        // Started before connect, so a connect that never completes still ends in StateAbort.
        mUpLoader.startTimeout(this);
        // The return value is not checked; success arrives later as EVENT_CONNECTED.
        mUpLoader.connect();
    }

    @Override
    public void handleEvent(StateBase destState, int event, int status) {
        // a drop while connecting is waited out until the timeout
        if (event == OtaEvent.EVENT_DISCONNECTED) return;
        super.handleEvent(destState, event, status);
    }

    @Override
    protected void onEvent(int event, int status) {
        if (event == OtaEvent.EVENT_CONNECTED) {
            // handleConnected's status decides between enabling notifications and aborting.
            nextOrAbort(mUpLoader.handleConnected(), F3OtaState.STATE_ENABLE_NOTIFICATION);
        }
    }
}
