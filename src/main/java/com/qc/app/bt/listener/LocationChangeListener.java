/*
 * Callback through which a component receives each new Location fix.
 */
package com.qc.app.bt.listener;

import android.location.Location;

public interface LocationChangeListener {

    public void onLocationChanged(Location location);

}
