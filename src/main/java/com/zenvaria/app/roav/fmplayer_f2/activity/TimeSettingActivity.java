/*
 * Lets the user pick hours and minutes for a parking alert and turns the choice into an absolute
 * epoch-millisecond time. That time is stored in preferences and registered with
 * F2ParkTimeAlertManager, and then the countdown screen opens. The two picker listeners keep the
 * selection from being zero hours and zero minutes. The minute picker starts at 1, its setAllZero
 * flag is cleared whenever hours are 0, and a minute value of 0 with 0 hours is put back to 1.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.NumberPickerView;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

public class TimeSettingActivity extends BaseRoavVivaActivity {
    NumberPickerView hourPicker;
    NumberPickerView minusPicker;
    TextView setUpTime;

    private long time;

    @Override
    protected int getLayout() {
        return R.layout.f2_activity_time_setting;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected void initData() {
        hourPicker = findViewById(R.id.hour_picker);
        minusPicker = findViewById(R.id.minus_picker);
        setUpTime = findViewById(R.id.set_up_time);
        minusPicker.setValue(1);
        minusPicker.setAllZero(false);
        hourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // Dropping hours to 0 while minutes read 0 would give an empty duration, so
                // minutes are bumped to 1.
                if (newVal==0){
                    minusPicker.setAllZero(false);
                    if (minusPicker.getValue() ==0){
                        minusPicker.setValue(1);
                    }
                }else {
                    minusPicker.setAllZero(true);
                }
                // Exactly 1 hour shows the f2_hour label; every other value, including 0, shows
                // f2_hour_hint.
                if(newVal == 1){
                    hourPicker.setHintText(getString(R.string.f2_hour));
                }else{
                    hourPicker.setHintText(getString(R.string.f2_hour_hint));
                }
            }
        });
        minusPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                int hourPickerValue = hourPicker.getValue();
                LogUtil.d(TAG, "minusPicker onValueChange:" + newVal + ("hourPickerValue:" + hourPickerValue));
                if (newVal == 0 && hourPickerValue ==0){
                    LogUtil.d(TAG, "set minus value 1");
                    // The reset to 1 is posted 100 ms later on handler instead of being applied
                    // inside this change callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            minusPicker.setValue(1);
                        }
                    },100);

                }
            }
        });
        initListener();
    }

    private void initListener() {
        findViewById(R.id.set_up_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on each click so a value from an earlier click is never reused.
                time = 0L;
                try {
                    // Values are parsed from the displayed content strings, not picker indices; if
                    // either fails to parse, the click does nothing, neither saving nor closing.
                    int hour = Integer.parseInt(hourPicker.getContentByCurrValue());
                    time = hour * (60 * 60 * 1000);
                    int minus = Integer.parseInt(minusPicker.getContentByCurrValue());
                    // Example: 1 hour and 30 minutes gives 3,600,000 + 1,800,000 = 5,400,000 ms
                    // added to the current time.
                    time += minus * (60 * 1000) + System.currentTimeMillis();
                }catch (Exception e){
                    return;
                }
                // A zero duration leaves time at the earlier clock reading, which is not later
                // than this second reading, so the screen just closes without saving.
                if (time > System.currentTimeMillis()) {
                    // The time is saved before the countdown screen starts because
                    // TimeClockActivity reads it from preferences in its initData.
                    PreferenceUtil.getIntance().setParkTime(time);
                    F2ParkTimeAlertManager.getInstance().setAlertClock(time);
                    startTimeClockActivity();
                }else{
                    finish();
                }

            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startTimeClockActivity() {
        Intent intent = new Intent(this, TimeClockActivity.class);
        intent.putExtra(TimeClockActivity.FROM_SETTING, true);
        startActivity(intent);
        // Finishing here keeps this picker off the back stack behind the countdown.
        finish();
    }
}
