/*
 * Wraps the platform LocationManager's GPS provider as an ILocationEngine. setRequestConfig should
 * run before startRequest, because interval and minDistance are copied from the config and stay
 * zero otherwise. Registering and removing the listener are posted to the shared handler, and
 * isGPSRequest records whether updates are active, so a repeated start or cancel does nothing.
 * Each fix stamps lastLocationChangeTime and is forwarded to the switcher.
 */
package com.nortetia.roav.location.implement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.nortetia.roav.location.output.LocationLogs;
import com.nortetia.roav.location.output.LocationRequestConfig;
import com.nortetia.roav.location.output.LocationUtils;

class GPSLocationEngine implements ILocationEngine {
    private static final String TAG = "RoavLocationGPSEngine";

    private LocationRequestConfig locationRequestConfig;
    private long interval;
    private int minDistance;
    /**
     * Elapsed realtime in milliseconds of the last fix, or of the last start if no fix has come
     * since, so callers can measure staleness from the start.
     */
    private long lastLocationChangeTime;
    private final Handler locationHandler;

    private boolean isGPSRequest = false;

    Context context;
    ILocationSwitcher switcher;

    GPSLocationEngine(Context context, ILocationSwitcher switcher,Handler locatonHandler){
        this.context = context;
        this.switcher = switcher;
        this.locationHandler = locatonHandler;
    }

    /**
     * Only location changes carry data onward; the other callbacks just log.
     */
    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationLogs.i(TAG, "gps onLocationChanged " + location);
            lastLocationChangeTime = SystemClock.elapsedRealtime();
            switcher.onLocationChange(location);
        }

        @Override
        public void onStatusChanged(String provider, int i, Bundle bundle) {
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

    @Override
    @SuppressLint("MissingPermission")
    public void startRequest() {
        LocationLogs.i(TAG, "startGPSRequest isGPSRequest" + isGPSRequest);
        if (!isGPSRequest) {
            // Reset on start so that time since the last change is counted from this request, not
            // from a fix received before an earlier cancel.
            lastLocationChangeTime = SystemClock.elapsedRealtime();
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager != null) {
                // With no looper given, requestLocationUpdates delivers callbacks on the calling
                // thread's looper, so posting here makes fixes arrive on the handler's thread.
                locationHandler.post(() -> {
                    try {
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, minDistance, gpsLocationListener);
                    } catch (Exception e) {
                        isGPSRequest = false;
                    }
                });
                // The flag is set at once, before the posted task runs; if registration throws,
                // that task sets it back to false so a later start can try again.
                isGPSRequest = true;
            }
        }
    }

    @Override
    public void cancelRequest() {
        LocationLogs.i(TAG, "cancelGPSRequest:" + isGPSRequest);
        if (isGPSRequest) {
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager != null) {
                locationHandler.post(() -> {
                    try {
                        // Removal is posted to the same handler as registration, so it runs after
                        // any registration that is still queued.
                        mLocationManager.removeUpdates(gpsLocationListener);
                    } catch (Exception e) {
                        isGPSRequest = true;
                    }
                });
                isGPSRequest = false;
            }
        }
    }

    @Override
    public void setRequestConfig(LocationRequestConfig locationRequestConfig) {
        this.locationRequestConfig = locationRequestConfig;
        // Values are copied, so a config change only takes effect on the next startRequest.
        interval = locationRequestConfig.getInterval();
        minDistance = locationRequestConfig.getMinDistance();
    }

    @SuppressLint("MissingPermission")
    @Override
    public Location getLastLocation() {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(mLocationManager == null){
            return null;
        }else {
            Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The raw last-known GPS fix goes through LocationUtils, and its result is returned as
            // is.
            return LocationUtils.checkAndTransformLastLocation(gpsLocation);
        }
    }

    @Override
    public long getLastChangeTime() {
        return lastLocationChangeTime;
    }
}
