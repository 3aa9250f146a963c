package com.nortetia.roav.auth;

/**
 * Result of one third-party sign-in, delivered on the main thread; T is the platform's account or
 * login result type.
 */
public abstract class AuthCallback<T> {

    /**
     * Empty by default, so subclasses override only the outcomes they need.
     */
    protected void onSuccess(T result) {
    }

    protected void onError(Exception e) {
    }
}
