/*
 * Runs location requests inside a started Android service that stays in the foreground on API 26
 * and later. Incoming intents carry an int action code that is passed on to the
 * MultiLocationInterface that LocationInstanceManager supplies after init in onCreate. A static
 * instance lets callers read the last location without binding. A settings observer re-posts the
 * last known location on EventBus whenever the location providers setting changes.
 */
package com.nortetia.roav.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import androidx.annotation.Nullable;
import android.util.Log;

import com.nortetia.roav.location.notification.LocationNotificationBuilder;
import com.nortetia.roav.location.output.notification.LocationNotificationParams;

import org.greenrobot.eventbus.EventBus;

public class MultiLocationService extends Service {

    //这里放文件名方便一些
    private static final String TAG = "RoavLocationMultiLoc";

    /**
     * Assigned in onCreate and cleared in onDestroy, so it is non-null only while the service is
     * alive.
     */
    private static MultiLocationService instance;

    /**
     * Can be null, in which case getLastLocation returns null and onStartCommand skips action
     * handling.
     */
    private MultiLocationInterface multiLocationImplement;
    /**
     * Intent extra key for the action code; a missing extra reads as 0, which is START_REQUEST.
     */
    public static final String ACTION = "start_action";
    public static final String LOCATION_REQUEST_CONFIG = "LOCATION_REQUEST_CONFIG";

    /**
     * 请求开始
     */
    public static final int START_REQUEST = 0;

    /**
     * 取消请求
     */
    public static final int CANCEL_REQUEST = 1;

    /**
     * 清除定位Service
     */
    public static final int CLEAR_SERVICE = 2;

    @Override
    public void onCreate() {
        // On API 26+ a started service must promote itself with a notification, so this runs
        // before any other setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "VERSION_CODES >= 26");
            LocationNotificationBuilder nc = new LocationNotificationBuilder();
            startForeground(LocationNotificationParams.notificationId, nc.configNotification(this));
        }
        super.onCreate();
        instance = this;
        // init has to come first, because getMultiLocationInterface reads what init prepares.
        LocationInstanceManager.getInstance().init(this);
        multiLocationImplement = LocationInstanceManager.getMultiLocationInterface();
        // Watches the secure location providers setting, without descendant URIs, so GPS on/off
        // toggles reach mGpsMonitor.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                false, mGpsMonitor);
    }

    /**
     * The running service, or null when it is not running.
     */
    public static MultiLocationService getInstance() {
        return instance;
    }

    public Location getLastLocation() {
        return multiLocationImplement == null ? null : multiLocationImplement.getLastLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Pairs with the registration in onCreate so the observer does not outlive the service.
        getContentResolver().unregisterContentObserver(mGpsMonitor);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding yields no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int lag, int startId) {
        // 1 equals Service.START_STICKY, returned whenever an action is handled.
        int SUPERSTART = 1;
        // Repeated on every start call so the foreground state holds even when the service is
        // started again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "VERSION_CODES >= 26");
            LocationNotificationBuilder nc = new LocationNotificationBuilder();
            startForeground(LocationNotificationParams.notificationId, nc.configNotification(this));
        }
        // A null intent, as on a sticky restart, or a missing implementation defers to the default
        // return value.
        if (intent == null || multiLocationImplement == null) {
            SUPERSTART = super.onStartCommand(intent, lag, startId);
            return SUPERSTART;
        }
        // Codes other than 0, 1 and 2 do nothing but still return 1.
        int action = intent.getIntExtra(ACTION, 0);
        LocationLogs.i(TAG, "onStartCommand action:" + action);
        if (action == START_REQUEST) {
            // A start intent without the config extra passes null through to startLocation.
            LocationRequestConfig locationRequestConfig = intent.getParcelableExtra(LOCATION_REQUEST_CONFIG);
            multiLocationImplement.startLocation(locationRequestConfig);
        } else if (action == CANCEL_REQUEST) {
            multiLocationImplement.cancelLocation();
        } else if (action == CLEAR_SERVICE) {
            // Cancels tracking before stopSelf so that no request outlives the service.
            multiLocationImplement.cancelLocation();
            this.stopSelf();
        }

        return SUPERSTART;
    }

    //GPS是否关闭监听
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (multiLocationImplement != null) {
                boolean enable;
                LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (mLocationManager != null) {
                    // The flag is only logged; the event below is posted whether GPS was turned on
                    // or off.
                    enable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    LocationLogs.i(TAG, "ContentObserver change enable:" + enable);
                    Location location = multiLocationImplement.getLastLocation();
                    if (location != null) {
                        // Subscribers get the cached location again so they can react to the
                        // provider change.
                        EventBus.getDefault().post(new LocationChangeVo(location));
                    }
                }
            }
        }
    };

}
