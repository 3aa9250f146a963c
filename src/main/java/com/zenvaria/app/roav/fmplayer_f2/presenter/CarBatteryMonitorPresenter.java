/*
 * Passes voltage data from VoltageManager to an IVoltageView. The constructor registers this
 * presenter as a voltage listener, so live readings and list updates arrive through the listener
 * callbacks. refreshVoltageData pulls history for the saved device address on request. The
 * showDays window sets the range for both list paths, and destroy must be called to remove the
 * listener added in the constructor.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import com.zenvaria.app.roav.fmplayer_f2.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f2.listener.OnVoltageChangedListener;
import com.zenvaria.app.roav.fmplayer_f2.manager.VoltageManager;
import com.zenvaria.app.roav.fmplayer_f2.view.CarBatteryMonitorView;
import com.zenvaria.app.roav.fmplayer_f2.view.IVoltageView;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class CarBatteryMonitorPresenter implements CarBatteryMonitorView, OnVoltageChangedListener {
    private PreferenceUtil preferenceUtil;
    private VoltageManager voltageManager;
    private IVoltageView voltageView;
    /**
     * History window in days; it stays at 7 when the stored choice is not 0, 1 or 2.
     */
    private int showDays = 7;

    public CarBatteryMonitorPresenter(IVoltageView voltageView) {
        this.voltageView = voltageView;
        preferenceUtil = PreferenceUtil.getIntance();
        voltageManager = VoltageManager.getInstance();
        showDays = getChangeShowDay();
        voltageManager.addVoltageListener(this);
    }

    /**
     * Maps the stored choice to a day count (0 to 7, 1 to 31, 2 to 91), writes it into showDays
     * and returns it; any other stored value leaves showDays unchanged.
     */
    public int getChangeShowDay() {
        switch (preferenceUtil.getChangeShowDay()) {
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

    @Override
    public void onVoltageChanged(int voltage) {
        VoltageEntity v = getVoltageEntity((float) (voltage / 10.0), 1);
        voltageView.updateLastVoltage(v);
    }

    @Override
    public void onVoltageListChanged(List<VoltageEntity> list) {

        List<VoltageEntity> voltageEntities = VoltageUtil.getVoltageEntities(list, showDays);
        voltageView.updateLastVoltageList(voltageEntities);
    }


    /**
     * Stamps the entity with the current time and the saved device address, and derives its
     * battery state from the same voltage and type.
     */
    private VoltageEntity getVoltageEntity(Float voltage, int voltageType) {
        VoltageEntity voltageEntity = new VoltageEntity
                .Builder()
                .time(GraphUtils.getTimeInMill())
                .voltage(voltage)
                .voltageType(voltageType)
                .adviceAddress(preferenceUtil.getMacAddress())
                .batteryState(VoltageUtil.getVoltageState(voltage, voltageType))
                .build();
        return voltageEntity;
    }


    @Override
    public void ChangeShowDay(int showDay) {
        // Only the field changes here; the stored preference is not written, so a new presenter
        // goes back to the saved choice.
        this.showDays = showDay;
        refreshVoltageData();
    }

    @Override
    public void refreshVoltageData() {
        String address = preferenceUtil.getMacAddress();
        // Without a saved device address there is nothing to query, and the view is left as it is.
        if (address == null) {
            return;
        }
        VoltageUtil.getVoltageHistory(showDays, address)
                .subscribe(new Observer<List<VoltageEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<VoltageEntity> detectVoltageEntities) {
                        // The view gets the list even when it is null or empty; only a non-empty
                        // list also sets its first element as the latest reading.
                        voltageView.updateLastVoltageList(detectVoltageEntities);
                        if (detectVoltageEntities!=null&&!detectVoltageEntities.isEmpty()) {
                            voltageView.updateLastVoltage(detectVoltageEntities.get(0));
                        }
                    }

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
        // Undoes the registration made in the constructor, so the manager stops calling this
        // presenter and its view.
        if (voltageManager != null) {
            voltageManager.unVoltageListener(this);
        }
    }
}
