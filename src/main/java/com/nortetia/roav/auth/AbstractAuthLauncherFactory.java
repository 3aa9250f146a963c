package com.nortetia.roav.auth;

import android.app.Activity;

/**
 * Makes the launcher for a platform name; null for a platform the app does not support.
 */
public abstract class AbstractAuthLauncherFactory {

    /**
     * activity is the one the first sign-in for this platform starts from.
     */
    protected abstract AuthLauncher createLauncher(String platform, Activity activity);
}
