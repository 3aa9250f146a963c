/*
 * Lets the user view and edit location and keep-alive tuning values kept in the "f4-app" SPHelper
 * store. onCreate opens that store and then runs each init method in turn. Each one loads its
 * stored value into a field or switch and attaches a click handler that parses the input, checks
 * it and writes it back. The init methods read the views bound in initViews, so those fields must
 * be set before they run. Most intervals are stored in milliseconds and shown in seconds, while
 * accuracy is stored exactly as entered.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f2.widget.CheckableImageView;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.ui.UIKit;

public class SettingConfigActivity extends BaseRoavVivaActivity {


    EditText visibleInterval;
    EditText backInterval;
    Button visibleIntervalSetting;
    Button backIntervalSetting;
    /**
     * Bound in initLocatingState, not in initViews, so it is null until that method runs.
     */
    private Button locatintState;
    EditText locatingTime;
    Button locatingTimeSetting;
    EditText locationAccurate;
    Button locationAccurateSetting;
    EditText locationBackInterval;
    CheckableImageView backLocationReqSwitch;

    /**
     * Assigned in onCreate and shared by every click handler below.
     */
    private SPHelper spHelper;

    @Override
    protected int getLayout() {
        return R.layout.activity_setting_config;
    }

    @Override
    protected void initViews() {
        visibleInterval = (EditText) findViewById(R.id.visible_interval);
        backInterval = (EditText) findViewById(R.id.back_interval);
        visibleIntervalSetting = (Button) findViewById(R.id.visible_interval_setting);
        backIntervalSetting = (Button) findViewById(R.id.back_interval_setting);
        locatingTime = (EditText) findViewById(R.id.locating_time);
        locatingTimeSetting = (Button) findViewById(R.id.locating_time_setting);
        locationAccurate = (EditText) findViewById(R.id.location_accurate);
        locationAccurateSetting = (Button) findViewById(R.id.location_accurate_setting);
        locationBackInterval = (EditText) findViewById(R.id.location_back_interval);
        backLocationReqSwitch = (CheckableImageView) findViewById(R.id.back_location_req_switch);
    }


    /**
     * Mirrors the stored "processStateWhenLocating" flag, where true is labelled "foreground" and
     * false "background".
     */
    private boolean processState;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Must be assigned before the init calls, since each of them reads from or writes to this
        // store.
        spHelper = SPHelper.get(this, "f4-app");
        initVisibleKeepAliveIntervalSetting();
        initBackKeepAliveIntervalSetting();
        initLocatingTime();
        initLocationAccurate();
        initBackReq();
        initLocationBackInterval();
        initLocatingState();
    }

    private void initLocatingState() {
        locatintState = (Button) findViewById(R.id.locating_state);
        // The default of true shows "foreground" when nothing has been saved yet.
        processState = spHelper.getBoolean("processStateWhenLocating", true);
        String stateText = processState ? "foreground" : "background";
        locatintState.setText(stateText);

        locatintState.setOnClickListener(v -> {
            // The field is flipped first and then committed, so memory and storage stay in step,
            // and the label is rebuilt from the new value.
            processState = !processState;
            spHelper.putBoolean("processStateWhenLocating", processState).commit();
            String stateText1 = processState ? "foreground" : "background";
            locatintState.setText(stateText1);
            UIKit.showToast(this, "success switch process State");
        });

    }

    private void initBackReq() {
        boolean isBackReq = spHelper.getBoolean("isBackGroundLocationRequestRun", true);
        backLocationReqSwitch.setChecked(isBackReq);
        backLocationReqSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is toggled before its state is read, so the value stored is the new
                // one: a checked switch becomes unchecked and false is saved.
                backLocationReqSwitch.toggle();
                spHelper.putBoolean("isBackGroundLocationRequestRun", backLocationReqSwitch.isChecked()).commit();
                UIKit.showToast(SettingConfigActivity.this, "success switch back request");
            }
        });
    }


    private void initLocationBackInterval() {

        // The default of 60000 ms is shown as "60", since the field displays seconds.
        long time = spHelper.getLong("backGroundLocationRequestInterval", 60 * 1000);
        locationBackInterval.setText(String.valueOf(time / 1000));
        findViewById(R.id.location_back_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seconds are converted to milliseconds while parsing, so entering 5 gives 5000.
                int time = 0;
                try {
                    time = Integer.parseInt(locationBackInterval.getText().toString().trim()) * 1000;
                } catch (Exception e) {
                }
                // Empty, non-numeric or "0" input leaves time at 0, and the handler returns
                // without a message.
                if (time == 0) {
                    return;
                } else if (time <= 2 * 1000) {
                    Toast.makeText(SettingConfigActivity.this, "back Interval need longer than 2 seconds", Toast.LENGTH_SHORT).show();
                } else {
                    // The int is widened to long, and apply writes it asynchronously instead of
                    // the commit used elsewhere.
                    spHelper.putLong("backGroundLocationRequestInterval", time).apply();
                    Toast.makeText(SettingConfigActivity.this, "success set back location Interval ", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void initLocationAccurate() {
        // Stored and shown with no unit conversion, so the default of 100 appears as "100".
        int locationAccurate1 = spHelper.getInt("LOCATING_ACCURATE", 100);
        locationAccurate.setText(String.valueOf(locationAccurate1));
        locationAccurateSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int time = 0;
                try {
                    time = Integer.parseInt(locationAccurate.getText().toString().trim());
                } catch (Exception e) {
                }
                // Zero or unparsable input leaves storage unchanged, and no message is shown.
                if (time == 0) {
                    return;
                } else {
                    spHelper.putInt("LOCATING_ACCURATE", time).commit();
                    Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                    // Besides being stored, the value is written straight into LocationUtils.acc.
                    LocationUtils.acc = time;
                }
            }
        });
    }

    private void initLocatingTime() {
        // Stored in milliseconds and shown in seconds, so the default of 15000 appears as "15".
        int locatingTime1 = spHelper.getInt("LOCATING_TIME", 15000);
        locatingTime.setText(String.valueOf(locatingTime1 / 1000));
        locatingTimeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int time = 0;
                try {
                    time = Integer.parseInt(locatingTime.getText().toString().trim());
                } catch (Exception e) {
                }

                // Empty or non-numeric input leaves time at 0, which returns without storing.
                if (time == 0) {
                    return;
                }
                // Entering 20 stores 20000.
                spHelper.putInt("LOCATING_TIME", time * 1000).commit();
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void initBackKeepAliveIntervalSetting() {
        // Stored in milliseconds and shown in seconds: the default 2 * 60 * 1000 appears as "120";
        // entering 30 stores 30000.
        int backAutoConnectInterval = spHelper.getInt("backAutoConnectInterval", 2 * 60 * 1000);
        backInterval.setText(String.valueOf(backAutoConnectInterval / 1000));
        findViewById(R.id.back_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int time = 0;
                try {
                    time = Integer.parseInt(backInterval.getText().toString().trim());
                } catch (Exception e) {
                }
                // Unparsable input leaves time at 0 and so lands here with a message, not a silent
                // return. The smallest value accepted is 20, which stores 20000.
                if (time < 20) {
                    Toast.makeText(SettingConfigActivity.this, "Interval Time Must More than 20s.", Toast.LENGTH_SHORT).show();
                    return;
                }
                spHelper.putInt("backAutoConnectInterval", time * 1000).commit();
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initVisibleKeepAliveIntervalSetting() {
        // As with the background interval, the value is stored in milliseconds and shown in
        // seconds, so a saved 20 is stored as 20000 and reads back as 20.
        int visibleAutoConnectInterval = spHelper.getInt("visibleAutoConnectInterval", 60 * 1000);
        visibleInterval.setText(String.valueOf(visibleAutoConnectInterval / 1000));
        findViewById(R.id.visible_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int time = 0;
                try {
                    time = Integer.parseInt(visibleInterval.getText().toString().trim());
                } catch (Exception e) {
                }
                // Same check as the background interval: any value below 20, including an
                // unparsable one, is refused with a message.
                if (time < 20) {
                    Toast.makeText(SettingConfigActivity.this, "Interval Time Must More than 20s.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A value of 45 is saved as 45000.
                spHelper.putInt("visibleAutoConnectInterval", time * 1000).commit();
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
