/*
 * Lets the user pick a duration in hours and minutes on two NumberPickerViews and turns it into an
 * absolute parking alert time. The picker listeners stop the pair from being zero hours and zero
 * minutes: zero minutes is allowed only when hours is nonzero. The hour listener also switches the
 * hour label between two hint strings. On confirm, the duration is added to the current time,
 * stored in preferences and handed to F3ParkTimeAlertManager, and TimeClockActivity is opened in
 * place of this screen.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.NumberPickerView;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

/**
 * 设置停车时间
 */

public class TimeSettingActivity extends BaseRoavVivaActivity {


    NumberPickerView hourPicker;
    NumberPickerView minusPicker;
    TextView setUpTime;
    private long time;

    @Override
    protected int getLayout() {
        return R.layout.f3_activity_time_setting;
    }


    @Override
    protected void initData() {
        hourPicker = (NumberPickerView) findViewById(R.id.hour_picker);
        minusPicker = (NumberPickerView) findViewById(R.id.minus_picker);
        setUpTime = (TextView) findViewById(R.id.set_up_time);

        // Minutes start at 1 and cannot be set to zero, so the first state can never be a
        // zero-length duration.
        minusPicker.setValue(1);
        minusPicker.setAllZero(false);

        hourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                //如果hour为0小时，则分不能等于0分钟。
                if (newVal == 0) {
                    minusPicker.setAllZero(false);
                    if (minusPicker.getValue() == 0) {
                        minusPicker.setValue(1);
                    }
                } else {
                    minusPicker.setAllZero(true);
                }
                // A value of exactly 1 gets the f3_hour string, and every other value, including
                // 0, gets f3_hour_hint.
                if (newVal == 1) {
                    hourPicker.setHintText(getString(R.string.f3_hour));
                } else {
                    hourPicker.setHintText(getString(R.string.f3_hour_hint));
                }
            }
        });

        minusPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, final int newVal) {
                int hourPickerValue = hourPicker.getValue();
                LogUtil.d(TAG, "minusPicker onValueChange:" + newVal + "hourPickerValue:" + hourPickerValue);
                if (newVal == 0 && hourPickerValue == 0) {
                    LogUtil.d(TAG, "set minus value 1");
                    // A minute picker scrolled to 0 while hours is 0 is moved back to 1 after a
                    // 100 ms delay on the base class handler, not straight away inside the
                    // callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            minusPicker.setValue(1);
                        }
                    }, 100);
                }
            }
        });
        initListener();
    }

    private void initListener() {
        findViewById(R.id.set_up_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time = 0;
                try {
                    String hours = hourPicker.getContentByCurrValue();
                    int hour = Integer.parseInt(hours);
                    // This is int arithmetic: 2 hours gives 2 × 3,600,000 = 7,200,000 ms.
                    time = hour * (1000 * 60 * 60);
                    hours = minusPicker.getContentByCurrValue();
                    int minus = Integer.parseInt(hours);
                    // For example, 1 hour and 30 minutes gives 3,600,000 + 1,800,000 = 5,400,000
                    // ms, and the current time is then added to make an absolute timestamp.
                    time += (minus * 1000 * 60) + System.currentTimeMillis();
                } catch (Exception e) {
                    // If a picker's content does not parse as an integer, nothing is saved and the
                    // screen stays open.
                    return;
                }
                // The clock is read again here, so a total that works out to no future time makes
                // this screen close without saving anything.
                if (time > System.currentTimeMillis()) {
                    PreferenceUtil.getIntance().setParkTime(time);
                    F3ParkTimeAlertManager.getInstance().setAlertClock(time);
                    startTimeClockActivity();
                } else {
                    finish();
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void startTimeClockActivity() {
        Intent intent = new Intent(this, TimeClockActivity.class);
        // This literal matches TimeClockActivity.FROM_SETTING.
        intent.putExtra("from_setting", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

}
