/*
 * Public entry point that turns start, cancel and stop calls into intents for
 * MultiLocationService, with start_action 0, 1 or 2. The startLocationRequest overloads fill in
 * defaults (interval 1000 ms, minDistance 0, no multi-source) and build a LocationRequestConfig,
 * which startLocationRequestWithConfig validates and sends. Start requests and last-location reads
 * need fine or coarse location permission; without either they do nothing or return null. Cancel
 * and stop are sent with no permission check.
 */
package com.nortetia.roav.location.implement;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.nortetia.roav.location.output.ILocationManagerWrapper;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.LocationLogs;
import com.nortetia.roav.location.output.LocationRequestConfig;
import com.nortetia.roav.location.output.LocationUtils;
import com.nortetia.roav.location.output.MultiLocationService;

public class LocationManagerWrapper implements ILocationManagerWrapper {

    private static final String TAG = "RoavLocationWrapper";

    /**
     * Default interval in milliseconds, used by the single-argument overload.
     */
    public final static long DEFAULT_INTERVAL = 1000;

    private Location lastLocation;

    Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public Location getLastLocation(Context context) {
        Location location = null;
        if (context != null) {
            // Either permission is enough; with neither, null is returned without asking the
            // location layer.
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Read from the shared LocationInstanceManager instance rather than from this
                // wrapper's own state.
                location = LocationInstanceManager.getInstance().getMultiLocationInterface().getLastLocation();
            }
        }
        return location;
    }

    @Override
    public void startLocationRequest(Context context) {
        startLocationRequest(context, DEFAULT_INTERVAL);
    }

    @Override
    public void startLocationRequest(Context context, long interval) {
        startLocationRequest(context, interval, false);
    }

    @Override
    public void startLocationRequest(Context context, long interval, boolean openMultiSource) {
        startLocationRequest(context, interval, 0, openMultiSource);
    }

    @Override
    public void startLocationRequest(Context context, long interval, int minDistance, boolean openMultiSource) {
        // Errors are logged and swallowed, so this overload never throws; for example interval 0
        // passes here but then fails the interval check in startLocationRequestWithConfig, and
        // only a log line results.
        try {
            Log.d(TAG, "start LocationRequestWith openMultiSource");
            if (context != null) {
                // Timeout is 15 times the interval with a 15 s floor: 1000 gives 15000, 2000 gives
                // 30000, and 500 gives 7500, which is raised to 15000.
                long timout = interval * 15;
                if (timout < 15000) {
                    timout = 15000;
                }
                // strategy 1 is used when Play services are missing, 2 when multiple sources are wanted
                int strategy = 0;
                // The services check comes first, so missing services give strategy 1 even when
                // openMultiSource is true.
                if (!LocationUtils.getServicesAvailable(context)) {
                    strategy = 1;
                } else if(openMultiSource){
                    strategy = 2;
                }

                LocationRequestConfig locationRequestConfig = new LocationRequestConfig.Builder()
                        .interval(interval)
                        .timeout(timout)
                        .minDistance(minDistance)
                        .strategy(strategy)
                        .retryAfterTimeOut(true)
                        .build();
                startLocationRequestWithConfig(context, locationRequestConfig);
            }
        } catch (Exception e) {
            Log.d(TAG, "error:" + e.toString());
        }
    }

    @Override
    public void startLocationRequestWithConfig(Context context, LocationRequestConfig locationRequestConfig) {
        Log.d(TAG, "startLocationRequest With Config");
        if (context != null && locationRequestConfig != null) {
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Strategy is forced to 1 here as well, so configs that callers build themselves
                // get the same fallback.
                if (!LocationUtils.getServicesAvailable(context)) {
                    locationRequestConfig.setStrategy(1);
                }
                // These checks run only after the permission check and throw to any caller of this
                // method directly.
                if (locationRequestConfig.getInterval() <= 0) {
                    throw new IllegalArgumentException("invalid location interval ");
                }
                // A timeout of zero or less is accepted only when retrying after a timeout is
                // turned off.
                if (locationRequestConfig.getTimeout() <= 0 && locationRequestConfig.isRetryAfterTimeOut()) {
                    throw new IllegalArgumentException("invalid location timeout ");
                }
                Intent intent = new Intent(context, MultiLocationService.class);
                intent.putExtra("start_action", 0);
                intent.putExtra("LOCATION_REQUEST_CONFIG", locationRequestConfig);
                // On API 26 and later a background start must use startForegroundService, and the
                // platform then requires the service to call startForeground soon after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        }
    }

    @Override
    public void cancelLocationRequest(Context context) {
        LocationLogs.i(TAG, "cancelLocationRequest");
        Intent locationManagerIntent = new Intent(context, MultiLocationService.class);
        // Action 1 is sent with no config and no permission check.
        locationManagerIntent.putExtra("start_action", 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(locationManagerIntent);
        } else {
            context.startService(locationManagerIntent);
        }
    }

    @Override
    public void stopLocationService(Context context) {
        LocationLogs.i(TAG, "clearLocationService");
        Intent locationManagerIntent = new Intent(context, MultiLocationService.class);
        // Action 2, sent the same way as cancel.
        locationManagerIntent.putExtra("start_action", 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(locationManagerIntent);
        } else {
            context.startService(locationManagerIntent);
        }
    }

}
