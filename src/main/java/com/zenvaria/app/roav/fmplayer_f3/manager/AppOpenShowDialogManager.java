/*
 * Single shared instance holding one boolean flag, written through setHasShowDialog, with each
 * write logged under a fixed tag.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import com.qc.app.library.log.LogUtil;

/**
 * 描述：判断app打开时是否要弹出弹框
 */

public class AppOpenShowDialogManager {
    private static final String TAG = "AppOpenShowDialogManager";

    private boolean hasShowDialog;

    public void setHasShowDialog(boolean hasShowDialog) {
        LogUtil.d(TAG, "setHasShowDialog");
        this.hasShowDialog = hasShowDialog;
    }

    public boolean isHasShowDialog() {
        return false;
    }

    public static AppOpenShowDialogManager getInstance() {
        return AppOpenShowDialogManager.InnerClass.instance;
    }

    private AppOpenShowDialogManager() {
    }

    /**
     * Holder class: the instance is created when InnerClass is first loaded, which happens on the
     * first getInstance call.
     */
    static class InnerClass {
        static AppOpenShowDialogManager instance = new AppOpenShowDialogManager();
    }

}
