/*
 * Event carrying a parking coordinate; FindCarStateManager ignores the event when that coordinate
 * is null.
 */
package com.nortetia.roav.spectrum.ui.findcar.model;

import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.base.vo.BaseVo;

public class ParkLatLngChangeVo extends BaseVo {
    public ParkLatLngChangeVo(LatLng parkLatLng){
        this.parkLatLng=parkLatLng;
    }

    public LatLng getParkLatLng() {
        return parkLatLng;
    }

    private LatLng parkLatLng;
}
