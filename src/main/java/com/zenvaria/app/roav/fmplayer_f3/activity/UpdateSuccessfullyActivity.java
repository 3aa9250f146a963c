package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.view.View;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;

/**
 * Shown when OTAUpdateActivity has sent the whole firmware and told the charger to reboot: it
 * says so, and OK closes it.
 */
public class UpdateSuccessfullyActivity extends BaseAppCompatActivity {

    /**
     * This screen takes no extras.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_update_successfully;
    }

    /**
     * The layout must contain tv_done. Otherwise findViewById returns null and this line throws.
     */
    @Override
    protected void initViewsAndEvents() {
        findViewById(R.id.tv_done).setOnClickListener(v -> finish());
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {
    }

    @Override
    protected void onNetworkDisConnected() {
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    /**
     * The screen is not registered on the bus, which is why onEventComming is empty.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        // The screen fades in and out instead of using the default transition.
        return BaseAppCompatActivity.TransitionMode.FADE;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }
}
