/*
 * View contract the scan presenter drives: listing found devices, reporting connect success or
 * failure, showing Bluetooth state, prompting to enable it, and starting or ending scans.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.bluetooth.BluetoothDevice;

import com.nortetia.roav.base.ui.IView;

public interface IChargerScanView extends IView<IChargerScanPresenter> {
    void addDevice(BluetoothDevice bluetoothDevice);

    void onConnectSuccess();

    void onConnectFail();

    void showFailedConnectTip();

    void showBTOpened();

    void showBTClosed();

    void openBT();

    void showStopScanUI();

    void startBTScan();
}
