/*
 * Singleton that stores a flag for whether a dialog has been shown, logging each time the flag is
 * set.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import com.qc.app.library.log.LogUtil;

public class AppOpenShowDialogManager {
    private static final String TAG = "AppOpenShowDialogManager";
    private boolean hasShowDialog = false;

    public boolean isHasShowDialog() {
        return false;
    }

    public void setHasShowDialog(boolean hasShowDialog) {
        LogUtil.d(TAG, "setHasShowDialog");
        this.hasShowDialog = hasShowDialog;
    }

    public static AppOpenShowDialogManager getInstance() {
        return InnerClass.instance;
    }

    private AppOpenShowDialogManager() {

    }

    /**
     * The holder class is initialised only when getInstance first reads it, so the instance is
     * created lazily on that first call.
     */
    static class InnerClass {
        static AppOpenShowDialogManager instance = new AppOpenShowDialogManager();
    }
}
