package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

/**
 * A classic-Bluetooth device connection: discovery, connect and disconnect, and the byte channel
 * (getIO) that the Bluz managers talk over.
 */
public interface IBluzDevice {

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);

        /**
         * SppBluzDevice passes its own state codes here, posted on the main thread.
         */
        void onConnectionStateChanged(BluetoothDevice device, int state);
    }

    interface OnDiscoveryListener {
        void onDiscoveryStarted();

        void onDiscoveryFinished();

        void onFound(BluetoothDevice device);
    }

    boolean isEnabled();

    boolean enable();

    /**
     * Returns at once; the outcome arrives through OnConnectionListener.
     */
    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    /**
     * A null device means whichever device is connected or connecting.
     */
    void disconnectDataChanel(BluetoothDevice device);

    BluetoothDevice getConnectedDevice();

    BluetoothDevice getConnectedA2dpDevice();

    /**
     * Null while no data channel is open.
     */
    IBluzIO getIO();

    void setA2dpMutipleSupport(boolean support);

    void setConnectDataChanelBackgroundSupport(boolean support);

    void setBluetoothAddressPrefix(String prefix);

    void setOnConnectionListener(OnConnectionListener listener);

    void setOnDiscoveryListener(OnDiscoveryListener listener);
}
