/*
 * Saves the light color and sends it to the device. Each change from the view is saved under
 * set_color and, when the Bluetooth link is up and the LED is on, sent through LEDStateManager.
 * The constructor loads the saved color (defaulting to orange_mix for SpectrumLite names and blue
 * otherwise), hands it to the view and subscribes to EventBus; onDestroy unsubscribes. LED state
 * events reload and re-send the saved color, and disconnect-alert events make the view refresh its
 * hint.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.content.Context;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.spectrum.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ColorPickerPresenter implements IColorPickerPresenter {
    private static final String TAG = "ColorPickerPresenter";

    private final IColorPickerView view;
    private final Context context;
    private final BLEConnManager bleConnManager;
    /**
     * Communicator looked up by two UUIDs; only its pending send size is read here.
     */
    BLECommunicator mBleCommunicator;
    private CommonPreferenceUtil preferenceUtil;

    public ColorPickerPresenter(IColorPickerView view) {
        this.view = view;
        context = ContextUtils.getInstance().getContext();
        bleConnManager = BLEConnManager.getInstance();
        mBleCommunicator = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023",
                "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
        preferenceUtil=CommonPreferenceUtil.getIntance(context);
        // The device-based default applies only when nothing is saved under set_color yet.
        int defultColor = 0;
        String deviceName = preferenceUtil.getBluetoothDeviceName();
        deviceName = deviceName.toUpperCase();
        if (deviceName.startsWith("SPECTRUMLITE")) {
            defultColor = DeviceSpUtil.getDeviceHelper(context).getInt("set_color", context.getResources().getColor(R.color.orange_mix));
        } else {
            defultColor = DeviceSpUtil.getDeviceHelper(context).getInt("set_color", context.getResources().getColor(R.color.blue));
        }
        // Hands the color to the view before registering for events.
        view.initColorPickerView(defultColor);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onChargerColorChanged(final int newColor,boolean isBegin) {
        // Saved even when nothing can be sent, so onLEDStateChange can later reload and re-send
        // it.
        DeviceSpUtil.getDeviceHelper(context).putInt("set_color", newColor).commit();
        if (bleConnManager.isConnected() && LEDStateManager.getInstance().isLEDOpen()) {
            LEDStateManager.getInstance().sendChangeConnStateColorCommand(newColor);
        }
    }

    @Subscribe
    public void onLEDStateChange(LEDStateChangeVo vo) {
        // Re-reads the saved color with the same device-based default as the constructor,
        // re-applies it to the view, saves it and sends it when possible.
        int defultColor = 0;
        String deviceName = preferenceUtil.getBluetoothDeviceName();
        deviceName = deviceName.toUpperCase();
        if (deviceName.startsWith("SPECTRUMLITE")) {
            defultColor = DeviceSpUtil.getDeviceHelper(context).getInt("set_color", context.getResources().getColor(R.color.orange_mix));
        } else {
            defultColor = DeviceSpUtil.getDeviceHelper(context).getInt("set_color", context.getResources().getColor(R.color.blue));
        }
        view.initColorPickerView(defultColor);
        DeviceSpUtil.getDeviceHelper(context).putInt("set_color", defultColor).commit();
        if (bleConnManager.isConnected() && LEDStateManager.getInstance().isLEDOpen()) {
            LEDStateManager.getInstance().sendChangeConnStateColorCommand(defultColor);
        }
    }

    @Subscribe
    public void onDisconnectAlertChange(DisConnectAlertChangeVo disConnectAlertChangeVo) {
        view.onLEDStateChange();
    }


    @Override
    public void onChargeColorChanging(final int newColor) {
        AppLogs.d(TAG,"onChargeColorChanging:"+newColor);
        DeviceSpUtil.getDeviceHelper(context).putInt("set_color", newColor).commit();
        if (bleConnManager.isConnected() && LEDStateManager.getInstance().isLEDOpen()) {
            // Mid-drag colors are sent only when there is no communicator or its queue is empty,
            // so intermediate colors are dropped while earlier data is pending. The color is still
            // saved each time, and onChargerColorChanged sends the final color without this check.
            if (mBleCommunicator == null||mBleCommunicator.getNeedSendDataSize()==0) {
                LEDStateManager.getInstance().sendChangeConnStateColorCommand(newColor);
            }
        }
    }

    @Override
    public void openLed() {
        LEDStateManager.getInstance().openLED();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in the constructor.
        EventBus.getDefault().unregister(this);
    }

}
