/*
 * Reports the BLE connection state as the charging state. The singleton, created on first
 * getInstance, registers a listener with BLEConnManager. Each service, connect or disconnect
 * callback updates isConnected and posts a ChargingStateChangeVo with it on the default EventBus.
 * isCharging returns the last recorded value. clear unregisters the listener, and since the
 * constructor runs once per process, no further updates arrive after that.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.event.AppLogs;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;

import org.greenrobot.eventbus.EventBus;

/**
 * F3充电状态管理类,依赖蓝牙连接判断
 */
public class F3ChargeStateManager implements ChargeStateManager {

    private static final String LOGTAG = F3ChargeStateManager.class.getSimpleName();
    private static final String TAG = F3ChargeStateManager.class.getSimpleName();

    private boolean isConnected = false;


    BLEStateListener stateListener = new BLEStateListener() {
        @Override
        public void onServiceConnected() {
            AppLogs.d(TAG, "onServiceConnected");
            // bluetoothTransferUtils is assigned only after registration in the constructor, so
            // callbacks check it for null.
            if (bluetoothTransferUtils != null) {
                bluetoothTransferUtils.setCurrentJumpApp(false);
            }
            // Reads the real link state rather than assuming a connection when the service comes
            // up.
            isConnected = bleConnManager.isConnected();
            refreshConnectedState();
        }

        @Override
        public void onConnecting(BluetoothDevice device) {

        }

        @Override
        public void onConnected(BluetoothDevice device) {
            AppLogs.d(TAG, "onConnected");
            if (bluetoothTransferUtils != null) {
                bluetoothTransferUtils.setCurrentJumpApp(false);
            }
            isConnected = true;
            refreshConnectedState();
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            AppLogs.d(TAG, "onDisconnected");
            //如果跳转蓝牙权限进入异常，则监听蓝牙断链
            if (bluetoothTransferUtils != null && (bluetoothTransferUtils.isCurrentJumpApp())) {
                return;
            }
            isConnected = false;
            refreshConnectedState();
        }
    };

    private final Context context;
    private final BLEConnManager bleConnManager;//前方蓝牙连接监听
    private BluetoothTransferUtils bluetoothTransferUtils;  //其他应用蓝牙连接监听

    private F3ChargeStateManager() {
        context = ContextUtils.getInstance().getContext();
        bleConnManager = BLEConnManager.getInstance();
        bleConnManager.registerBLEStateListener(stateListener);
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
    }


    @Override
    public boolean isCharging() {
        return isConnected;
    }

    @Override
    public void clear(){
        bleConnManager.unRegisterBLEStateListener(stateListener);
    }

    public static F3ChargeStateManager getInstance(){
        return InnerClass.instance;
    }

    /**
     * Holder class: the instance is built during this class's initialisation on the first
     * getInstance call.
     */
    static class InnerClass {
        static F3ChargeStateManager instance = new F3ChargeStateManager();
    }


    private void refreshConnectedState() {
        AppLogs.d(LOGTAG,"refreshConnectedState"+isConnected);
        EventBus.getDefault().post(new ChargingStateChangeVo(isConnected));
    }
}
