package com.nortetia.roav.keepalive;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.keepalive.notification.AliveNotificationBuilder;
import com.nortetia.roav.keepalive.notification.AliveNotificationParams;
import com.nortetia.roav.keepalive.optimize.ICompatOptimizer;
import com.nortetia.roav.keepalive.optimize.OptimizeApi;
import com.qc.app.library.utils.other.ContextUtils;

import java.util.List;

/**
 * Keeps the app alive while the Spectrum charger should be reconnected in the background: the BLE
 * service runs in the foreground with the ongoing notification described by
 * AliveNotificationParams. Keep-alive has failed when auto-connect has been polling without
 * success for longer than BLEConnManager allows; on phones with a known vendor battery optimizer
 * the user is then sent to the keep-alive guide.
 */
public class KeepAliveManager {

    private static final String SP_NAME = "keep_alive";
    private static final String KEY_ON = "keep_alive_on";

    private static final KeepAliveManager INSTANCE = new KeepAliveManager();

    public static KeepAliveManager getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return ContextUtils.getInstance().getContext();
    }

    private SharedPreferences preferences() {
        return context().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void startKeepAlive() {
        // The flag is saved even without a notification, so isKeepAliveFailed still reports.
        preferences().edit().putBoolean(KEY_ON, true).apply();
        // Without a channel no notification can be built, so the service is not moved to the
        // foreground.
        if (AliveNotificationParams.channelId == null) return; // the Application set no notification
        BLEConnManager.getInstance().startForeground(AliveNotificationParams.notificationId,
                new AliveNotificationBuilder().configNotification(context()));
    }

    public void cancelKeepALive() {
        // With the flag off, later auto-connect failures no longer count as keep-alive failure.
        preferences().edit().putBoolean(KEY_ON, false).apply();
        BLEConnManager.getInstance().stopForeground(AliveNotificationParams.notificationId);
    }

    public boolean isKeepAliveFailed() {
        // Reported only while keep-alive is on.
        return preferences().getBoolean(KEY_ON, false) && BLEConnManager.getInstance().isAutoConnectFailed();
    }

    /** True when a vendor battery optimizer that can be switched off applies to this phone. */
    public boolean isSupportOptimize() {
        for (OptimizeApi api : OptimizeApi.values()) {
            List<ICompatOptimizer> optimizers = api.getOptimizers(context());
            // One applicable optimizer from any API is enough; a null list counts as none.
            if (optimizers != null && !optimizers.isEmpty()) return true;
        }
        return false;
    }
}
