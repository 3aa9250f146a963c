package com.nortetia.roav.spectrum.home.ui;

import android.app.Activity;

import com.nortetia.roav.spectrum.base.BaseRoavVivaFragment;

/**
 * A tab page of HomeFragment. The ViewPager keeps every page alive, so HomeFragment tells the
 * page when it becomes the shown tab (onVisible) and when it stops being shown (onInvisible).
 * Pages get BLE and EventBus callbacks off the main thread and post view work with runOnUiThread.
 */
public abstract class HomeSubFragment extends BaseRoavVivaFragment {

    /**
     * HomeFragment calls this when this tab becomes the shown one. The default does nothing.
     */
    public void onVisible() {
    }

    public void onInvisible() {
    }

    /** Runs on the main thread while the page is attached; dropped once it is detached. */
    public void runOnUiThread(Runnable runnable) {
        // getActivity() is null after detach, so late BLE or EventBus callbacks are dropped
        // instead of touching a gone screen.
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(runnable);
    }
}
