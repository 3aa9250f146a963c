package com.nortetia.roav.auth;

import android.app.Activity;

/**
 * Runs one platform's sign-in from an Activity and reports the outcome to the callback of the
 * latest auth call.
 */
public abstract class AuthLauncher<T> {

    protected Activity mActivity;
    private AuthCallback<T> mCallback;

    public AuthLauncher(Activity activity) {
        mActivity = activity;
    }

    /**
     * Whether this platform's sign-in can start; when false, auth is not called.
     */
    protected abstract boolean prepare();

    protected void auth(AuthCallback<T> callback) {
        // Replaces any earlier callback, which then never hears back. Subclasses call this before
        // starting the sign-in.
        mCallback = callback;
    }

    protected void callSuccess(T result) {
        // Cleared before delivery, so each callback fires at most once, and a callback that starts
        // a new auth keeps its new callback.
        AuthCallback<T> callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    protected void callError(Exception e) {
        AuthCallback<T> callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onError(e);
        }
    }

    /**
     * Releases what the launcher holds; a result arriving afterwards reaches no callback.
     */
    protected void detach() {
        mCallback = null;
    }
}
