/*
 * Full-screen parking alert that turns the screen on, shows above the lock screen and tries to
 * unlock it. It plays the alert sound in onResume only when the foreground extra allows it, and
 * stops the sound in onDestroy. The stop button opens F2MainActivity and closes this screen.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.qc.app.common.R;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.SystemUtil;

public class ParkingAlertActivity extends Activity {

    /**
     * Intent extra key; when false the screen shows without starting the alert sound.
     */
    public static final String PARKING_ALERT_FOREGROUND = "parking_alert_foreground";
    private boolean isForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("ParkingAlertActivity - onCreate");
        Window win = this.getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);// 点亮屏幕
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);// 锁屏时显示
        SystemUtil.unlockScreen(getApplicationContext());
        setContentView(R.layout.activity_park_notify);
        if (getIntent() != null) {
            // A missing extra counts as true, but with no intent at all isForeground keeps its
            // default of false.
            isForeground = getIntent().getBooleanExtra(PARKING_ALERT_FOREGROUND, true);
        }
        findViewById(R.id.alert_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ParkingAlertActivity.this, F2MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the alert is started again each time the screen comes back.
        if (isForeground) {
            F2ParkTimeAlertManager.getInstance().startPlayingAlert();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the alert on every destroy, including when it was never started because
        // isForeground was false.
        F2ParkTimeAlertManager.getInstance().stopPlayingAlert();
    }
}
