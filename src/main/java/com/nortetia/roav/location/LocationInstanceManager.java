package com.nortetia.roav.location;

import android.content.Context;

/**
 * Holds the one MultiLocationImplement of the process; MultiLocationService sets it up with its
 * context on creation (only the first time, so the engines and their thread are made once).
 */
public class LocationInstanceManager {
    private static LocationInstanceManager instance;
    /**
     * Static, so it is set once per process whatever manager instance is used.
     */
    private static MultiLocationInterface multiLocationInterface;

    public static synchronized LocationInstanceManager getInstance() {
        if (instance == null) {
            instance = new LocationInstanceManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (multiLocationInterface == null) {
            MultiLocationImplement implement = new MultiLocationImplement();
            // Application context, so the long-lived implementation keeps no activity or service
            // alive.
            implement.init(context.getApplicationContext());
            multiLocationInterface = implement;
        }
    }

    /**
     * Null until init has run.
     */
    public static MultiLocationInterface getMultiLocationInterface() {
        return multiLocationInterface;
    }
}
