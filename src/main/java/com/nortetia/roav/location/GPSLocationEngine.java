/*
 * Feeds fixes from the platform GPS provider to an ILocationSwitcher. setRequestConfig supplies
 * the interval and minimum distance and should run before startRequest, since both stay 0 until
 * then. startRequest and cancelRequest flip isGPSRequest so repeated calls are ignored, and post
 * the actual register and unregister calls to locationHandler, whose thread's looper then delivers
 * the listener callbacks. lastLocationChangeTime records the elapsed-realtime moment of the start
 * or of the latest fix.
 */
package com.nortetia.roav.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class GPSLocationEngine implements ILocationEngine {

    private static final String TAG = "RoavLocationGPSEngine";
    /**
     * Measured with SystemClock.elapsedRealtime, so wall-clock changes do not affect it; reset on
     * start and on every fix.
     */
    private long lastLocationChangeTime;
    Context context;
    ILocationSwitcher switcher;
    private boolean isGPSRequest = false;
    private int minDistance;
    private long interval;
    private LocationRequestConfig locationRequestConfig;
    private final Handler locationHandler;

    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            LocationLogs.i(TAG, "gps onLocationChanged " + location);
            // The time is stamped before the fix is handed on, so getLastChangeTime already
            // reflects this fix during the switcher call.
            lastLocationChangeTime = SystemClock.elapsedRealtime();
            switcher.onLocationChange(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LocationLogs.i(TAG, "gps onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            LocationLogs.i(TAG, "gps onProviderEnabled ");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LocationLogs.i(TAG, "onProviderDisabled ");
        }
    };

    GPSLocationEngine(Context context, ILocationSwitcher switcher, Handler locationHandler) {
        this.context = context;
        this.switcher = switcher;
        this.locationHandler = locationHandler;
    }

    @Override
    public void startRequest() {
        LocationLogs.i(TAG, "startGPSRequest isGPSRequest" + isGPSRequest);
        if (isGPSRequest) return;
        lastLocationChangeTime = SystemClock.elapsedRealtime();
        //todo confirm permission
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a LocationManager the flag stays false, so a later call can try again.
        if (locationManager == null) return;
        locationHandler.post(() -> locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval,
                minDistance, gpsLocationListener)
        );

        // Set at once although registration runs later; a following cancel posts its removal to
        // the same handler, which runs it after the request.
        isGPSRequest = true;
    }

    @Override
    public void cancelRequest() {
        LocationLogs.i(TAG, "cancelGPSRequest:" + isGPSRequest);
        if (!isGPSRequest) return;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        locationHandler.post(() -> locationManager.removeUpdates(gpsLocationListener));
        isGPSRequest = false;
    }

    /**
     * The values apply to the next registration; an active request keeps its old ones until it is
     * cancelled and restarted.
     */
    @Override
    public void setRequestConfig(LocationRequestConfig locationRequestConfig) {
        this.locationRequestConfig = locationRequestConfig;
        interval = locationRequestConfig.getInterval();
        minDistance = locationRequestConfig.getMinDistance();
    }

    @Nullable
    @Override
    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return null;
        // Only the GPS provider's cached fix is read; checkAndTransformLastLocation drops it when
        // it is five minutes old or older.
        @SuppressLint("MissingPermission") Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return LocationUtils.checkAndTransformLastLocation(location);
    }

    @Override
    public long getLastChangeTime() {
        return lastLocationChangeTime;
    }

}
