/*
 * Declares the contract for a BLE connection manager: setup from an Application, a BLEConnConfig
 * and an address, then starting, polling, forcing or cancelling connections and querying
 * connection state. Callers can also attach GATT callbacks and two kinds of BLEStateListener,
 * obtain a BLECommunicator for a given address and remote device name, handle adding or switching
 * devices, and start or stop a foreground notification by id.
 */
package com.nortetia.roav.bluetooth;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;

import com.nortetia.roav.bluetooth.ble.BLEConnConfig;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;

public interface IBLEConnManager {
    void init(Application application, BLEConnConfig connConfig, String autoAddress);
    void startConnect();
    boolean isBLEFunctionEnable();
    /**
     * Overload of startConnect that takes an int mode; the meaning of each mode value is left to
     * the implementation.
     */
    void startConnect(int connectMode);
    void startPollAutoConnect();

    boolean isNeedAutoConnect();

    void cancelPollAutoConnect();

    boolean isConnected();
    boolean isDisconnected();

    void forceConnect();
    void forceDisConnect();

    void doAutoConnect();

    BLEConnConfig getConnConfig();
    BluetoothDevice getConnectedDevice();

    boolean isAutoConnectFailed();

    int getBLEConnState();

    void onDetectDisConnected();
    void stopHeartBeat();

    void startAddDevice(BluetoothDevice mTargetDevice);

    void startSwitchAddedDevice(String address);

    void reConnectAfterUpgrade();

    void registerGattCallback(BluetoothGattCallback gattCallback);

    void unRegisterGattCallback(BluetoothGattCallback gattCallback);

    void registerBLEStateListener(BLEStateListener listener);

    void unRegisterBLEStateListener(BLEStateListener listener);

    void registerHighBLEStateListener(BLEStateListener listener);
    void unRegisterHighBLEStateListener(BLEStateListener listener);

    BLECommunicator getCommunicator(String connAddress, String remoteDeviceName);


    void startForeground(int notificationId, Notification notification);

    String getCacheDevice();

    void stopForeground(int notificationId);
}
