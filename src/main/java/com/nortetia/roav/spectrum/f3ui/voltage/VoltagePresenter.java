/*
 * Presenter for the voltage screen: it loads history for the device address stored under
 * remote_device_address through VoltageUtil and forwards live updates from the EventBus to its
 * IVoltageView. It registers on the bus in the constructor, and onDestroy must be called to
 * unregister. showDays holds the current range in points; getChangeShowDay sets it from the stored
 * spinner position, and ChangeShowDay sets it and reloads. The headline reading comes from change
 * events, and a history load supplies one only while no event has set it.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.content.Context;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.spectrum.f3ui.voltage.model.VoltageChangeVo;
import com.nortetia.roav.spectrum.f3ui.voltage.model.VoltageListChangeVo;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.utils.storage.SPHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoltagePresenter implements IVoltagePresenter {

  private static final String TAG = "VoltagePresenter";

  private IVoltageView voltageView;
  private int showDays = 7;
  private final SPHelper spHelper;
  private String address;
  private VoltageEntity lastVoltageEntity;
  private Context mContext;


  public VoltagePresenter(IVoltageView view){

    this.voltageView = view;
    mContext = ContextUtils.getInstance().getContext();
    spHelper = SPHelper.get(mContext,"f4-app");
    EventBus.getDefault().register(this);

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVoltageListChange(VoltageListChangeVo voltageListChangeVo){

    AppLogs.d(TAG,"onVoltageListChange");
    List<VoltageEntity> list = voltageListChangeVo.getList();
    // List events are trimmed to the current range by VoltageUtil before reaching the view, while
    // refreshVoltageData passes its result on unchanged.
    voltageView.updateLastVoltageList(VoltageUtil.getVoltageEntities(list,showDays));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVoltageChange(VoltageChangeVo voltageChangeVo) {
    AppLogs.d(TAG,"onVoltageChange");
    lastVoltageEntity = voltageChangeVo.getVoltageLevel();
    voltageView.updateLastVoltage(lastVoltageEntity);
  }

  @Override
  public void refreshVoltageData() {

    address = spHelper.getString("remote_device_address");
    // With no stored device address, nothing is loaded and the view keeps what it shows.
    if(address == null){
      return;
    }

    // Each call starts a new subscription for the current showDays range.
    VoltageUtil.getVoltageHistory(showDays,address).subscribe(new Observer<List<VoltageEntity>>() {
      @Override
      public void onSubscribe(Disposable d) {
        
      }

      @Override
      public void onNext(List<VoltageEntity> list) {
        voltageView.updateLastVoltageList(list);
        // The first list entry fills the headline reading only if no change event has set one yet.
        if(list != null && !list.isEmpty() && lastVoltageEntity == null){
          voltageView.updateLastVoltage(list.get(0));
        }
      }

      @Override
      public void onError(Throwable e) {
        // Errors are only logged, and the view is left as it was.
        AppLogs.d(TAG,"refreshVoltageData onError" + e.getStackTrace());
      }

      @Override
      public void onComplete() {

      }
    });
  }

  @Override
  public void ChangeShowDay(int day) {
    this.showDays = day;
    refreshVoltageData();
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
  }

  @Override
  public int getChangeShowDay() {
    int selectedDay = DeviceSpUtil.getDeviceHelper(mContext).getInt("change_show_day",0);
    // Positions 0, 1 and 2 give 7, 31 and 91; any other stored value keeps the current showDays.
    switch (selectedDay) {
      case 0:
        showDays = 7;
        break;
      case 1:
        showDays = 31;
        break;
      case 2:
        showDays = 91;
        break;
    }
    return showDays;
  }

}
