/*
 * Shows car battery voltage on an IVoltageView. On construction it registers with the shared
 * VoltageManager, which then pushes single readings and lists of readings back through the two
 * listener callbacks. A single reading arrives as an integer and is wrapped in a VoltageEntity
 * that carries the current time, the stored device address and a derived battery state. Lists go
 * through VoltageUtil.getVoltageEntities with the current day window before they are shown.
 * refreshVoltageData pulls history for that window on demand, and destroy must be called to remove
 * the listener.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.listener.OnVoltageChangedListener;
import com.zenvaria.app.roav.fmplayer_f3.manager.VoltageManager;
import com.zenvaria.app.roav.fmplayer_f3.view.CarBatteryMonitorView;
import com.zenvaria.app.roav.fmplayer_f3.view.IVoltageView;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class CarBatteryMonitorPresenter implements CarBatteryMonitorView,OnVoltageChangedListener {
    private IVoltageView voltageView;
    private VoltageManager voltageManager;
    /**
     * The day window used for history and list filtering; the constructor replaces this default
     * with the stored preference.
     */
    private int showDays=7;
    private PreferenceUtil preferenceUtil;
    public CarBatteryMonitorPresenter(IVoltageView voltageView) {

        this.voltageView=voltageView;

        preferenceUtil=PreferenceUtil.getIntance();
        voltageManager=VoltageManager.getInstance();
        // This must run after preferenceUtil is assigned, because getChangeShowDay reads from it.
        showDays=getChangeShowDay();


        voltageManager.addVoltageListener(this);

    }

    /**
     * Maps the stored index to a day count: 0 gives 7, 1 gives 31 and 2 gives 91. Any other index
     * leaves the field as it was, so the first call returns 7. The method also writes the field,
     * not just returns it.
     */
    public int getChangeShowDay() {

        switch (preferenceUtil.getChangeShowDay()){
            case 0:
                showDays=7;
                break;
            case 1:
                showDays=31;
                break;
            case 2:
                showDays=91;
                break;
        }
        return showDays;
    }

    @Override
    public void onVoltageChanged(int data) {

        // The raw value is in tenths of a volt, so 124 becomes 124 / 10.00 = 12.4. Live readings
        // are tagged with voltage type 1.
        VoltageEntity voltageEntity = getVoltageEntity((float) (data/10.00d), 1);
        voltageView.updateLastVoltage(voltageEntity);
    }

    @Override
    public void onVoltageListChanged(List<VoltageEntity> data) {

        // This uses whatever showDays holds at the moment, so a list that arrives after
        // ChangeShowDay follows the new window.
        voltageView.updateLastVoltageList(  VoltageUtil.getVoltageEntities(data, showDays));

    }

    /**
     * The battery state is derived by VoltageUtil from the same voltage and type, so both always
     * describe one reading.
     */
    private VoltageEntity getVoltageEntity(Float voltage, int voltageType) {
        VoltageEntity voltageEntity = new VoltageEntity.Builder()
                .time(GraphUtils.getTimeInMill())
                .voltage(voltage)
                .voltageType(voltageType)
                .adviceAddress(preferenceUtil.getMacAddress())
                .batteryState(VoltageUtil.getVoltageState(voltage, voltageType))
                .build();
        return voltageEntity;
    }

    @Override
    public void ChangeShowDay(int showDays) {
            // The new window lives only in this instance and is not written to preferences; a new
            // presenter reads the stored index again.
            this.showDays=showDays;
            refreshVoltageData();
    }

    @Override
    public void refreshVoltageData() {

        String deviceMacAddress = preferenceUtil.getMacAddress();
        // When no device address is stored, nothing is fetched and the view keeps what it already
        // shows.
        if (deviceMacAddress == null)
            return;
        VoltageUtil.getVoltageHistory(showDays, deviceMacAddress).subscribe(new Observer<List<VoltageEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<VoltageEntity> value) {
                voltageView.updateLastVoltageList(value);
                // The first element is shown as the latest reading; an empty or null list updates
                // only the list view.
                if (value != null && !value.isEmpty()) {
                    VoltageEntity voltageEntity = value.get(0);
                    voltageView.updateLastVoltage(voltageEntity);
                }
            }

            // Errors are dropped, so the view is not told that the history load failed.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void destroy() {
        if (voltageManager != null) {
            voltageManager.unVoltageListener(this);
        }
    }
}
