package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f2.widget.CheckableImageView;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.ui.UIKit;

/**
 * Settings screen for location and auto-connect values. Values are shown in seconds but saved in
 * milliseconds, except location accuracy, which is stored as entered. Some values go to
 * PreferenceUtil and others to the "f4-app" SPHelper store. Each field has a set button that
 * parses the trimmed text, checks it and saves it, with a toast on success or rejection.
 */
public class SettingConfigActivity extends BaseRoavVivaActivity {
    EditText visibleInterval;
    EditText backInterval;
    Button visibleIntervalSetting;
    Button backIntervalSetting;
    EditText locatingTime;
    Button locatingTimeSetting;
    EditText locationAccurate;
    Button locationAccurateSetting;
    EditText locationBackInterval;
    CheckableImageView backLocationReqSwitch;
    private PreferenceUtil preferenceUtil;
    /**
     * Shows "foreground" or "background" and toggles processState when clicked.
     */
    private Button locatintState;
    private boolean processState;

    @Override
    protected int getLayout() {
        return R.layout.f2_activity_setting_config;
    }

    @Override
    protected void initData() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceUtil = PreferenceUtil.getIntance();
        // These calls use views bound in initData, so they rely on super.onCreate having already
        // run initData.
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
        processState = preferenceUtil.isProcessStateWhenLocating();
        String stateStr = "background";
        if(processState){
            stateStr = "foreground";
        }
        locatintState.setText(stateStr);
        locatintState.setOnClickListener(v -> {
            // The flipped value is saved at once and the label is set again from it, so the button
            // and the stored preference stay in step.
            processState = !processState;
            preferenceUtil.setProcessStateWhenLocating(processState);
            String stateStr1 = "background";
            if (processState) {
                stateStr1 = "foreground";
            }
            locatintState.setText(stateStr1);
            UIKit.showToast(this, "success switch process State");
        });
    }

    private void initBackReq() {
        boolean backGroundLocationRequestRun = preferenceUtil.isBackGroundLocationRequestRun();
        backLocationReqSwitch.setChecked(backGroundLocationRequestRun);

        backLocationReqSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is toggled first, and its new checked state is what gets saved.
                backLocationReqSwitch.toggle();
                preferenceUtil.setBackGroundLocationRequestRun(backLocationReqSwitch.isChecked());
                UIKit.showToast(SettingConfigActivity.this, "success switch back request");
            }
        });
    }

    private void initLocationBackInterval() {

        long backGroundLocationRequestInterval = preferenceUtil.getBackGroundLocationRequestInterval();
        // Stored milliseconds are shown as whole seconds, e.g. 30000 shows as 30.
        locationBackInterval.setText(String.valueOf(backGroundLocationRequestInterval / 1000));
        findViewById(R.id.location_back_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int interval = 0;
                try {
                    interval = Integer.parseInt(locationBackInterval.getText().toString().trim()) * 1000;
                } catch (Exception e) {
                }
                // Empty or unparsable input leaves interval at 0, and the click returns without a
                // toast.
                if (interval == 0) {
                    return;
                }
                // Seconds are multiplied by 1000 before this check: entering 2 gives 2000 and is
                // rejected, while 3 gives 3000 and is saved. Negative input is rejected here too.
                if (interval <= 2000) {
                    Toast.makeText(SettingConfigActivity.this, "back Interval need longer than 2 seconds", Toast.LENGTH_SHORT).show();
                    return;
                }
                preferenceUtil.setBackGroundLocationRequestInterval(interval);
                Toast.makeText(SettingConfigActivity.this, "success set back location Interval ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initLocationAccurate() {
        SPHelper spHelper = SPHelper.get(this, "f4-app");
        // The default is 100 when nothing has been saved under LOCATING_ACCURATE.
        int locatingAccurate = spHelper.getInt("LOCATING_ACCURATE", 100);
        locationAccurate.setText(String.valueOf(locatingAccurate));
        locationAccurateSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int accurate = 0;
                try {
                    accurate = Integer.parseInt(locationAccurate.getText().toString().trim());
                } catch (Exception e) {
                }
                if (accurate == 0) {
                    return;
                }
                // The raw number is saved and also written to LocationUtils.acc, so it takes
                // effect at once as well as on later reads.
                spHelper.putInt("LOCATING_ACCURATE", accurate).commit();
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                LocationUtils.acc = accurate;
            }
        });
    }

    private void initLocatingTime() {
        // The stored time is in milliseconds and is shown in seconds.
        int i = preferenceUtil.getLocatingTime() / 1000;
        locatingTime.setText(String.valueOf(i));
        locatingTimeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int time = 0;
                try {
                    time = Integer.parseInt(locatingTime.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Zero or unparsable input is ignored, as in the other fields.
                if (time == 0) {
                    return;
                }
                // Seconds entered are stored as milliseconds, e.g. 15 is saved as 15000.
                preferenceUtil.setLocatingTime(time * 1000);
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initBackKeepAliveIntervalSetting() {
        final SPHelper spHelper = SPHelper.get(this, "f4-app");
        // The default of 120 s and saved values, which are in milliseconds (e.g. 120000), are both
        // shown in seconds.
        int backInter = spHelper.getInt("backAutoConnectInterval", 120 * 1000) / 1000;

        backInterval.setText(String.valueOf(backInter));
        findViewById(R.id.back_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int backInter = 0;
                try {
                    String interval = backInterval.getText().toString().trim();
                    int inter = Integer.parseInt(interval);
                    backInter = inter;

                } catch (Exception e) {

                }
                // Empty or unparsable text leaves 0, which fails this check like any value under
                // 20 s; e.g. 30 is saved as 30000.
                if (backInter < 20) {
                    Toast.makeText(SettingConfigActivity.this, "Interval Time Must More than 20s.", Toast.LENGTH_SHORT).show();
                } else {
                    spHelper.putInt("backAutoConnectInterval", backInter * 1000).commit();

                    Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void initVisibleKeepAliveIntervalSetting() {
        final SPHelper spHelper = SPHelper.get(this, "f4-app");
        // The default of 60 s and saved values, which are in milliseconds, are both shown in
        // seconds, as for the back interval.
        int visibleInter = spHelper.getInt("visibleAutoConnectInterval", 60 * 1000) / 1000;

        visibleInterval.setText(String.valueOf(visibleInter));
        findViewById(R.id.visible_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibleInter = 0;
                try {
                    String interval = visibleInterval.getText().toString().trim();
                    int inter = Integer.parseInt(interval);
                    visibleInter = inter;

                } catch (Exception e) {

                }
                // Same rule as the back interval: at least 20 seconds, saved in milliseconds, e.g.
                // 45 becomes 45000.
                if (visibleInter < 20) {
                    Toast.makeText(SettingConfigActivity.this, "Interval Time Must More than 20s.", Toast.LENGTH_SHORT).show();
                } else {
                    spHelper.putInt("visibleAutoConnectInterval", visibleInter * 1000).commit();

                    Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }
}
