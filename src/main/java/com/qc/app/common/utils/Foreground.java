package com.qc.app.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app is in the foreground, i.e. at least one of its activities is started,
 * and tells listeners when that changes. One instance per process, registered on the
 * Application by the first {@link #init(Application)} or {@link #get(Application)}; the
 * Application should call init in onCreate so that no activity start is missed.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /** Told on every switch between foreground and background (main thread). */
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /** Handle of a registered listener. */
    public interface Binding {
        void unbind();
    }

    private static Foreground instance;
    /**
     * The Application the instance is registered on; a different one gets a fresh tracker.
     */
    private static Application registeredWith;

    /**
     * Copy-on-write lets a listener unbind itself during notification without breaking the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;
    /** An activity stopped only to be recreated (rotation etc.): its restart is not counted. */
    private boolean recreating;

    /**
     * Protected so FindCarForeground can extend it; everything else goes through init or get.
     */
    protected Foreground() {
    }

    public static synchronized Foreground init(Application application) {
        // one tracker for the running Application (a new Application, as each test has, gets its own)
        if (instance == null || registeredWith != application) {
            instance = new Foreground();
            registeredWith = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get(Application application) {
        return init(application);
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    public Binding addListener(final Listener listener) {
        listeners.add(listener);
        return new Binding() {
            @Override
            public void unbind() {
                listeners.remove(listener);
            }
        };
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // On rotation, the old instance stops with isChangingConfigurations true and the new one
        // starts. Skipping both keeps the count steady and spares listeners a background and
        // foreground pair.
        if (recreating) {
            recreating = false;
            return;
        }
        // Only the step from 0 to 1 reports foreground; later starts just count.
        if (startedActivities++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            recreating = true;
            return;
        }
        // The "> 0" check keeps the count from going below zero when an activity started before
        // registration stops.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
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
