/*
 * Static entry point that drives MultiLocationService through intents whose start_action extra is
 * 0 to start, 1 to cancel and 2 to stop, plus helpers for permission, provider and Play services
 * checks. Every startLocationRequest overload ends in startLocationRequestWithConfig, which checks
 * permission and the config before starting the service. A process-wide lastLocation, set through
 * setLastLocation, is the first source getLastLocaton consults.
 */
package com.nortetia.roav.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationManagerWrapper {
    public static final long DEFAULT_INTERVAL = 1000;
    /**
     * Five minutes, 300000 ms; LocationUtils treats fixes this old or older as stale.
     */
    public static final long LAST_TIME_OUT = 5 * 60 * 1000;



    private static final String TAG = "RoavLocationWrapper";

    public static boolean isLocalLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;
        // True when either the GPS or the network provider is enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean getServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }


    private static Location lastLocation;

    /**
     * Returns the cached value with no permission check and no age check.
     */
    @Deprecated
    public static Location getLastLocation() {
        LocationLogs.i(TAG, "getLastLocation" + lastLocation);

        return lastLocation;
    }

    public static Location getLastLocaton(Context context) {
        if (context == null) return null;
        // Either fine or coarse permission is enough to continue.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // The cached fix wins whatever its age; next comes the running service's fix, and only
        // when there is no service instance is LocationManager read directly.
        Location location = lastLocation;
        if (location != null) {
            return location;
        }
        if (MultiLocationService.getInstance() != null)
            return MultiLocationService.getInstance().getLastLocation();
        else {
            return LocationUtils.getLastLocation(context);
        }
    }

    public static void startLocationRequest(Context context, long interval, boolean isBackgroundExist) {
        startLocationRequest(context, interval, 0, isBackgroundExist);
    }

    public static void startLocationRequest(Context context, long interval, int minDistance, boolean isBackgroundExist) {
        // The timeout is 15 intervals with a floor of 15 s: an interval of 500 gives 7500, raised
        // to 15000, while 2000 gives 30000.
        long locationTime = 15 * interval;
        if (locationTime < 15000) {
            locationTime = 15000;
        }
        startLocationRequestWithConfig(context, new LocationRequestConfig.Builder()
                .interval(interval).timeout(locationTime).minDistance(minDistance)
                .strategy(
                        // 有谷歌服务时为2或0，没有谷歌服务时为1(GPS)
                        getServicesAvailable(context) ? isBackgroundExist ? 2 : 0 : 1
                ).retryAfterTimeOut(true).build());
    }


    public static void startLocationRequestWithConfig(Context context, LocationRequestConfig locationRequestConfig) {
        LocationLogs.i(TAG, "startLocationRequestWithConfig");
        // Null input and missing permission return silently, before the config is validated.
        if (context == null || locationRequestConfig == null) return;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //没有安装谷歌服务的手机，直接使用GPS
        if(!getServicesAvailable(context)){
            // Overrides any strategy the caller chose and changes the passed config object itself.
            locationRequestConfig.setStrategy(1);
        }
        // The interval must be positive; the timeout only has to be positive when retry after
        // timeout is on.
        if (locationRequestConfig.getInterval() <= 0) {
            throw new IllegalArgumentException("invalid location interval ");
        }
        if (locationRequestConfig.getTimeout() <= 0 && locationRequestConfig.isRetryAfterTimeOut()) {
            throw new IllegalArgumentException("invalid location timeout ");
        }
        Intent intent = new Intent(context, MultiLocationService.class);
        intent.putExtra("start_action", 0);
        intent.putExtra("LOCATION_REQUEST_CONFIG", locationRequestConfig);
        // From API 26 the service is started with startForegroundService, after which it has to
        // call startForeground within a short time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            context.startForegroundService(intent);
        } else {

            context.startService(intent);
        }
    }

    /**
     * @param context
     * @param interval update interval /millisecond
     */
    public static void startLocationRequest(Context context, long interval) {
        startLocationRequest(context, interval, false);
    }

    public static void startLocationRequest(Context context) {
        startLocationRequest(context, DEFAULT_INTERVAL);
    }

    public static void cancelLocationRequest(Context context) {
        LocationLogs.i(TAG, "cancelLocationRequest");
        Intent intent = new Intent(context, MultiLocationService.class);
        intent.putExtra("start_action", 1);
        // Exceptions from starting the service for a cancel are printed and swallowed, so they do
        // not reach the caller.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopLocationService(Context context) {
        LocationLogs.i(TAG, "clearLocationService");
        Intent intent = new Intent(context, MultiLocationService.class);
        intent.putExtra("start_action", 2);
        // Uses plain startService on every API level, with no exception handling.
        context.startService(intent);
    }

    public static void setLastLocation(Location location) {
        // Replaces the cached fix that getLastLocaton returns first; passing null clears it.
        lastLocation = location;
    }


}
