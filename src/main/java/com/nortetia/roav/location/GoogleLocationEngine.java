/*
 * Feeds fused-provider fixes from Google Play services to an ILocationSwitcher through a
 * GoogleApiClient, which the constructor builds and connects only when Play services are
 * available. Connecting is asynchronous, so isGoogleRequest means a request is wanted rather than
 * registered: startRequest sets it and, if the client is missing or not connected, only builds or
 * connects it and returns. onConnected then sees the flag, clears it and calls startRequest again,
 * which now builds the LocationRequest and posts the registration to locationHandler.
 * setRequestConfig should run first, as interval and distance stay 0 until then.
 */
package com.nortetia.roav.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

class GoogleLocationEngine implements ILocationEngine {

    private static final String TAG = "RoavLocationGoogleEngine";
    private long lastLocationChangeTime;
    Context context;
    ILocationSwitcher switcher;
    private boolean isGoogleRequest;
    private int minDistance;
    private long interval;
    private LocationRequestConfig locationRequestConfig;
    private final Handler locationHandler;

    GoogleApiClient.ConnectionCallbacks googleConnCallBack = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            LocationLogs.i(TAG, "onConnected");
            // If cancelRequest ran before the connection completed, the flag is false and nothing
            // is requested.
            if (isGoogleRequest) {
                // 清除标志，否则startRequest会直接返回
                isGoogleRequest = false;
                startRequest();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            LocationLogs.i(TAG, "onConnectionFailed");
        }
    };


    GoogleApiClient.OnConnectionFailedListener googleConnFailedCallBack = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            LocationLogs.i(TAG, "onConnectionFailed");
        }
    };

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mGoogleLocationRequest;

    GoogleLocationEngine(Context context, ILocationSwitcher switcher, Handler locationHandler) {
        this.context = context;
        this.switcher = switcher;
        this.locationHandler = locationHandler;
        buildGoogleLocationClient();
    }


    private void buildGoogleLocationClient() {
        // Without Play services no client is made, so every later use sees mGoogleApiClient as
        // null.
        if (!LocationManagerWrapper.getServicesAvailable(context)) return;
        LocationLogs.i(TAG, "buildGoogleLocationClient");
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(googleConnCallBack)
                .addOnConnectionFailedListener(googleConnFailedCallBack)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public void startRequest() {
        if (isGoogleRequest) return;
        isGoogleRequest = true;
        lastLocationChangeTime = SystemClock.elapsedRealtime();
        // If the client still cannot be built, the flag stays set, so further startRequest calls
        // return at the top until cancelRequest clears it.
        if (mGoogleApiClient == null) {
            buildGoogleLocationClient();
            return;
        }
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
            return;
        }
        // A new request object is made each time; the fastest interval equals the interval, so
        // fixes arrive no more often than that, and the smallest displacement is in metres.
        mGoogleLocationRequest = new LocationRequest();
        mGoogleLocationRequest.setInterval(interval);
        mGoogleLocationRequest.setFastestInterval(interval);
        mGoogleLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mGoogleLocationRequest.setSmallestDisplacement(minDistance);

        // The lambda reads mGoogleApiClient and mGoogleLocationRequest when it runs on the handler
        // thread, not when it is posted.
        locationHandler.post(() -> LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mGoogleLocationRequest, googleLocationListener));
    }

    @Override
    public void cancelRequest() {
        LocationLogs.i(TAG, "cancelGoogleRequest");
        if (!isGoogleRequest) return;
        isGoogleRequest = false;
        //not connect this value is null
        if (mGoogleLocationRequest != null && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            locationHandler.post(() ->
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, googleLocationListener));
        }
    }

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
        // Returns null until the client has connected.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) return null;
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        return LocationUtils.checkAndTransformLastLocation(location);
    }

    @Override
    public long getLastChangeTime() {
        return lastLocationChangeTime;
    }

    /**
     * Handled the same way as in the GPS engine: stamp the change time, then pass the fix to the
     * switcher.
     */
    LocationListener googleLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            LocationLogs.i(TAG, "on google LocationChanged " + location);
            lastLocationChangeTime = SystemClock.elapsedRealtime();
            switcher.onLocationChange(location);
        }
    };

}
