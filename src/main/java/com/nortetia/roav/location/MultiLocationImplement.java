/*
 * Runs three location engines (Google, GPS and network) on one background handler thread, keeps
 * the best fix seen so far and posts each accepted fix on the default EventBus. init must run
 * first, because it builds the engines that startLocation and refreshStrategy call into. A request
 * starts every engine except network under strategy 3. If the config asks for retries, a watchdog
 * restarts the whole request on the main thread once the engine that matters has gone quiet longer
 * than the timeout. Incoming fixes are filtered by needRefresh, and an accurate non-network fix
 * can cancel the weaker engines early.
 */
package com.nortetia.roav.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;


import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MultiLocationImplement implements MultiLocationInterface, ILocationSwitcher {
    private static final String TAG = "MultiLocationImplement";
    private static final String LOCATION_MANAGER_NAME = "MultiLocationThread";
    private static MultiLocationService instance;

    private Context context;
    private Handler handler;
    private Handler locationHandler;
    private Location lastLocation;
    private GoogleLocationEngine googleLocationEngine;
    private GPSLocationEngine gpsLocationEngine;
    private NetworkLocationEngine networkLocationEngine;
    private LocationRequestConfig locationRequestConfig;
    private int strategy;
    /**
     * Default of 2000 ms, used until a config replaces it; the watchdog period is twice this
     * value.
     */
    private long interval = 2000;
    private long timeout;
    /**
     * True between startLocation and cancelLocation; the watchdog thread reads it as well as the
     * caller's thread.
     */
    private boolean isRequest = false;
    private ScheduledExecutorService scheduledExecutorService;
    private long scheduleRate;


    @Override
    public void init(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());

        HandlerThread locationManagerThread = new HandlerThread(LOCATION_MANAGER_NAME);
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        locationManagerThread.start();
        locationHandler = new Handler(locationManagerThread.getLooper());


        // All three engines get this object and share the same background handler, so their work
        // runs off the main thread.
        googleLocationEngine = new GoogleLocationEngine(context, this, locationHandler);
        gpsLocationEngine = new GPSLocationEngine(context, this, locationHandler);
        networkLocationEngine = new NetworkLocationEngine(context, this, locationHandler);
    }

    @Override
    public void startLocation(LocationRequestConfig config) {
        // The config must be applied first so that startTimer reads the new interval, timeout and
        // retry flag.
        refreshStrategy(config);
        startLocation();
    }


    @Override
    public void onLocationChange(Location location) {
        if (location == null) {
            return;
        }

        String locationProvider = location.getProvider();
        // A fix that needRefresh rejects is dropped without cancelling any engine.
        if (needRefresh(location)) {
            refreshLocalLocation(location);
            // an accurate non-network fix makes the network (and, unless it came from gps, the gps) request unnecessary
            if (!"network".equals(locationProvider) && LocationUtils.hasAccurateLocation(location)) {
                // Under strategy 2 every engine keeps running whatever the accuracy.
                if (strategy != 2) {
                    networkLocationEngine.cancelRequest();
                    if (!"gps".equals(locationProvider)) {
                        gpsLocationEngine.cancelRequest();
                    }
                }
            }
        }
    }

    private void refreshStrategy(LocationRequestConfig config) {
        locationRequestConfig = config;
        strategy = locationRequestConfig.getStrategy();
        interval = locationRequestConfig.getInterval();
        this.timeout = locationRequestConfig.getTimeout();
        // Engines get the config before any restart, so the next startRequest uses it.
        googleLocationEngine.setRequestConfig(locationRequestConfig);
        gpsLocationEngine.setRequestConfig(locationRequestConfig);
        networkLocationEngine.setRequestConfig(locationRequestConfig);
    }


    @Override
    public void cancelLocation() {
        LocationLogs.i(TAG, "cancelLocation isRequest" + isRequest);
        // Repeated calls do nothing after the first, since the flag is cleared here.
        if (isRequest) {
            isRequest = false;
            googleLocationEngine.cancelRequest();
            gpsLocationEngine.cancelRequest();
            networkLocationEngine.cancelRequest();
            cancelTimer();
        }
    }


    private void cancelTimer() {
        if (scheduledExecutorService != null) {
            LocationLogs.i("cancelTimer");
            // shutdownNow only stops future runs; a restart already posted to the main handler
            // still executes.
            scheduledExecutorService.shutdownNow();
        }
        scheduledExecutorService = null;
    }

    private void startLocation() {
        LocationLogs.i(TAG, "startLocation isRequest" + isRequest);
        // Cancelling first also shuts down the old watchdog, so at most one executor exists at a
        // time.
        if (isRequest) {
            cancelLocation();
        }
        isRequest = true;
        googleLocationEngine.startRequest();
        gpsLocationEngine.startRequest();
        startTimer();
        // Strategy 3 never starts the network engine.
        if (strategy != 3) {
            networkLocationEngine.startRequest();
        }
    }

    private void startTimer() {
        if (locationRequestConfig.isRetryAfterTimeOut()) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // Example: interval 2000 gives a check every 4000 ms, with the first check 4000 ms
            // after the start.
            scheduleRate = interval * 2;
            scheduledExecutorService.scheduleAtFixedRate(() -> {
                LocationLogs.i(TAG, "cur:" + SystemClock.elapsedRealtime() + "lastGPS:" + gpsLocationEngine.getLastChangeTime() + "lastGoogleInitTime" +
                        googleLocationEngine.getLastChangeTime() + "timeout:" + timeout);
                if (isRequest && isTimeOut(SystemClock.elapsedRealtime())) {
                    // The restart is posted to the main thread instead of running here, because
                    // cancelLocation shuts down this very executor.
                    handler.post(() -> {
                        cancelLocation();
                        startLocation();
                    });
                }
            }, scheduleRate, scheduleRate, TimeUnit.MILLISECONDS);
        }
    }


    @SuppressLint("MissingPermission")
    @Override
    public Location getLastLocation() {
        // The cached fix wins. Otherwise the Google engine's last fix is returned without being
        // cached, and only the LocationUtils fallback is stored, which may still be null.
        if (lastLocation != null) {
            return lastLocation;
        }
        Location location;
        location = googleLocationEngine.getLastLocation();
        if (location == null) {
            lastLocation = LocationUtils.getLastLocation(context);
            return lastLocation;
        }
        return location;

    }

    /**
     * Set lastLocation and post it as a LocationChangeVo.
     */
    private void refreshLocalLocation(Location location) {
        LocationUtils.transformLocation(location);
        lastLocation = location;
        EventBus.getDefault().post(new LocationChangeVo(location));
    }


    /**
     * Whether the given location should replace lastLocation.
     */
    private boolean needRefresh(Location location) {
        // Example: last fix accuracy 20 and the new fix 50 away with accuracy 40 gives
        // 20+50=70>40, so it replaces the old fix; with accuracy 80 the old fix is kept.
        if (location == null) {
            return false;
        } else if (lastLocation == null) {
            return true;
        } else if (LocationUtils.hasAccurateLocation(location)) {
            return true;
        } else if (lastLocation.getAccuracy() + LocationUtils.getDistance(lastLocation, location) > location.getAccuracy()) {
            return true;
        }
        return false;
    }


    private boolean isTimeOut(long curr) {
        // Strategies 1 and 3, or services reported unavailable, judge by the GPS engine; otherwise
        // by the Google engine. Example: timeout 10000, last change at 5000 and now 16000 gives
        // 11000>10000, so it has timed out.
        if (strategy == 1
                || strategy == 3
                || !LocationManagerWrapper.getServicesAvailable(context)) {
            return curr - gpsLocationEngine.getLastChangeTime() > timeout;
        }
        return curr - googleLocationEngine.getLastChangeTime() > timeout;
    }


}
