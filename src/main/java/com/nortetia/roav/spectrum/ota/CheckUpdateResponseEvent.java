/*
 * Event carrying one update-check response. The passive check in CheckUpdatemanager posts it on
 * the default EventBus when no OTA is under way.
 */
package com.nortetia.roav.spectrum.ota;

public class CheckUpdateResponseEvent {

    public CheckUpdateResponseEvent(UpdateDataResponse response) {
        mUpdateDataResponse = response;
    }

    private UpdateDataResponse mUpdateDataResponse;

    public UpdateDataResponse getUpdateDataResponse() {
        return mUpdateDataResponse;
    }

    public void setUpdateDataResponse(UpdateDataResponse updateDataResponse) {
        mUpdateDataResponse = updateDataResponse;
    }
}
