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

/**
 * Location engine on the platform network provider (cell and Wi-Fi), the coarse source that
 * MultiLocationImplement runs beside the fused and GPS engines and stops once an accurate fix
 * arrives. Registration and removal run on the location handler's thread, like the GPS engine.
 */
class NetworkLocationEngine implements ILocationEngine {

    private static final String TAG = "RoavLocationNetworkEngine";
    private long lastLocationChangeTime;
    private final Context context;
    private final ILocationSwitcher switcher;
    private final Handler locationHandler;
    private boolean isNetworkRequest = false;
    private int minDistance;
    private long interval;

    private final LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            LocationLogs.i(TAG, "network onLocationChanged " + location);
            // Stamped on every fix so getLastChangeTime shows how long the engine has been silent;
            // elapsedRealtime ignores wall-clock changes.
            lastLocationChangeTime = SystemClock.elapsedRealtime();
            switcher.onLocationChange(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }
    };

    NetworkLocationEngine(Context context, ILocationSwitcher switcher, Handler locationHandler) {
        this.context = context;
        this.switcher = switcher;
        this.locationHandler = locationHandler;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startRequest() {
        LocationLogs.i(TAG, "startNetworkRequest isNetworkRequest" + isNetworkRequest);
        // A second start does nothing, so the listener is never registered twice.
        if (isNetworkRequest) return;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Devices without a network provider are skipped, and isNetworkRequest stays false.
        if (locationManager == null || !locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        // The start counts as a change, so silence is measured from the request, not from an older
        // fix.
        lastLocationChangeTime = SystemClock.elapsedRealtime();
        // Posted so callbacks arrive on the handler's thread. setRequestConfig must come first, or
        // interval 0 and distance 0 are used.
        locationHandler.post(() -> locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval,
                minDistance, networkLocationListener));
        // Set once posted, before the registration has actually run.
        isNetworkRequest = true;
    }

    @Override
    public void cancelRequest() {
        LocationLogs.i(TAG, "cancelNetworkRequest:" + isNetworkRequest);
        if (!isNetworkRequest) return;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        // Posted to the same handler, so removal runs after any pending registration.
        locationHandler.post(() -> locationManager.removeUpdates(networkLocationListener));
        isNetworkRequest = false;
    }

    @Override
    public void setRequestConfig(LocationRequestConfig locationRequestConfig) {
        // Takes effect at the next startRequest; a running request keeps its old values.
        interval = locationRequestConfig.getInterval();
        minDistance = locationRequestConfig.getMinDistance();
    }

    @SuppressLint("MissingPermission")
    @Override
    public Location getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return null;
        // Reads the platform's cached fix; starts no request.
        return LocationUtils.checkAndTransformLastLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public long getLastChangeTime() {
        return lastLocationChangeTime;
    }
}
