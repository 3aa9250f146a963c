/*
 * Wraps a single Google Maps LatLng, which is set only by the constructor; a null value is stored
 * and returned as is.
 */
package com.qc.app.bt.bean;

import com.google.android.gms.maps.model.LatLng;

public class ParkLatLngChangeVo {

    private LatLng parkLatLng;

    public ParkLatLngChangeVo(LatLng parkLatLng) {
        this.parkLatLng = parkLatLng;
    }

    public LatLng getParkLatLng() {
        return parkLatLng;
    }
}
