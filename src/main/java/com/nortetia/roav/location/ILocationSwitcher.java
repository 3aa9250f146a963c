/*
 * Callback through which an engine passes each new location onward.
 */
package com.nortetia.roav.location;

import android.location.Location;

public interface ILocationSwitcher {
    void onLocationChange(Location location);
}
