package com.nortetia.roav.auth;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts third-party sign-ins by platform name. Each platform's launcher is made once by the
 * factory and reused, until detach releases them all.
 */
public class AuthPlatformCaller {

    private final AbstractAuthLauncherFactory mFactory;
    private final Map<String, AuthLauncher> mLaunchers = new HashMap<>();

    public AuthPlatformCaller(AbstractAuthLauncherFactory factory) {
        mFactory = factory;
    }

    @SuppressWarnings("unchecked")
    public void auth(Activity activity, String platform, AuthCallback callback) {
        // A launcher keeps the activity of the first call for its platform and is reused from
        // other activities until detach.
        AuthLauncher launcher = mLaunchers.get(platform);
        if (launcher == null) {
            launcher = mFactory.createLauncher(platform, activity);
            if (launcher == null) {
                // Nothing is cached for an unsupported platform, so the factory is asked again
                // next time.
                callback.onError(new IllegalArgumentException("Unsupported sign-in platform: " + platform));
                return;
            }
            mLaunchers.put(platform, launcher);
        }
        // prepare runs on every call, not only the first, so a platform that was unavailable can
        // become available later.
        if (!launcher.prepare()) {
            callback.onError(new IllegalStateException(platform + " sign-in is not available"));
            return;
        }
        launcher.auth(callback);
    }

    public void detach() {
        for (AuthLauncher launcher : mLaunchers.values()) {
            launcher.detach();
        }
        mLaunchers.clear();
    }
}
