/*
 * Settings screen that reads and writes location and keep-alive tuning values. Each init method
 * fills its field from storage, converting stored milliseconds to seconds where needed, and wires
 * a button that parses the field, validates it and saves it back. PreferenceUtil holds the
 * locating values, and an SPHelper file named "f4-app" holds the accuracy and both keep-alive
 * intervals. Unparsable input leaves the parsed value at 0, which each handler then rejects,
 * silently or with a toast.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f2.widget.CheckableImageView;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.location.LocationUtils;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.ui.UIKit;

public class SettingConfigActivity extends BaseRoavVivaActivity {

    /**
     * Bound in initData and then filled and wired by the init methods called from onCreate.
     */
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
    private Button locatintState;
    private boolean processState;

    @Override
    protected int getLayout() {
        return R.layout.f3_activity_setting_config;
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

    /**
     * The init methods below use view fields that initData binds, so they run after
     * super.onCreate; only initLocatingState looks up its own button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceUtil = PreferenceUtil.getIntance();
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
        // True is shown as "foreground" and false as "background"; each click flips the flag,
        // saves it, then relabels the button.
        processState = preferenceUtil.isProcessStateWhenLocating();

        String buttonText = processState ? "foreground" : "background";
        locatintState.setText(buttonText);

        locatintState.setOnClickListener(v -> {
            processState = !processState;
            preferenceUtil.setProcessStateWhenLocating(processState);
            String text = processState ? "foreground" : "background";
            locatintState.setText(text);
            UIKit.showToast(this, "success switch process State");
        });
    }

    private void initBackReq() {
        // The switch is toggled by the click itself, and its new checked state is what gets saved.
        boolean backRequestRun = preferenceUtil.isBackGroundLocationRequestRun();

        backLocationReqSwitch.setChecked(backRequestRun);
        backLocationReqSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backLocationReqSwitch.toggle();
                preferenceUtil.setBackGroundLocationRequestRun(backLocationReqSwitch.isChecked());
                UIKit.showToast(SettingConfigActivity.this, "success switch back request");
            }
        });
    }

    private void initLocationBackInterval() {
        long backInterval = preferenceUtil.getBackGroundLocationRequestInterval();

        // Stored in milliseconds and shown in seconds: 30000 shows as 30.
        locationBackInterval.setText(String.valueOf(backInterval / 1000));

        findViewById(R.id.location_back_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int interval = 0;

                try {
                    // Seconds become milliseconds here, so input 5 becomes 5000.
                    interval = (Integer.parseInt(locationBackInterval.getText().toString().trim())) * 1000;
                } catch (Exception e) {

                }

                if (interval == 0) return;

                // 2000 itself is rejected, so the smallest accepted input is 3 seconds; a negative
                // input also fails this check.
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
        // Accuracy is kept as entered, with no unit conversion, and defaults to 100 when unset.
        final SPHelper spHelper = SPHelper.get(this, "f4-app");
        int acc = spHelper.getInt("LOCATING_ACCURATE", 100);

        locationAccurate.setText(String.valueOf(acc));

        locationAccurateSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int acc = 0;
                try {
                    acc = Integer.parseInt(locationAccurate.getText().toString().trim());
                } catch (Exception e) {

                }
                if (acc == 0) return;
                spHelper.putInt("LOCATING_ACCURATE", acc).commit();
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                // Also written to the static LocationUtils.acc, so code reading that field sees
                // the new value without rereading storage.
                LocationUtils.acc = acc;
            }
        });
    }

    private void initLocatingTime() {
        // Locating time is stored in milliseconds; integer division shows 45500 as 45.
        final int time = preferenceUtil.getLocatingTime() / 1000;
        locatingTime.setText(String.valueOf(time));
        locatingTimeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int t = 0;
                try {
                    t = Integer.parseInt(locatingTime.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Zero or unparsable input is ignored, as in the other fields.
                if (t == 0) return;
                // Input 30 is stored as 30000; any nonzero value, negative included, passes the
                // check above.
                preferenceUtil.setLocatingTime(t * 1000);
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initBackKeepAliveIntervalSetting() {
        final SPHelper spHelper = SPHelper.get(this, "f4-app");
        // Saved values are in milliseconds (the default is 120 seconds); the field shows seconds.
        int backAutoConnectInterval = spHelper.getInt("backAutoConnectInterval", 120 * 1000);

        backInterval.setText(String.valueOf(backAutoConnectInterval / 1000));


        findViewById(R.id.back_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int interval = 0;
                try {
                    interval = Integer.parseInt(backInterval.getText().toString().trim());
                } catch (Exception e) {

                }
                // 20 itself is accepted and saved as 20000, while 19, 0 and unparsable text get
                // the toast and nothing is saved.
                if (interval < 20) {
                    Toast.makeText(SettingConfigActivity.this, "Interval Time Must More than 20s.", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                spHelper.putInt("backAutoConnectInterval", interval * 1000).commit();
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initVisibleKeepAliveIntervalSetting() {
        final SPHelper spHelper = SPHelper.get(this, "f4-app");
        // Same units as the background interval: saved values are in milliseconds (the default
        // is 60 seconds), shown in seconds.
        int visibleAutoConnectInterval = spHelper.getInt("visibleAutoConnectInterval", 60 * 1000);

        visibleInterval.setText(String.valueOf(visibleAutoConnectInterval / 1000));


        findViewById(R.id.visible_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int interval = 0;
                try {
                    interval = Integer.parseInt(visibleInterval.getText().toString().trim());
                } catch (Exception e) {

                }
                // Same lower bound as the background interval: 20 is the smallest input saved.
                if (interval < 20) {
                    Toast.makeText(SettingConfigActivity.this, "Interval Time Must More than 20s.", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                spHelper.putInt("visibleAutoConnectInterval", interval * 1000).commit();
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }
}
