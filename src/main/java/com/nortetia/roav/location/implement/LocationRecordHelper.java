/*
 * Records one location-sampling session and reports a single chosen fix to a listener.
 * startRecordLocation restarts a request through LocationManagerWrapper, holds a partial wake lock
 * and arms a 15 s timeout on the main thread. LocationChangeVo events arrive on the main thread,
 * are filtered by accuracy and sorted into fused and non-fused lists, and addRecordLocation can
 * end the session early once consecutive accurate fused fixes agree. Otherwise the timeout lets
 * selectLocation choose from the lists. onLocatingFinished then tears everything down and calls
 * onSuccess or onFailed; init must run first to create the handler and the timeout runnable and to
 * register for events.
 */
package com.nortetia.roav.location.implement;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.nortetia.roav.location.output.ILocationRecordHelper;
import com.nortetia.roav.location.output.LocationChangeVo;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.LocationLogs;
import com.nortetia.roav.location.output.LocationRecordListener;
import com.nortetia.roav.location.output.LocationUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationRecordHelper implements ILocationRecordHelper{
    private static final String TAG = "RecordLocationSelector";
    public static final int DEFAULT_LOCATING_TIME_OUT = 15 * 1000;
    public static final boolean DEFAULT_CHANGE_PROCESS_STATE = true;
    /**
     * The 20 s wake-lock limit is longer than the 15 s timeout, so the lock covers the whole
     * session and still expires if it is never released.
     */
    private static final long WAKE_LOCK_ACQUIRE_TIME = 20 * 1000;
    /**
     * Minimum number of fixes one list needs before selectLocation will choose from that list
     * alone.
     */
    private static final int VALID_FINAL_NUM = 2;
    public static final String NETWORK_PROVIDER = "network";
    public static final String GPS_PROVIDER = "gps";
    public static final String GOOGLE_RROVIDER = "fused";
    /**
     * Accuracy radius, as reported by Location.getAccuracy, that both fused fixes must not exceed
     * for an early pick.
     */
    private static final float LOCATION_QUICK_PICK_ACC = 30;
    /**
     * Largest LocationUtils.getDistance between two fixes that are still treated as agreeing.
     */
    private static final double VALIDATE_DISTANCE = 30;
    /**
     * Number of fused fixes that must be recorded before an early pick is tried.
     */
    private static final int GOOGLE_LOCATION_QUICK_PICK_NUM = 3;
    private static final long CONNECT_NOT_STABLE_TIME = 30 * 1000;
    Context mContext;
    private Runnable timeOutRunnable;
    private Handler handler;
    LocationRecordListener listener;
    private PowerManager.WakeLock mWakeLock;
    private ArrayList<Location> recordGoogleLocations = new ArrayList<>();
    private ArrayList<Location> recordNoGoogleLocations = new ArrayList<>();
    /**
     * Gates event handling; only true between a successful start and the end of the session.
     */
    boolean isRecording = false;

    @Override
    public void startRecordLocation(LocationRecordListener listener) {
        this.listener = listener;
        // Clearing happens before the enabled check, so a failed start also discards fixes from a
        // previous session.
        clearRecords();
        if (LocationUtils.isLocalLocationEnable(mContext)) {
            isRecording = true;
            acquireWakeLock();
            // Cancelling before starting leaves a single active request when a session is
            // restarted.
            LocationInstanceManager.getLocationManagerWrapper().cancelLocationRequest(mContext);
            LocationInstanceManager.getLocationManagerWrapper().startLocationRequest(mContext,1000,0,true);
            // Removing before posting keeps exactly one timeout pending.
            handler.removeCallbacks(timeOutRunnable);
            handler.postDelayed(timeOutRunnable,DEFAULT_LOCATING_TIME_OUT);
        } else {
            // When location is disabled, onFailed is called synchronously from within this call.
            if (listener != null) {
                listener.onFailed();
            }
            isRecording = false;
        }
    }

    private void clearRecords() {
        recordGoogleLocations.clear();
        recordNoGoogleLocations.clear();
    }

    private void releaseWakeLock() {
        LocationLogs.i("releaseWakeLock need" + (mWakeLock != null));
        if (mWakeLock != null) {
            // The lock is not reference-counted, so one release drops it; setting the field to
            // null lets the next acquire build a fresh lock.
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    @Override
    public void cancelRecord() {
        // Cancelling never calls the listener, unlike a timeout or an early finish.
        if (isRecording) {
            releaseWakeLock();
            stopLocating();
            isRecording = false;
            handler.removeCallbacks(timeOutRunnable);
        }
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        handler = new Handler(Looper.getMainLooper());
        timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                onRecordTimeOut();
            }
        };
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationgGet(LocationChangeVo vo) {
        Location location = vo.getLocation();
        // Events that arrive outside a session are ignored.
        if (location != null && isRecording) {
            LocationLogs.d(TAG, "onLocationgGet " + location);
            LocationLogs.d(TAG, "lat:" + location.getLatitude() + "lng:" + location.getLongitude());
            Location locationFinished = addRecordLocation(location);
            if (locationFinished != null) {
                onLocatingFinished(locationFinished);
            }
        }
    }

    private void onRecordTimeOut() {
        Location location = selectLocation();
        onLocatingFinished(location);
    }

    private void onLocatingFinished(Location location) {
        // State is cleared before the listener runs, so a listener that starts a new session from
        // onSuccess or onFailed is not undone afterwards.
        stopLocating();
        releaseWakeLock();
        handler.removeCallbacks(timeOutRunnable);
        isRecording = false;

        if (location != null) {
            if (listener != null) {
                listener.onSuccess(location);
            }

        } else if (listener != null) {
            listener.onFailed();
        }
    }

    private void stopLocating() {
        LocationInstanceManager.getLocationManagerWrapper().cancelLocationRequest(mContext);
    }

    private void acquireWakeLock() {
        LocationLogs.i("acquireWakeLock need" + (mWakeLock == null));
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
                mWakeLock.setReferenceCounted(false);
                mWakeLock.acquire(WAKE_LOCK_ACQUIRE_TIME);
                LocationLogs.i("acquireWakeLock success");
            }
        }
    }

    private Location addRecordLocation(Location location) {
        // Inaccurate fixes are dropped. Non-fused fixes are only stored for the timeout. A fused
        // fix can finish the session when it is at least the third, both it and the previous fused
        // fix have accuracy of 30 or less, and the two lie within 30 of each other.
        if (!LocationUtils.hasAccurateLocation(location)) {
            LocationLogs.d(TAG,"not LocationUtils.hasAccurateLocation(location)");
            return null;
        } else if (!GOOGLE_RROVIDER.equals(location.getProvider())) {
            recordNoGoogleLocations.add(location);
            return null;
        } else {
            recordGoogleLocations.add(location);
            int locSize = recordGoogleLocations.size();
            if (locSize < GOOGLE_LOCATION_QUICK_PICK_NUM) {
                return null;
            } else if (Float.compare(location.getAccuracy(), LOCATION_QUICK_PICK_ACC) > 0) {
                return null;
            } else {
                // Only the fix just before the current one is compared, not the whole list.
                Location lastLocation = recordGoogleLocations.get(locSize - 2);
                if (Float.compare(lastLocation.getAccuracy(), LOCATION_QUICK_PICK_ACC) > 0) {
                    return null;
                } else {
                    double distance = LocationUtils.getDistance(location, lastLocation);
                    LocationLogs.d(TAG,"distance:" + distance);
                    if (distance > VALIDATE_DISTANCE) {
                        return null;
                    } else {
                        // Example: previous accuracy 25, current 18 and a distance of 10 return
                        // the current fix; on equal accuracy the previous fix is returned.
                        if (lastLocation.getAccuracy() > location.getAccuracy()) {
                            return location;
                        }else{
                            return lastLocation;
                        }

                    }
                }
            }
        }
    }

    private Location selectLocation() {
        LocationLogs.d(TAG, "reLocations:" + recordGoogleLocations.size() + "noGoogle:" + recordNoGoogleLocations.size());
        // Priority order: two or more fused fixes, then two or more non-fused fixes, then exactly
        // one of each. Anything else, such as a single fused fix, yields null and so onFailed.
        if (recordGoogleLocations.size() >= VALID_FINAL_NUM) {
            return saveLocationFromGoogleData();
        }
        if (recordNoGoogleLocations.size() >= VALID_FINAL_NUM) {
            return saveLocationFromNoGoogleData();
        }
        if (recordGoogleLocations.size() == 1 && recordNoGoogleLocations.size() == 1) {
            return selectLocationFromMultiData();
        }
        return null;
    }

    private Location selectLocationFromMultiData() {
        LocationLogs.d(TAG, "selectLocationFromMultiData");
        Location location = recordNoGoogleLocations.get(0);
        // A GPS fix is taken outright, without checking it against the fused fix.
        if (GPS_PROVIDER.equals(location.getProvider())) {
            LocationLogs.d(TAG, "selectLocationFromMultiData save gps");
            return location;
        } else {
            Location gpsLocation = recordGoogleLocations.get(0);
            double distance = LocationUtils.getDistance(gpsLocation, location);
            LocationLogs.d(TAG, "gps google distance :" + distance);
            if (distance < VALIDATE_DISTANCE) {
                LocationLogs.d(TAG, "selectLocationFromMultiData save no-drift location");
                // Example: fused accuracy 12, network 20 and a distance of 10 return the fused
                // fix; on equal accuracy the network fix wins.
                if (Float.compare(gpsLocation.getAccuracy(), location.getAccuracy()) >= 0) {
                    return location;
                }
                return gpsLocation;
            }
            return null;
        }
    }

    private Location saveLocationFromNoGoogleData(){
        LocationLogs.d(TAG, "saveLocationFromNoGoogleData");
        Location lastLocation = null;
        Location mostAccLoc = null;
        // The first pass looks only at GPS-provider fixes, in arrival order.
        for (Location loc : recordNoGoogleLocations) {
            if (GPS_PROVIDER.equals(loc.getProvider())) {
                if (lastLocation == null) {
                    lastLocation = loc;
                    mostAccLoc = loc;
                    continue;
                } else {
                    // check drift against the previous gps fix
                    double distance = LocationUtils.getDistance(loc, lastLocation);
                    LocationLogs.d(TAG, "gps distance :"+distance);
                    // Example: consecutive GPS fixes 12 apart with accuracies 40 then 25 make the
                    // 25 fix lastLocation, and since 25<30 it is returned at once.
                    if (distance < VALIDATE_DISTANCE) {
                        if (Float.compare(loc.getAccuracy(), lastLocation.getAccuracy()) < 0) {
                            lastLocation = loc;
                        }
                        if (Float.compare(lastLocation.getAccuracy(), LOCATION_QUICK_PICK_ACC) < 0) {
                            //can save acc
                            return lastLocation;
                        }
                    }
                    // Tracks the smallest accuracy value; on a tie the later fix replaces it.
                    if (Float.compare(mostAccLoc.getAccuracy(), loc.getAccuracy()) < 0) {

                    } else {
                        mostAccLoc = loc;
                    }
                    // Advances even when the current fix is less accurate, so drift is always
                    // measured between neighbouring GPS fixes.
                    lastLocation = loc;
                }
            }
        }
        LocationLogs.d(TAG, "saveLocationFromNoGoogleData no find no-drift gps ");
        // Any GPS fix is preferred to every network-style fix.
        if (mostAccLoc != null) {
            LocationLogs.d(TAG, "saveLocationFromNoGoogleData most acc gps ");
            lastLocation = mostAccLoc;
            return lastLocation;
        }

        lastLocation = null;
        mostAccLoc = null;
        // Reached only when no GPS fix was recorded; picks the smallest accuracy among all fixes,
        // later on ties, and is non-null because selectLocation calls this with at least two
        // entries.
        for (Location loc : recordNoGoogleLocations) {
            if (lastLocation == null) {
                lastLocation = mostAccLoc = loc;
                continue;
            } else {
                if (Float.compare(mostAccLoc.getAccuracy(), loc.getAccuracy()) < 0) {

                } else {
                    mostAccLoc = loc;
                }
                lastLocation = loc;
            }
        }
        LocationLogs.d(TAG, "saveLocationFromNoGoogleData most acc network ");
        lastLocation = mostAccLoc;
        return lastLocation;
    }

    private Location saveLocationFromGoogleData() {
        LocationLogs.d(TAG, "saveLocationFromGoogleData");
        Location mostAccLoc = null;
        int locSize = recordGoogleLocations.size();
        // Starts at index 1, so the first recorded fused fix is never chosen. The strict
        // comparison keeps the earliest of equally accurate fixes, and with two or more entries
        // the result is non-null.
        for (int i = 1; i < locSize; i++) {
            Location loc = recordGoogleLocations.get(i);
            if (mostAccLoc == null) {
                mostAccLoc = loc;
            } else {
                if (Float.compare(loc.getAccuracy(), mostAccLoc.getAccuracy()) < 0) {
                    mostAccLoc = loc;
                }
            }
        }
        return mostAccLoc;
    }
}
