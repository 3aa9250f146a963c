/*
 * Wraps one Location, which may be null, so it can be passed around as a single object.
 */
package com.nortetia.roav.location;

import android.location.Location;

public class LocationChangeVo {
    Location location;

    public LocationChangeVo(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
