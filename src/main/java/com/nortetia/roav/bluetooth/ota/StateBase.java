package com.nortetia.roav.bluetooth.ota;

/**
 * One state of the OTA state machine. Events that every state treats alike are handled here: an
 * abort request, a disconnect or a timeout end the upload in StateAbort with that status. Other
 * events go to onEvent of the current state. Events for a state that is being left (a transition
 * to another state is pending) are dropped.
 */
public abstract class StateBase {

    protected final OtaIUpLoader mUpLoader;
    /**
     * Stays STATUS_OK unless setStatus is called.
     */
    protected int mStatus = F3OtaStatus.STATUS_OK;

    protected StateBase(OtaIUpLoader upLoader) {
        mUpLoader = upLoader;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void enter() {
    }

    public void exit() {
    }

    public void handleEvent(StateBase destState, int event, int status) {
        // A null destState means the event is for whichever state is current.
        if (destState != null && destState != this) return;
        switch (event) {
            case OtaEvent.EVENT_ABORT:
            case OtaEvent.EVENT_DISCONNECTED:
            case OtaEvent.EVENT_TIMEOUT:
                // Stopped before leaving so that a pending timeout does not fire later.
                mUpLoader.stopTimeout();
                mUpLoader.transitionTo(F3OtaState.STATE_ABORT, status);
                break;
            default:
                onEvent(event, status);
                break;
        }
    }

    protected void onEvent(int event, int status) {
    }

    /** Goes to the next state when the device answered OK, else aborts with its status. */
    protected void nextOrAbort(int status, int nextState) {
        // The timeout is stopped on both outcomes, so it never outlives the state.
        mUpLoader.stopTimeout();
        if (status == F3OtaStatus.STATUS_OK) {
            mUpLoader.transitionTo(nextState, status);
        } else {
            mUpLoader.transitionTo(F3OtaState.STATE_ABORT, status);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
