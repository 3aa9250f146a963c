/*
 * Lets the user set car-finder preferences: whether a parking notice is on, and whether distances
 * use feet or meters. Stored values are loaded into the controls in onStart, and user changes are
 * written back through PreferenceUtil. The parking switch keeps a change only while system
 * notifications are enabled for the app; otherwise it flips back and a dialog points to the
 * permission settings. A unit change is pushed to both the F3 and the F2 FindCarConfigManager.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.core.app.NotificationManagerCompat;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.zenvaria.app.roav.fmplayer_f2.widget.switchbutton.SwitchButton;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

public class CarFinderActivity extends BaseAppCompatActivity {

    private TitleView titleView;
    private RadioGroup distanceUnitRg;
    private SwitchButton parkingNoticeSb;
    private SwitchButton locateAccuracySb;
    /**
     * Assigned only in initViewData, and both change listeners write through it.
     */
    private PreferenceUtil preferenceUtil;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_car_finder;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        titleView = findViewById(R.id.title_view);
        distanceUnitRg = findViewById(R.id.rg_distance_unit);
        parkingNoticeSb = findViewById(R.id.sb_parking_notice);

        initViewListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart instead of once at creation re-reads the notification permission each
        // time the screen comes back, for example after the user returns from system settings.
        initViewData();
    }

    private void initViewData() {
        preferenceUtil = PreferenceUtil.getIntance();
        boolean parkingNotice = preferenceUtil.getParkingNotice();
        boolean distanceUnit = preferenceUtil.getDistanceUnit();
        //判断通知开启与否
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            parkingNoticeSb.setCheckedNoEvent(parkingNotice);
        } else {
            parkingNoticeSb.setCheckedNoEvent(false);
        }
        // A true distanceUnit means feet and false means meters; the same mapping is used when
        // saving below.
        if (distanceUnit) {
            distanceUnitRg.check(R.id.rb_foot);
        } else {
            distanceUnitRg.check(R.id.rb_meter);
        }
    }

    private void initViewListener() {
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View leftView) {
                finish();
            }

            @Override
            public void onCenterViewClick(View centerView) {

            }

            @Override
            public void onRightViewClick(View rightView) {

            }
        });

        parkingNoticeSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Notifications are checked at the moment of the toggle as well as at load, so a
                // permission turned off while the screen is open still blocks the change.
                if (!NotificationManagerCompat.from(CarFinderActivity.this).areNotificationsEnabled()) {
                    // Flips the switch back to its previous state and opens the settings dialog
                    // instead of saving the new value.
                    parkingNoticeSb.setChecked(!isChecked);
                    showOpenNotificationDialog();
                } else {
                    preferenceUtil.setParkingNotice(isChecked);
                }
            }
        });

        distanceUnitRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_meter:
                        preferenceUtil.setDistanceUnit(false);
                        break;
                    case R.id.rb_foot:
                        preferenceUtil.setDistanceUnit(true);
                        break;
                    default:
                        break;
                }
                // The unit is read back from preferences after saving, so each manager gets the
                // stored value. An id other than the two buttons saves nothing but still pushes
                // the current stored unit.
                FindCarConfigManager.getInstance().
                        switchDistanceUnit(preferenceUtil.getDistanceUnit() ? FindCarConfigManager.FEET_UNIT : FindCarConfigManager.METER_UNIT);
                // The F2 home opens this screen too and reads its own manager.
                com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager.getInstance().
                        switchDistanceUnit(preferenceUtil.getDistanceUnit() ? FindCarConfigManager.FEET_UNIT : FindCarConfigManager.METER_UNIT);
            }
        });
    }

    private void showOpenNotificationDialog() {
        // The dialog uses the parking-notice title and a message about turning notifications on.
        UiUtils.showGoPermissionSettingDialog(this,getString(R.string.f3_parking_notice), getString(R.string.f3_open_notification_content));
    }


    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }
}
