package com.nortetia.roav.parser;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DexLoader {

    private static final String TAG = "DexLoader";

    /**
     * Single parser kept for the whole process through the singleton.
     */
    DexFileParser fileParser;
    List<ApkLoadListener> apkLoadListeners;

    private DexLoader() {
        fileParser = new DexFileParser();
        apkLoadListeners = new ArrayList<>();
    }

    private static class InstanceHolder {
        static DexLoader instance = new DexLoader();
    }

    /**
     * Lazy, thread-safe singleton through the holder class idiom.
     */
    public static DexLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns null on any load error; listeners are told of success or failure in both cases.
     */
    public ClassLoader load(Context context, String folderName) {
        ClassLoader classLoader = null;
        try {
            classLoader = fileParser.loadDex(context, folderName);
        }catch (Exception e){
            Log.d(TAG, "failed to load dex file");
        }

        // notify
        ApkLoadListener[] listeners = new ApkLoadListener[apkLoadListeners.size()];
        // Iterates a copy so a listener can register another one during notification.
        apkLoadListeners.toArray(listeners);
        for (ApkLoadListener listener : listeners) {
            if (classLoader == null) {
                listener.onLoadFailed();
            }else {
                listener.onLoadSuccess(classLoader);
            }
        }
        return classLoader;
    }

    /**
     * Returns this so registrations can be chained.
     */
    public DexLoader registerLoadListener(ApkLoadListener listener) {
        this.apkLoadListeners.add(listener);
        return this;
    }
}
