package com.nortetia.roav.bluetooth.ble;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether any activity of the app is started; the BLE engines use it to choose foreground
 * or background timeouts. BLEConnManager.init hands it the Application.
 */
public class ApplicationStateMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * One monitor per process; every engine reads the same count.
     */
    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    private Application application;
    private int startedActivities;

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        // Passing the same application again does nothing, so the callbacks are never registered
        // twice.
        if (this.application == application) return;
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        // Starts seen before registration are unknown, so an activity that is already started
        // counts as background until its next start.
        startedActivities = 0;
        // application must not be null; the old one has already been unregistered by this point.
        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Floored at zero: a stop can arrive for an activity whose start came before registration.
        if (startedActivities > 0) startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
