package com.qc.app.library.utils.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public class NetUtils {

    /** Kind of the active network. */
    public enum NetType {
        WIFI, MOBILE, OTHER
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Available means a connection could be made; it need not be up yet, which
        // isNetworkConnected checks.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Kind of the active network; OTHER also when there is none (check the connection first).
     */
    public static NetType getAPNType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null) {
            return NetType.OTHER;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetType.MOBILE;
        }
        return NetType.OTHER;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null both when the service is missing and when no network is active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
