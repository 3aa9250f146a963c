/*
 * Alert screen that turns the screen on, shows over the lock screen and unlocks it. When launched
 * in foreground mode it starts the alert playback on resume, and it always stops playback when
 * destroyed. Its stop button opens HomeActivity and closes this screen.
 */
package com.nortetia.roav.spectrum.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.qc.app.common.R;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.util.ParkTimeAlertManager;

public class ParkingAlertActivity extends Activity {
    public static final String PARKING_ALERT_FOREGROUND = "parking_alert_foreground";

    private boolean isForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //解锁屏幕
        SystemUtil.unlockScreen(getApplicationContext());
        setContentView(R.layout.activity_park_notify);

        if (getIntent() != null) {
            // The extra defaults to true when absent. ParkingTimeReceiver passes false on its
            // background path because it has already started playback there, so onResume does not
            // start it again.
            isForeground = getIntent().getBooleanExtra(PARKING_ALERT_FOREGROUND, true);
        }
        findViewById(R.id.alert_stop)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ParkingAlertActivity.this, HomeActivity.class));
                        ParkingAlertActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isForeground) {
            ParkTimeAlertManager.getInstance().startPlayingAlert();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback however it was started, covering both the receiver's background path and
        // this activity's own onResume.
        ParkTimeAlertManager.getInstance().stopPlayingAlert();
    }
}
