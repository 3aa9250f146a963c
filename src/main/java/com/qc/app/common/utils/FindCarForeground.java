package com.qc.app.common.utils;

import android.app.Application;

/**
 * The find-car map's handle on the app's foreground state: it answers from, and registers its
 * listeners with, the one {@link Foreground} tracker, so the map hears the same switches as the
 * rest of the app even though it is created while an activity is already on screen.
 */
public final class FindCarForeground extends Foreground {

    /**
     * Wraps the tracker of the Application passed to the first get.
     */
    private static FindCarForeground instance;

    private final Foreground appForeground;

    /**
     * This object is never registered for lifecycle callbacks itself. All state lives in
     * appForeground, so both overrides delegate to it.
     */
    private FindCarForeground(Foreground appForeground) {
        this.appForeground = appForeground;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized FindCarForeground get(Application application) {
        if (instance == null) {
            instance = new FindCarForeground(Foreground.get(application));
        }
        return instance;
    }

    @Override
    public boolean isForeground() {
        return appForeground.isForeground();
    }

    @Override
    public Binding addListener(Listener listener) {
        return appForeground.addListener(listener);
    }
}
