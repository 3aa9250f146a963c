package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.os.Bundle;
import android.view.View;

import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.zenvaria.app.roav.fmplayer_f2.R;

/**
 * Shown when the charger has taken the new firmware (OTAUpdateActivity goes here and closes);
 * its one button closes it.
 */
public class UpdateSuccessfullyActivity extends BaseAppCompatActivity {

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_update_successfully;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        // Done only closes this screen; the OTA screen has already finished.
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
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
        // Unlike the battery monitor, this screen keeps an opaque status bar.
        return false;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    /**
     * No custom transition is used, since toggleOverridePendingTransition returns false.
     */
    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
}
