package com.qc.app.library.utils.other;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand. The Application calls
 * {@link #init(Context)} in onCreate; callers cast {@link #getContext()} to Application.
 */
public class ContextUtils {

    private static final ContextUtils INSTANCE = new ContextUtils();

    private Context context;

    private ContextUtils() {
    }

    public static ContextUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context of the given context (never an activity, so nothing leaks).
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        // Null until init has run, so code running before Application.onCreate gets no context.
        return context;
    }
}
