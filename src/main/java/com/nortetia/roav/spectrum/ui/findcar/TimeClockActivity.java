/*
 * Counts down to the parking alert time stored as "park_time" in the "f4-app" preferences. A Timer
 * thread computes the remaining time every second and posts the formatted text to the UI thread.
 * When the time has passed, the timer stops and the screen closes. Cancel writes 0 to "park_time"
 * and cancels the alert through ParkTimeAlertManager. Continue only closes the screen, leaving the
 * alert set.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.util.ParkTimeAlertManager;
import com.nortetia.roav.utils.storage.SPHelper;

import java.util.Timer;
import java.util.TimerTask;

public class TimeClockActivity extends BaseRoavVivaActivity {
    TextView timeLast, cancelTv;
    ImageView continueClock;
    public static final String FROM_SETTING = "from_setting";
    private boolean isFromSetting = false;
    private SPHelper spHelper;
    private long notifyTime;
    private Timer timer;
    private ChangeTimeTask changeTimeTask;

    @Override
    protected int getLayout() {
        return R.layout.activity_time_clock;
    }

    @Override
    protected void initViews() {
        timeLast = findViewById(R.id.time_last);
        cancelTv = findViewById(R.id.cancel);
        continueClock = findViewById(R.id.continue_clock);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromSetting = getIntent().getBooleanExtra(FROM_SETTING, false);
        // A missing value reads as 0. Like any time already passed, it starts no timer, so the
        // label keeps its layout text.
        notifyTime = SPHelper.get(this, "f4-app").getLong("park_time", 0);
        long currentTime = System.currentTimeMillis();
        if (this.notifyTime > currentTime) {
            this.timer = new Timer();
            this.changeTimeTask = new ChangeTimeTask();
            // The first tick runs at once and then every 1000 ms, so the label is filled without
            // waiting a second.
            this.timer.scheduleAtFixedRate(this.changeTimeTask, 0, 1000);
        }
        initListener();
    }

    private void initListener() {
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTime();
            }
        });
        continueClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueClock();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps ticks from reaching a destroyed activity.
        if (this.timer != null) {
            this.timer.purge();
            this.timer.cancel();
        }
    }

    public void cancelTime() {
        // Writing 0 marks that no alert is set; commit writes synchronously before the alert is
        // cancelled.
        SPHelper.get(this, "f4-app").putLong("park_time", 0).commit();
        ParkTimeAlertManager.getInstance().cancelClock();
        finish();
    }

    public void continueClock() {
        finish();
    }

    /**
     * Ticks run on the Timer thread, so the text change is posted to the UI thread.
     */
    private void setTime(String time) {
        runOnUiThread(() -> timeLast.setText(time));
    }

    class ChangeTimeTask extends TimerTask {
        ChangeTimeTask() {
        }

        @Override
        public void run() {
            // For example, notifyTime = now + 90,000 ms gives leftTime 90,000, which FindCarUtils
            // formats for the label.
            long leftTime = notifyTime - System.currentTimeMillis();
            // Once the target has passed, the timer is cancelled from its own thread and the
            // screen closes.
            if (leftTime < 0) {
                timer.cancel();
                finish();
                return;
            }
            setTime(FindCarUtils.getHourMinusSecondFormat(leftTime));

        }
    }
}
