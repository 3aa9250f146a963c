/*
 * Contract for a location source that can be configured, started, stopped and queried.
 */
package com.nortetia.roav.location;

import android.location.Location;


public interface ILocationEngine {
    void startRequest();

    void cancelRequest();

    void setRequestConfig(LocationRequestConfig locationRequestConfig);

    Location getLastLocation();

    long getLastChangeTime();
}
