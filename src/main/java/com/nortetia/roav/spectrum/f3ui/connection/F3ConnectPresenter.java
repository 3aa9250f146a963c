/*
 * Drives the connection screen from BLE state callbacks and user taps. switchConnect marks the
 * attempt as manual and forces a connect or a disconnect. The listener then reports states 0 to 3
 * to the view, and the manual flag decides whether intermediate states are shown, whether a drop
 * counts as a failed attempt and whether tracker events are sent. The constructor registers with
 * both the BLE manager and EventBus, so onDestroy must be called to undo both.
 */
package com.nortetia.roav.spectrum.f3ui.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.spectrum.f3ui.setting.LedStateSwitchVoFromSetting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class F3ConnectPresenter implements IF3ConnectPresenter {
    private static final String TAGS = F3ConnectPresenter.class.getSimpleName();
    F3ConnectView view;
     private final BLEConnManager bleConnManager;
    private Context mContext;
    private boolean isManualSwitchConnect;
    private BluetoothTransferUtils bluetoothTransferUtils;

    public F3ConnectPresenter(F3ConnectView view) {
        this.view = view;
        mContext = ContextUtils.getInstance().getContext();
        bleConnManager = BLEConnManager.getInstance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance();
        bleConnManager.registerBLEStateListener(stateListener);
        EventBus.getDefault().register(this);

    }

    private boolean hasConnected;

    @Override
    public void onDestroy() {

        bleConnManager.unRegisterBLEStateListener(stateListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread so the view can touch widgets; it forwards LED switches made in
     * settings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLedSwitch(LedStateSwitchVoFromSetting vo){
        view.onLedSwitch();
    }

    @Override
    public void switchConnect() {
        // Posted before the enabled check, so subscribers hear of the attempt even when BLE is off
        // and nothing else happens.
        EventBus.getDefault().post(new ConnectDevice());

        if (!bleConnManager.isBLEFunctionEnable()) {
            return;
        }
        // Set before forcing, so the callbacks that follow know the user started this change;
        // onConnected and onDisconnected both clear it.
        isManualSwitchConnect = true;

        if (bleConnManager.isConnected()) {
            // Set to false before the forced disconnect; onConnected sets it back to true.
            bluetoothTransferUtils.setManualDisconnection(false);
            bleConnManager.forceDisConnect();
        } else {
            bleConnManager.forceConnect();
        }
    }

    /**
     * Counts manual attempts that ended in a failed disconnect and resets on any successful
     * connection.
     */
    int failedConnectTime = 0;
    BLEStateListener stateListener = new BLEStateListener() {
        @Override
        public void onServiceConnected() {
            // On binding, a live link is recorded and a disconnected one triggers startConnect; in
            // every case the view receives the raw state, which it acts on only when it is 0.
            if(bleConnManager.isConnected()) {
                hasConnected = true;
            } else if(bleConnManager.isDisconnected()){
                bleConnManager.startConnect();
            }
            view.changeAnimateView(bleConnManager.getBLEConnState());
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            AppLogs.d(TAGS, "onConnected");
            view.onConnectStateChange(0);
            // Success is tracked only for attempts the user started.
            if (isManualSwitchConnect) {
                AppLogs.d(TAGS, "ManualConnect onConnectSuccess");
                Tracker.sendEvent("Connect Device", "Connect_Success");
            }
            bluetoothTransferUtils.setManualDisconnection(true);
            hasConnected = true;
            isManualSwitchConnect = false;
            failedConnectTime = 0;
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {
            AppLogs.d(TAGS, "onDisconnecting");
            // Disconnecting and connecting are shown only for manual toggles; automatic changes go
            // straight to the final state.
            if(isManualSwitchConnect) {
                view.onConnectStateChange(3);
            }
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            AppLogs.d(TAGS, "onDisconnected");
            // Counts as a failed manual attempt only when the manager reports that auto-connect is
            // needed; otherwise the view simply shows state 2.
            if (isManualSwitchConnect && BLEConnManager.getInstance().isNeedAutoConnect()) {
                AppLogs.d(TAGS, "ManualConnect onConnectFailed");
                view.onConnectFailed();
                failedConnectTime ++;
                // The first failure only shows the error tip; the second raises the count to 2 and
                // also opens the tips screen.
                if (failedConnectTime > 1) {
                    view.showConnectFailedTips();
                }
                Tracker.sendEvent("Connect Device", "Connect_Failed");
            } else {
                view.onConnectStateChange(2);
            }
            hasConnected = false;
            isManualSwitchConnect = false;
        }

        @Override
        public void onConnecting(BluetoothDevice device) {
            AppLogs.d(TAGS, "onConnecting");
            if(isManualSwitchConnect) {
                view.onConnectStateChange(1);
            }

        }
    };
}
