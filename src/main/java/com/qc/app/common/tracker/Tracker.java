/*
 * Sends analytics events through Firebase Analytics and sets user properties. init must run first
 * with a Context; until then every method returns without doing anything. The sendEvent overloads
 * log under the param name, with key stored as the content type and param again as the item id.
 */
package com.qc.app.common.tracker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qc.app.common.event.AppLogs;

public final class Tracker {

    public static final String ENV = "Env";
    /**
     * Shared across all callers; set only by init and checked at the start of each method.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    public static void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void sendEvent(String key, final String param) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, key);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, param);
        // param is both the event name and ITEM_ID, so sendEvent("Settings", "Settings_BTMode")
        // logs an event named Settings_BTMode.
        mFirebaseAnalytics.logEvent(param, bundle);
        AppLogs.d("tracker [type:" + key + "], [id:" + param + "]");
    }

    public static void sendEvent(String key, final String param, Bundle bundle) {
        if (mFirebaseAnalytics == null) return;
        // Writes into the caller's bundle, overwriting any content type or item id entries it
        // already holds.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, key);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, param);
        mFirebaseAnalytics.logEvent(param, bundle);
        AppLogs.d("tracker bundle:" + key);
    }

    public static void sendEvent(String key, final String param, long duration) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, key);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, param);
        bundle.putLong(F3TrackerConstant.STAY_DURATION, duration);
        mFirebaseAnalytics.logEvent(param, bundle);
        AppLogs.d("tracker [type:" + key + "], [id:" + param + "]");
    }

    /**
     * Unlike sendEvent, type becomes the event name, and each null or empty field is left out of
     * the bundle rather than sent blank.
     */
    public static void sendNetEvent(String type, String name, String code, String message, String cost) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(name))
            bundle.putString(TrackerConstant.EVENT_NAME, name);
        if (!TextUtils.isEmpty(code))
            bundle.putString(TrackerConstant.EVENT_CODE, code);
        if (!TextUtils.isEmpty(message))
            bundle.putString(TrackerConstant.EVENT_MESSAGE, message);
        if (!TextUtils.isEmpty(cost))
            bundle.putString(TrackerConstant.EVENT_COST, cost);
        mFirebaseAnalytics.logEvent(type, bundle);
        AppLogs.d("tracker [type:" + type + "], [name:" + name + "], [code:" + code + "], [message:" + message + "], [cost:" + cost + "]");
    }

    public static void setUserProperty(String name, String value) {
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.setUserProperty(name, value);
    }

}
