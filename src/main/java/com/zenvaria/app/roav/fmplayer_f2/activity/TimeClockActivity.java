/*
 * Counts down to the parking alert time stored in preferences, showing the remaining time once per
 * second and closing itself when the time passes. initData reads the stored epoch-millisecond time
 * and starts a Timer only when that time lies in the future. ChangeTimeTask runs on the Timer's
 * thread and hands each formatted value to setTime, which posts it to the UI thread. Cancel zeroes
 * the stored time and cancels the alert, while continue only closes the screen.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FindCarUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TimeClockActivity extends BaseRoavVivaActivity {
    public static final String FROM_SETTING = "from_setting";

    TextView timeLast;

    private Timer timer;
    private long notifyTime;
    private ChangeTimeTask changeTimeTask;
    private boolean isFromSetting = false;

    @Override
    protected int getLayout() {
        return R.layout.f2_activity_time_clock;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected void initData() {
        timeLast = findViewById(R.id.time_last);
        isFromSetting = getIntent().getBooleanExtra(FROM_SETTING, false);
        notifyTime = PreferenceUtil.getIntance().getParkTime();
        long now = System.currentTimeMillis();
        // A stored time of 0, or one already past, starts no timer, so the text keeps its layout
        // value and timer stays null.
        if(notifyTime > now){
            timer = new Timer();
            changeTimeTask = new ChangeTimeTask();
            // Zero delay fills the text at once; after that it refreshes every 1000 ms.
            timer.scheduleAtFixedRate(changeTimeTask, 0, 1000);
        }
        initListener();
    }

    private void initListener() {
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing 0 means a later visit finds no future time and starts no countdown.
                PreferenceUtil.getIntance().setParkTime(0L);
                F2ParkTimeAlertManager.getInstance().cancelClock();
                finish();
            }
        });
        findViewById(R.id.continue_clock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class ChangeTimeTask extends TimerTask {
        @Override
        public void run() {
            // If notifyTime is 90,500 ms ahead, 90500 ms is formatted for display; once the
            // difference turns negative the timer is stopped and the screen closes.
            long currentNotifyTime = notifyTime - System.currentTimeMillis();if (currentNotifyTime < 0) {
                timer.cancel();
                finish();
            } else {
                setTime(FindCarUtils.getHourMinusSecondFormat(currentNotifyTime));
            }
        }
    }

    private void setTime(String time) {
        // Timer tasks run off the main thread, so the view update is posted to it.
        runOnUiThread(() -> {
            timeLast.setText(time);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer exists only when a future park time was found in initData.
        if(timer !=null){
            timer.purge();
            timer.cancel();
        }
    }
}
