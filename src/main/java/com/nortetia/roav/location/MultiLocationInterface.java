package com.nortetia.roav.location;

import android.content.Context;
import android.location.Location;

/**
 * What MultiLocationService drives: set up once with a context, then start, cancel and read the
 * best fix.
 */
public interface MultiLocationInterface {
    /**
     * Called once per process by LocationInstanceManager, with the application context.
     */
    void init(Context context);

    void startLocation(LocationRequestConfig config);

    void cancelLocation();

    Location getLastLocation();
}
