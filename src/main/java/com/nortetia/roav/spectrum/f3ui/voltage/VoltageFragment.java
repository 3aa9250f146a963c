/*
 * Battery voltage screen inside the home pager: it shows the latest reading with a health badge
 * and a graph of recent history over a range of 7, 31 or 91 points chosen in a spinner. It acts as
 * the view for VoltagePresenter, which it creates in onViewCreated and which calls back
 * updateLastVoltageList and updateLastVoltage. The chosen spinner position is stored under
 * change_show_day in device preferences; initView restores it, and the presenter reads the same
 * key to set its starting range. Tapping the health badge opens VoltageExplanationActivity with
 * the last reading, once one has arrived.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.views.charts.VoltageGraph;
import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.NiceSpinner;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.model.VoltageEntity;

import java.util.Arrays;
import java.util.List;

/**
 * voltage fragment
 */
public class VoltageFragment extends HomeSubFragment implements IVoltageView {

  private Context mContext;

  NiceSpinner dateChoose;

  String[] showSpinnerDates;

  //显示的点数目
  private int[] showDays = {7,31,91};

  /**
   * Current range in points; it starts at 7 and is replaced by the presenter's stored value in
   * onViewCreated.
   */
  private int showDay = showDays[0];

  RelativeLayout healthContainer;

  RelativeLayout hasDataContainer;

  TextView voltageLevel;

  TextView voltageLevelState;

  TextView healthState;

  TextView healthStateExplain;

  VoltageGraph voltageGraph;

  LinearLayout noDataContainer;

  private static final int USE_FUNCTION_TIME = 2;

  private Handler handler;

  private boolean hasAddEnterVoltageTime = false;

  private IVoltagePresenter iVoltagePresenter;

  /**
   * Last reading pushed by the presenter; while it is null, tapping the badge does nothing.
   */
  private VoltageEntity lastVoltageEntity;


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Kept for the click listener, the preferences lookups and the drawables, all of which need a
    // Context.
    mContext = getContext();
    handler = new Handler();
  }

  @Override
  protected int getLayout() {
    return R.layout.fragment_voltage;
  }

  @Override
  protected void initViews() {
    healthState = (TextView) findViewById(R.id.health_state);
    healthStateExplain = (TextView) findViewById(R.id.health_state_explain);
    voltageLevel = (TextView) findViewById(R.id.voltage_level);
    voltageLevelState = (TextView) findViewById(R.id.voltage_level_state);
    dateChoose = (NiceSpinner) findViewById(R.id.date_choose);
    voltageGraph = (VoltageGraph) findViewById(R.id.graph_view);
    healthContainer = (RelativeLayout) findViewById(R.id.health_container);
    noDataContainer = (LinearLayout) findViewById(R.id.no_data_contaienr);
    hasDataContainer = (RelativeLayout) findViewById(R.id.hasDataContainer);

    initListener();
  }

  private void initListener(){

    healthContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        //状态解释
        if(lastVoltageEntity != null) {
          Tracker.sendEvent("BatteryMonitor","BatteryMonitor_More");
          // The reading's voltage and type are sent as extras, and the activity derives the range
          // table and state from them.
          Intent intent = new Intent(mContext, VoltageExplanationActivity.class);
          intent.putExtra(VoltageExplanationActivity.VOLTAGE_LEVEL,lastVoltageEntity.getVoltage());
          intent.putExtra(VoltageExplanationActivity.VOLTAGE_TYPE,lastVoltageEntity.getVoltageType());
          startActivity(intent);
        }
      }
    });


  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // When restored from saved state, spinner setup and the first load are skipped and
    // iVoltagePresenter stays null; onDestroyView checks for that.
    if (savedInstanceState != null) return;

    initView();

    // The presenter registers for events as it is built, and its stored range is copied into
    // showDay before the first refresh so the graph uses it.
    iVoltagePresenter = new VoltagePresenter(this);
    showDay = iVoltagePresenter.getChangeShowDay();
    iVoltagePresenter.refreshVoltageData();

    Tracker.sendEvent("BatteryMonitor","BatteryMonitor_7days");
  }

  /**
   * 初始化日期选择组件
   */
  private void initView(){
    // Stored spinner position from 0 to 2; the default 0 is the 7 day entry.
    int position = DeviceSpUtil.getDeviceHelper(mContext).getInt("change_show_day",0);

    showSpinnerDates = new String[]{getString(R.string.last_7_days),getString(R.string.last_30_days),getString(R.string.last_90_days)};
    dateChoose.attachDataSource(Arrays.asList(showSpinnerDates));
    dateChoose.setSelectedIndex(position);

    dateChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        changeShowDay(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected, the range falls back to the first entry, 7 points.
        changeShowDay(0);
      }
    });

  }

  @Override
  public void onVisible() {
    super.onVisible();
    AppLogs.d(TAG,"onVisible");
    Tracker.sendEvent("BatteryMonitor","BatteryMonitor_Launch");
  }

  @Override
  public void onInvisible() {
    dateChoose.hideChoose();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Null when setup was skipped on restore; otherwise the presenter unregisters from the event
    // bus.
    if(iVoltagePresenter != null){
      iVoltagePresenter.onDestroy();
    }
  }

  private void changeShowDay(int position){

    if(position == 0) {
      Tracker.sendEvent("BatteryMonitor","BatteryMonitor_7days");
    }
    else if(position == 1){
      Tracker.sendEvent("BatteryMonitor","BatteryMonitor_30days");
    }
    else if(position == 2){
      Tracker.sendEvent("BatteryMonitor","BatteryMonitor_90days");
    }
    // position indexes showDays directly, so it must be 0, 1 or 2; for example, position 1 gives
    // 31 points.
    showDay = showDays[position];

    iVoltagePresenter.ChangeShowDay(showDay);

    // The position is saved rather than the day count, which matches what initView and the
    // presenter read back.
    DeviceSpUtil.getDeviceHelper(mContext).putInt("change_show_day",position).apply();

  }

  @Override
  public void updateLastVoltageList(List<VoltageEntity> list) {
    // An empty list shows the no-data layout, and the graph is hidden but not cleared.
    if(list == null || list.isEmpty()){
      noDataContainer.setVisibility(View.VISIBLE);
      hasDataContainer.setVisibility(View.GONE);
      return;
    }
    noDataContainer.setVisibility(View.GONE);
    hasDataContainer.setVisibility(View.VISIBLE);
    // The graph receives the list together with the current range in points.
    voltageGraph.setGraphData(list, showDay);
  }

  @Override
  public void updateLastVoltage(VoltageEntity entity) {
    // Stored even when null, which turns a later badge tap into a no-op.
    this.lastVoltageEntity = entity;
    if(entity != null) {
      String voltage = VoltageUtil.getOneDecimal(entity.getVoltage());

      voltageLevel.setText(voltage);

      // States 0, 1 and 2 give bad, check and good text and backgrounds; any other value leaves
      // both unchanged.
      int healthState = VoltageUtil.getVoltageState(entity.getVoltage(), entity.getVoltageType());

      switch (healthState) {
        case 0:
          this.healthState.setText(R.string.bad);
          healthContainer.setBackground(mContext.getResources().getDrawable(R.drawable.bg_bad));
          break;
        case 1:
          this.healthState.setText(R.string.check);
          healthContainer.setBackground(mContext.getResources().getDrawable(R.drawable.bg_check));
          break;
        case 2:
          this.healthState.setText(R.string.good);
          healthContainer.setBackground(mContext.getResources().getDrawable(R.drawable.bg_good));
          break;
      }
    }
  }

}
