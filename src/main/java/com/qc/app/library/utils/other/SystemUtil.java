package com.qc.app.library.utils.other;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.Locale;

/**
 * Device facts (Android ID, status bar height, system language) and waking the screen.
 */
public class SystemUtil {

    /** How long the screen is held on after {@link #unlockScreen(Context)}. */
    private static final long WAKE_TIME_MS = 10 * 1000;

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Height in pixels of the system status bar, or 0 when the system does not define one.
     */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name among the platform's dimension resources; an id of 0 means there is no
        // such resource.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Language code of the system locale, e.g. "en".
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Turns the screen on for a short while so an alert can be seen; the activity shown then
     * passes the keyguard with its own window flags.
     */
    @SuppressWarnings("deprecation")
    public static void unlockScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a power service the screen is simply not woken.
        if (pm == null) {
            return;
        }
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "roav:unlockScreen");
        // Acquired with a timeout, so the lock releases itself after 10 s and nothing has to
        // release it.
        wakeLock.acquire(WAKE_TIME_MS);
    }
}
