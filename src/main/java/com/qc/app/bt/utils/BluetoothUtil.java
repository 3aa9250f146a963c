/*
 * Static helpers for the Bluetooth adapter and for filtering devices. Two methods switch the
 * adapter on or off after a permission check. The rest match a device by MAC-address prefix or by
 * name prefix against fixed tables, and getMacAddressHeader produces the prefix form that the
 * address matcher compares.
 */
package com.qc.app.bt.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nortetia.adapt.level.CheckPermission;

public class BluetoothUtil {

    public static final String macAddress = "c9:3b:01;c9:3b:02;";
    /**
     * Prefixes are stored uppercase with no separators, which is the form getMacAddressHeader
     * returns.
     */
    private static final String macs[] = {"C93B01", "C93B02"};
    /**
     * The name tables hold uppercase prefixes. names lists what isCanConnectDevice(String)
     * accepts, and devices is the wider set that isCanUseDevice accepts.
     */
    private static final String names[] = {"ROAV SPECTRUM", "ROAV HALO", "SPECTRUMLITE"};

    private static final String devices[] = {"ROAV SPECTRUM", "ROAV HALO", "ROAV F2", "ROAV F3", "SPECTRUMLITE"};

    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return false;
        return adapter.isEnabled();
    }

    public static boolean enableBluetooth(Context context) {
        if (!CheckPermission.checkBlueConnectPermission()) {
            return false;
        }
        BluetoothAdapter bluetoothAdapter = null;
        // BluetoothManager exists only from API 18, so older releases fall back to the default
        // adapter.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = manager.getAdapter();
        }
        if (bluetoothAdapter == null)
            return false;

        // enable() only starts switching the adapter on, so a true result means an adapter exists,
        // not that it is already on.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        return true;
    }

    public static void disableBluetooth() {
        if (!CheckPermission.checkBlueConnectPermission()) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return;
        if (adapter.isEnabled()) {
            adapter.disable();
        }
    }

    public static String getMacAddressHeader(String macAddress) {
        if (TextUtils.isEmpty(macAddress))
            return null;
        // Example: "ab:cd:ef:12:34:56" splits into six parts and returns "ABCDEF". Input with
        // fewer than six colon-separated parts returns null.
        String[] data = macAddress.toUpperCase().split(":");
        if (data.length < 6)
            return null;
        return data[0] + data[1] + data[2];
    }

    public static boolean isCanConnectDevice(int type, String address) {
        if (address == null)
            return false;
        // Type 0 accepts any prefix in macs, type 2 only the first and type 3 only the second;
        // every other type returns false. The comparison is exact and case-sensitive, so pass the
        // uppercase header.
        if (type == 0) {
            for (String m : macs) {
                if (address.equals(m)) {
                    return true;
                }
            }

        } else if (type == 2) {
            if (address.equals(macs[0])) {
                return true;
            }

        } else if (type == 3) {
            if (address.equals(macs[1])) {
                return true;
            }

        }
        return false;
    }

    public static boolean isCanConnectDevice(String name) {
        if (name == null)
            return false;
        for (String n : names) {
            // The entries are already uppercase, so uppercasing the input makes the match
            // case-insensitive. A prefix match also accepts names with extra text after an entry.
            if (name.toUpperCase().startsWith(n)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isCanUseDevice(String name) {
        if (name == null)
            return false;
        for (String n : devices) {
            if (name.toUpperCase().startsWith(n)) {
                return true;
            }
        }

        return false;
    }
}
