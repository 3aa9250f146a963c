/*
 * Shows the car battery's latest voltage with a health rating, plus a graph of past readings over
 * a chosen span of 7, 31 or 91 days. A CarBatteryMonitorPresenter, created with this activity as
 * its IVoltageView, fetches the data and calls back into updateLastVoltage and
 * updateLastVoltageList. Changing the spinner sends a tracker event, gives the presenter the new
 * span and stores the position in preferences. The stored position is restored on the next launch,
 * and the presenter is released in onDestroy.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.presenter.CarBatteryMonitorPresenter;
import com.zenvaria.app.roav.fmplayer_f3.view.IVoltageView;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.VoltageGraph;
import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.NiceSpinner;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.Arrays;
import java.util.List;

public class CarBatteryMonitorActivity extends BaseAppCompatActivity implements IVoltageView {

    private PreferenceUtil preferenceUtil;

    private TitleView titleView;
    private TextView healthState;
    private TextView voltageLevel;
    private NiceSpinner dateChoose;
    private VoltageGraph voltageGraph;
    private RelativeLayout healthContainer;
    private LinearLayout noDataContainer;
    private RelativeLayout hasDataContainer;

    private String[] showSpinnerDates;
    /**
     * Day spans indexed by spinner position, so their order must match showSpinnerDates: position
     * 0 is 7 days, 1 is 31 and 2 is 91.
     */
    private int[] showDays = {7,31,91};
    /**
     * The span passed to the graph with each data update. It starts at 7 until initViewData reads
     * the stored value from the presenter.
     */
    private int showDay = 7;
    private VoltageEntity lastVoltageEntity;

    private CarBatteryMonitorPresenter presenter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_car_battery_monitor;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        titleView = findViewById(R.id.title_view);
        healthState = findViewById(R.id.health_state);
        voltageLevel = findViewById(R.id.voltage_level);
        dateChoose = findViewById(R.id.date_choose);
        voltageGraph = findViewById(R.id.graph_view);
        healthContainer = findViewById(R.id.health_container);
        noDataContainer = findViewById(R.id.no_data_contaienr);
        hasDataContainer = findViewById(R.id.hasDataContainer);

        initViewData();
        initViewListener();
    }

    private void initViewListener() {
        healthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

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

        dateChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changeShowDay(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the screen falls back to the first span, 7 days.
                changeShowDay(0);
            }
        });
    }

    private void initViewData() {
        preferenceUtil = PreferenceUtil.getIntance();
        // The stored spinner position, applied to the spinner once its data source is attached.
        int choosePosition = preferenceUtil.getChangeShowDay();
        presenter = new CarBatteryMonitorPresenter(this);
        // showDay is set before the refresh is requested, so the first data passed to
        // updateLastVoltageList is drawn with the stored span instead of the default 7.
        showDay = presenter.getChangeShowDay();
        presenter.refreshVoltageData();

        showSpinnerDates = new String[]{getString(R.string.f3_last_7_days),
                getString(R.string.f3_last_30_days),
                getString(R.string.f3_last_90_days)
        };

        // The labels must be attached before setSelectedIndex, because the index refers to this
        // list. Their order matches showDays.
        dateChoose.attachDataSource(Arrays.asList(showSpinnerDates));
        dateChoose.setSelectedIndex(choosePosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        F3BluetoothStateManager.getInstance(this).setIsFirstVoltage();
    }

    /**
     * pos must be 0, 1 or 2, and any other value fails on the showDays lookup. Example: pos 1
     * sends the 30-day tracker event, sets showDay to 31, passes 31 to the presenter and stores 1
     * as the spinner position.
     */
    private void changeShowDay(int pos){
        if (pos == 0){
            Tracker.sendEvent("BatteryMonitor","BatteryMonitor_7days");
        }else if (pos == 1){
            Tracker.sendEvent("BatteryMonitor","BatteryMonitor_30days");
        }else if (pos == 2){
            Tracker.sendEvent("BatteryMonitor","BatteryMonitor_90days");
        }

        showDay = showDays[pos];
        presenter.ChangeShowDay(showDay);
        preferenceUtil.setChangeShowDay(pos);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dateChoose.hideChoose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before initViewData has created the
        // presenter.
        if (presenter != null){
            presenter.destroy();
        }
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

    @Override
    public void destroy() {

    }

    @Override
    public void updateLastVoltageList(List<VoltageEntity> data) {
        // Null or empty data shows the no-data layout, and the graph is not cleared.
        if (data != null && !data.isEmpty()) {
            noDataContainer.setVisibility(View.GONE);
            hasDataContainer.setVisibility(View.VISIBLE);
            // showDay tells the graph which span the data covers, so it must already match the
            // spinner selection.
            voltageGraph.setGraphData(data,showDay);
        } else {
            noDataContainer.setVisibility(View.VISIBLE);
            hasDataContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateLastVoltage(VoltageEntity voltageEntity) {
        lastVoltageEntity = voltageEntity;
        // A null entity leaves the previous voltage text, label and background as they were.
        if (lastVoltageEntity != null) {
            String voltageStr = VoltageUtil.getOneDecimal(lastVoltageEntity.getVoltage());
            voltageLevel.setText(voltageStr);
            // The rating is computed from both the voltage and the entity's voltage type, not from
            // the voltage alone.
            int state = VoltageUtil.getVoltageState(lastVoltageEntity.getVoltage(), lastVoltageEntity.getVoltageType());
            // 0: bad, 1: check, 2: good
            switch (state) {
                case 0:
                    healthState.setText(R.string.f3_bad);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.mipmap.f3_bg_bad));
                    break;
                case 1:
                    healthState.setText(R.string.f3_check);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.mipmap.f3_bg_check));
                    break;
                case 2:
                    healthState.setText(R.string.f3_good);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.mipmap.f3_bg_good));
                    break;
                // Any other state value leaves the label and background from the previous update
                // unchanged.
                default:
                    break;
            }
        }
    }

}
