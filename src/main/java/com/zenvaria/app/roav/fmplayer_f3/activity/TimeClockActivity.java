/*
 * Shows a live countdown to the stored parking alert time and refreshes a TextView once per second
 * from a background Timer. initData reads the target time from preferences and starts
 * ChangeTimeTask only when that time is still ahead. The task works out the remaining
 * milliseconds, formats them through FindCarUtils and posts the text to the UI thread, and it
 * closes the screen once the time has passed. The cancel button clears the stored time and the
 * alert, while the continue button only closes the screen and leaves the alert set.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FindCarUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TimeClockActivity extends BaseRoavVivaActivity  {

    private Timer timer;
    TextView timeLast;
    public static final String FROM_SETTING = "from_setting";
    private boolean isFromSetting = false;
    /**
     * Absolute alert time in epoch milliseconds, read once in initData; a stored value of 0 means
     * no alert is set.
     */
    private long notifyTime;
    private ChangeTimeTask changeTimeTask;

    @Override
    protected int getLayout() {
        return R.layout.f3_activity_time_clock;
    }


    @Override
    protected void initData() {
        timeLast = (TextView) findViewById(R.id.time_last);

        isFromSetting = getIntent().getBooleanExtra(FROM_SETTING, false);

        notifyTime = PreferenceUtil.getIntance().getParkTime();

        long currTime = System.currentTimeMillis();
        // A stored time that is zero or already past leaves timer null, so no countdown runs and
        // the null check in onDestroy skips cleanup.
        if (notifyTime > currTime) {
            timer = new Timer();
            changeTimeTask = new ChangeTimeTask();
            timer.scheduleAtFixedRate(changeTimeTask, 0, 1000);
        }
        initListener();
    }

    private void initListener() {
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceUtil.getIntance().setParkTime(0L);
                F3ParkTimeAlertManager.getInstance().cancelClock();
                finish();
            }
        });
        findViewById(R.id.continue_clock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void setTime(final String time) {
        // TimerTask runs off the main thread, so the view update has to be posted to the UI
        // thread.
        runOnUiThread(() -> timeLast.setText(time));
    }


    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    class ChangeTimeTask extends TimerTask {

        @Override
        public void run() {
            long currTime = System.currentTimeMillis();
            // If the target is 90,000 ms ahead, 90,000 goes to the formatter. Once the target has
            // passed the value is negative, and the timer stops and the screen closes.
            long target = notifyTime - currTime;
            if (target < 0) {
                timer.cancel();
                finish();
            } else {
                setTime(FindCarUtils.getHourMinusSecondFormat(target));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
    }
}
