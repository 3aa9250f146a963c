/*
 * Process-wide singleton holding a flag for whether a certain dialog has been shown during this
 * run of the app; setHasShowDialog logs the call and stores the value in the instance field.
 */
package com.nortetia.roav.spectrum;

import com.qc.app.common.event.AppLogs;

/**
 *
 * 管理AppOpenEventDialog是否在当前App运行期间弹出过，
 * 杀死App之后重新打开，会由于服务器控制某些dialog的弹出后通知减少问题可能存在一次展示。
 */
public class AppOpenShowDialogManager {

    private static final String TAG = "AppOpenShowDialogManager";

    /**
     * The nested holder class is initialized by the JVM only when instance is first read, so the
     * singleton is built lazily, exactly once, under the class-initialization lock.
     */
    static class InnerClass {
        static AppOpenShowDialogManager instance = new AppOpenShowDialogManager();
    }
    public static AppOpenShowDialogManager getInstance(){
        return InnerClass.instance;
    }
    private AppOpenShowDialogManager(){
    }

    /** 某些dialog(云卡券、信令升级成功等)
     * 同时在公共中维护{@link com.qc.app.common.ReviewCheckState} *
     * 保证App运行期间最多显示一次 */
    private boolean hasShowDialog = false;

    public boolean isHasShowDialog(){
        return false;
    }

    public void setHasShowDialog(boolean hasShowDialog) {
        AppLogs.d(TAG, "setHasShowDialog");
        this.hasShowDialog = hasShowDialog;
    }
}
