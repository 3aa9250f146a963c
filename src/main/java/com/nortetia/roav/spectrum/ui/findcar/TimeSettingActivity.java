/*
 * Lets the user choose an hour and minute duration for the parking alert. The alert time is now
 * plus that duration, stored as "park_time" in the "f4-app" preferences and scheduled with
 * ParkTimeAlertManager, after which TimeClockActivity shows the countdown. The two picker
 * listeners work together to keep 0 hours 0 minutes from being chosen. The hour listener switches
 * the minute picker's setAllZero flag and bumps minutes to 1, while the minute listener resets
 * minutes to 1 when both read 0.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qc.app.common.event.AppLogs;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f2.utils.NumberPickerView;
import com.nortetia.roav.spectrum.util.ParkTimeAlertManager;
import com.nortetia.roav.utils.storage.SPHelper;

public class TimeSettingActivity extends BaseRoavVivaActivity {
    NumberPickerView hourPicker;
    NumberPickerView minusPicker;
    TextView setUpTime;
    ImageView cancelIv;
    private long time;

    @Override
    protected int getLayout() {
        return R.layout.activity_time_setting;
    }

    @Override
    protected void initViews() {
        hourPicker = findViewById(R.id.hour_picker);
        minusPicker = findViewById(R.id.minus_picker);
        setUpTime = findViewById(R.id.set_up_time);
        cancelIv = findViewById(R.id.cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The minute picker starts at 1, with setAllZero(false) matching the hour-0 case in the
        // hour listener below.
        minusPicker.setValue(1);
        minusPicker.setAllZero(false);
        hourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // Moving hours to 0 while minutes read 0 bumps minutes to 1 at once.
                if (newVal == 0) {
                    minusPicker.setAllZero(false);
                    if (minusPicker.getValue() == 0) {
                        minusPicker.setValue(1);
                    }
                } else {
                    minusPicker.setAllZero(true);
                }
                // The hint is R.string.hour for exactly 1 and R.string.hour_hint for any other
                // value.
                if (newVal == 1) {
                    hourPicker.setHintText(getString(R.string.hour));


                } else {
                    hourPicker.setHintText(getString(R.string.hour_hint));

                }
            }
        });
        minusPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                int hourPickerValue = hourPicker.getValue();
                AppLogs.d(TAG, "minusPicker onValueChange:" + newVal + "hourPickerValue:" + hourPickerValue);
                // Minutes scrolled to 0 while hours are 0 are reset to 1 after 100 ms on the
                // inherited handler, not inside the change callback itself.
                if (newVal == 0 && hourPickerValue == 0) {
                    AppLogs.d(TAG, "set minus value 1");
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
        setUpTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupTime();
            }
        });
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSet();
            }
        });
    }

    /**
     * The values come from the pickers' displayed text, not their indexes. For example, 2 h and 15
     * min give 7,200,000 + 900,000 = 8,100,000 ms added to the current time. Any parse failure
     * returns without saving and keeps this screen open.
     */
    public void setupTime() {
        time = 0;
        try {
            int hour = Integer.parseInt(hourPicker.getContentByCurrValue());
            time += hour * 3600 * 1000;
            int minus = Integer.parseInt(minusPicker.getContentByCurrValue());
            time += minus * 60 * 1000;
            time += System.currentTimeMillis();
        } catch (Exception e) {
            return;
        }
        long pickTime = time;
        long currentTime = System.currentTimeMillis();
        // A zero duration does not pass this check, so the screen closes without saving anything.
        if (pickTime > currentTime) {
            // commit writes synchronously, so the value is stored before TimeClockActivity reads
            // "park_time" in its onCreate.
            SPHelper.get(this, "f4-app").putLong("park_time", time).commit();
            ParkTimeAlertManager.getInstance().setAlertClock(time);
            startTimeClockActivity();
        } else {
            finish();
        }
    }

    private void startTimeClockActivity() {
        Intent intent = new Intent(this, TimeClockActivity.class);
        intent.putExtra(TimeClockActivity.FROM_SETTING, true);
        startActivity(intent);
        // Closing this screen means going back from the countdown does not return to the pickers.
        finish();
    }


    public void cancelSet() {
        finish();
    }
}
