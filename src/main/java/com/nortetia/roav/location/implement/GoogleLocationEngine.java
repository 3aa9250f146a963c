/*
 * Wraps the fused location provider behind a GoogleApiClient as an ILocationEngine. The client is
 * built and connected in the constructor only when LocationUtils reports the services available,
 * and connecting is asynchronous. startRequest sets isGoogleRequest first; if the client is
 * missing or not yet connected it only builds or connects, and onConnected replays the request by
 * clearing the flag and calling startRequest again. Registering and removing updates run on the
 * shared handler, with a second isConnected check because the connection may drop between posting
 * and running. setRequestConfig should run before startRequest.
 */
package com.nortetia.roav.location.implement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nortetia.roav.location.output.LocationLogs;
import com.nortetia.roav.location.output.LocationRequestConfig;
import com.nortetia.roav.location.output.LocationUtils;

class GoogleLocationEngine implements ILocationEngine {
    private static final String TAG = "RoavLocationGoogleEngine";


    /**
     * Null when the services were unavailable at construction; startRequest tries again to build
     * it.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mGoogleLocationRequest;

    private LocationRequestConfig locationRequestConfig;
    private long interval;
    private int minDistance;
    private long lastLocationChangeTime;

    /**
     * True from startRequest until cancelRequest, including the time spent waiting for the
     * connection.
     */
    private boolean isGoogleRequest = false;
    private final Handler locationHandler;

    Context context;
    ILocationSwitcher switcher;

    GoogleLocationEngine(Context context, ILocationSwitcher switcher, Handler locatonHandler) {
        this.context = context;
        this.switcher = switcher;
        this.locationHandler = locatonHandler;
        buildGoogleLocationClient();
    }


    private void buildGoogleLocationClient() {
        if (LocationUtils.getServicesAvailable(context)) {
            LocationLogs.i(TAG, "buildGoogleLocationClient");
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(googleConnCallBack)
                    .addOnConnectionFailedListener(googleConnFailedCallBack)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    GoogleApiClient.ConnectionCallbacks googleConnCallBack = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            LocationLogs.i(TAG, "onConnected");
            // With no pending request, a new connection registers nothing.
            if(isGoogleRequest) {
                // a request was pending while connecting; reset the flag so startRequest goes through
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

    LocationListener googleLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationLogs.i(TAG, "on google LocationChanged " + location);
            lastLocationChangeTime = SystemClock.elapsedRealtime();
            switcher.onLocationChange(location);
        }
    };

    @SuppressLint("MissingPermission")
    @Override
    public void startRequest() {
        if (!isGoogleRequest) {
            // Set before the connection checks so that onConnected can see a request is pending.
            isGoogleRequest = true;
            lastLocationChangeTime = SystemClock.elapsedRealtime();
            if (mGoogleApiClient == null) {
                // If the services are still unavailable, the client stays null while the flag
                // stays true, so later start calls do nothing until cancelRequest clears it.
                buildGoogleLocationClient();
            } else if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else {
                // Rebuilt on each start from the current values; with interval 1000 and
                // minDistance 0, fixes come about once a second with no distance filter, and the
                // fastest interval equal to interval keeps them from coming more often.
                mGoogleLocationRequest = new LocationRequest();
                mGoogleLocationRequest.setInterval(interval);
                mGoogleLocationRequest.setFastestInterval(interval);
                mGoogleLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mGoogleLocationRequest.setSmallestDisplacement(minDistance);
                locationHandler.post(() -> {
                    // Checked again on the handler's thread, since the connection can drop after
                    // the post.
                    if (mGoogleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi
                                .requestLocationUpdates(mGoogleApiClient,
                                        mGoogleLocationRequest,
                                        googleLocationListener);
                    }
                });
            }
        }
    }

    @Override
    public void cancelRequest() {
        LocationLogs.i(TAG, "cancelGoogleRequest");
        if (isGoogleRequest) {
            isGoogleRequest = false;
            // The request stays null until a start has reached the connected branch, so a request
            // still waiting for a connection is cancelled just by clearing the flag.
            if (mGoogleLocationRequest != null) {
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    locationHandler.post(() -> {
                        if (mGoogleApiClient.isConnected()) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, googleLocationListener);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void setRequestConfig(LocationRequestConfig locationRequestConfig) {
        this.locationRequestConfig = locationRequestConfig;
        interval = locationRequestConfig.getInterval();
        minDistance = locationRequestConfig.getMinDistance();
    }

    @SuppressLint("MissingPermission")
    @Override
    public Location getLastLocation() {
        // Returns null instead of waiting when there is no connected client.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            return null;
        }
        // Same LocationUtils check as the GPS engine, so both engines return last fixes in one
        // form.
        Location googleLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        return LocationUtils.checkAndTransformLastLocation(googleLocation);
    }

    @Override
    public long getLastChangeTime() {
        return lastLocationChangeTime;
    }
}
