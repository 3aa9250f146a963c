/*
 * Android service that keeps a BluetoothStateReceiver registered from onCreate until onDestroy, so
 * the receiver gets adapter state broadcasts while the service runs. onBind returns null, so
 * clients can start it but not bind to it.
 */
package com.zenvaria.lib.bluetooth.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zenvaria.lib.bluetooth.receiver.BluetoothStateReceiver;

/**
 * Bluetooth状态监听Service
 */
public class BluetoothStateService2 extends Service
{
    private BluetoothStateReceiver stateReceiver;

    public BluetoothStateService2()
    {
        // Created in the constructor, so the field is set before onCreate and the null check at
        // unregister always passes.
        stateReceiver = new BluetoothStateReceiver();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        registerStateReceiver();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterStateReceiver();
    }

    /**
     * 注册监听Receiver
     */
    private void registerStateReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.EXTRA_STATE);
        // Broadcast the system sends when the Bluetooth adapter's on/off state changes.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
    }

    /**
     * 取消注册监听Receiver
     */
    private void unregisterStateReceiver()
    {
        if (stateReceiver != null)
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // this relies on onCreate having registered it first.
            unregisterReceiver(stateReceiver);
        }
    }
}
