/*
 * Full-screen parking-time alert that shows over the lock screen, turns the screen on and unlocks
 * it. Playback from F3ParkTimeAlertManager starts on every resume when the launching intent asks
 * for foreground, and stops whenever the screen is destroyed. The stop button opens F3MainActivity
 * and finishes, which therefore also stops playback.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zenvaria.app.roav.fmplayer_f3.manager.F3ParkTimeAlertManager;
import com.qc.app.common.R;
import com.qc.app.library.utils.other.SystemUtil;

public class ParkingAlertActivity extends Activity {
    public static final String PARKING_ALERT_FOREGROUND = "parking_alert_foreground";
    private boolean isForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        SystemUtil.unlockScreen(this.getApplicationContext());
        setContentView(R.layout.activity_park_notify);
        if (getIntent() != null) {
            // The extra defaults to true, so an intent without it still plays the alert; only a
            // null intent leaves isForeground false.
            isForeground = getIntent().getBooleanExtra(PARKING_ALERT_FOREGROUND, true);
        }
        findViewById(R.id.alert_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParkingAlertActivity.this.startActivity(new Intent(ParkingAlertActivity.this,
                        F3MainActivity.class));
                ParkingAlertActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isForeground) {
            F3ParkTimeAlertManager.getInstance().startPlayingAlert();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        F3ParkTimeAlertManager.getInstance().stopPlayingAlert();
    }
}
