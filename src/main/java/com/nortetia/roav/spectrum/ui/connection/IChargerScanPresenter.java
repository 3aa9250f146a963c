/*
 * Presenter contract for the scan screen: start and stop a Bluetooth scan, and connect a chosen
 * device.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.bluetooth.BluetoothDevice;

import com.nortetia.roav.base.presenter.IPresenter;

public interface IChargerScanPresenter extends IPresenter<IChargerScanView> {
    void startScan();
    void stopScan();
    void connectDevice(BluetoothDevice device);
}
