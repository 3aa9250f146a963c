/*
 * Reacts to system broadcasts about the Bluetooth adapter turning off or on. When the adapter
 * turns off, a still-connected device whose saved name matches a known prefix is disconnected
 * through the shared device manager. The manager is created through the application first if it
 * does not exist yet. When the adapter turns on, the manager is rebuilt and an OpenBluetooth event
 * is posted so listeners can be attached again.
 */
package com.zenvaria.app.roav.fmplayer.receiver;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zenvaria.app.roav.bt.bean.OpenBluetooth;
import com.zenvaria.app.roav.fmplayer.CustomApplication;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

import org.greenrobot.eventbus.EventBus;


public class BluetoothStateChangeReceiver extends BroadcastReceiver {

    /**
     * Prefixes matched against the uppercased device name, so each entry must be written in
     * uppercase to ever match.
     */
    private static final String[] devices = new String[]{"ROAV F2", "ROAV F3"};

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra defaults to ERROR, which matches no case, so the broadcast is
            // ignored.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (blueState) {

                // The adapter has switched off: tear down the link to a matching device so the
                // app's connection state does not outlive the radio.
                case BluetoothAdapter.STATE_OFF:
                    Log.d("MISS", " BluetoothStateChangeReceiver ---- Foreground");
                    try {
                        // From API 31 the device calls below need BLUETOOTH_CONNECT, so without it
                        // the receiver stops before touching them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                // Check Android 12 or higher
                                return;
                            }
                        }

                        // Below API 28 nothing is done when Bluetooth turns off.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if (BluetoothTransferUtils.getInstance().isConnected()) {
                                // Only a device whose saved name begins with one of the prefixes
                                // is disconnected; a null saved name never matches.
                                if (isConnectedDevice(CommonPreferenceUtil.getIntance(context).getBluetoothDeviceName())) {
                                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                    // The device is looked up by the saved MAC address; an invalid
                                    // address makes getRemoteDevice throw, which the catch below
                                    // absorbs.
                                    BluetoothDevice device = adapter.getRemoteDevice(CommonPreferenceUtil.getIntance(context).getMacAddress());
                                    BluetoothDeviceManager manager = BluetoothTransferUtils.getInstance().getBluetoothDeviceManager();
                                    if (manager != null) {
                                        manager.disconnect(device);
                                    } else {
                                        // A null manager gets one retry after the application
                                        // builds it; if it is still null, no disconnect happens.
                                        CustomApplication.getInstance().initBluetoothManager();
                                        manager = BluetoothTransferUtils.getInstance().getBluetoothDeviceManager();
                                        if (manager != null) {
                                            manager.disconnect(device);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            // Check Android 12 or higher
                            return;
                        }
                    }
                    CustomApplication.getInstance().initBluetoothManager();
                    // BluetoothStateService subscribes to this event on the main thread and
                    // re-attaches its BLE and device-manager listeners.
                    EventBus.getDefault().post(new OpenBluetooth());
                    break;
            }
        }
    }

    /**
     * Case-insensitive prefix test done by uppercasing only the input. For example, a saved name
     * made of the lowercase form of a prefix plus a suffix still returns true, while null returns
     * false.
     */
    public static boolean isConnectedDevice(String connectedDeviceName) {
        if (connectedDeviceName == null) {
            return false;
        }

        for (String deviceName : devices) {
            if (connectedDeviceName.toUpperCase().startsWith(deviceName)) {
                return true;
            }
        }
        return false;
    }

}
