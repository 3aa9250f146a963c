package com.nortetia.roav.location;

/**
 * A latitude/longitude pair in degrees, as returned by LocationUtils.transform.
 */
public class LatLngWrapper {
    /**
     * Public and mutable; nothing checks the range.
     */
    public double latitude;
    public double longitude;

    public LatLngWrapper(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
