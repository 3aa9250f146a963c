/*
 * Opens a GATT client connection to a BLE device with autoConnect off and the LE transport
 * requested. On API 23 and above it uses the public four-argument connectGatt. Below that it
 * builds a BluetoothGatt through reflection on hidden framework members: the adapter's manager,
 * its GATT service, the BluetoothGatt constructor, the mAutoConnect field and the connect method.
 * Each reflective lookup is cached in a static field for later calls. Any exception on that path
 * falls back to the three-argument connectGatt with autoConnect false, and null is returned when
 * the connect permission check fails.
 */
package com.nortetia.roav.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

import com.nortetia.adapt.level.CheckPermission;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BLEConnectionUtils {
    /**
     * Reflective handles are shared by every call of the static method; each is looked up only
     * while null and then reused.
     */
    private static Method connectMethod;

    private static Field mAutoConnectField;

    private static Constructor gattConstructor;

    private static Method getBluetoothManagerMethod;
    private static Method getBluetoothGattMethod;

    /**
     * Argument array used to invoke the hidden methods that take no parameters.
     */
    private static final Object[] EMPTY_OBJ_ARRAY = new Object[0];

    public static BluetoothGatt openGattBackgroundConnection(Context context, BluetoothDevice device,
            BluetoothGattCallback callback) {
        // Without the connect permission no connection is attempted and callers receive null, so
        // they must handle a null result.
        if (!CheckPermission.checkBlueConnectPermission())
            return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // TRANSPORT_LE requests the low-energy transport, so a dual-mode device is not reached
            // over classic Bluetooth.
            return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        }
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (getBluetoothManagerMethod == null) {
                getBluetoothManagerMethod = BluetoothAdapter.class.getDeclaredMethod("getBluetoothManager");
            }
            getBluetoothManagerMethod.setAccessible(true);
            // The adapter's hidden manager object is the source of the GATT service that the
            // BluetoothGatt constructor needs.
            Object bluetoothManager = getBluetoothManagerMethod.invoke(bluetoothAdapter, EMPTY_OBJ_ARRAY);
            getBluetoothManagerMethod.setAccessible(false);

            if (getBluetoothGattMethod == null) {
                getBluetoothGattMethod = Class.forName("android.bluetooth.IBluetoothManager")
                        .getDeclaredMethod("getBluetoothGatt");
            }
            Object iBluetoothGatt = getBluetoothGattMethod.invoke(bluetoothManager, EMPTY_OBJ_ARRAY);
            if (gattConstructor == null) {
                // The constructor signature depends on the API level: from Lollipop it takes an
                // extra int transport, and before that only three parameters. The newInstance
                // branch below uses the same API test; if the two disagreed, the argument count
                // would not match and the catch would fall back to connectGatt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gattConstructor = BluetoothGatt.class.getDeclaredConstructor(Context.class,
                            Class.forName("android.bluetooth.IBluetoothGatt"), BluetoothDevice.class, int.class);
                } else {
                    gattConstructor = BluetoothGatt.class.getDeclaredConstructor(Context.class,
                            Class.forName("android.bluetooth.IBluetoothGatt"), BluetoothDevice.class);
                }
            }
            gattConstructor.setAccessible(true);

            BluetoothGatt bluetoothGatt;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bluetoothGatt = (BluetoothGatt) gattConstructor.newInstance(context, iBluetoothGatt, device,
                        BluetoothDevice.TRANSPORT_LE);
            } else {
                bluetoothGatt = (BluetoothGatt) gattConstructor.newInstance(context, iBluetoothGatt, device);
            }
            gattConstructor.setAccessible(false);

            // turn autoConnect off through reflection
            if (mAutoConnectField == null) {
                mAutoConnectField = BluetoothGatt.class.getDeclaredField("mAutoConnect");
            }
            mAutoConnectField.setAccessible(true);
            // The field is set before connect is invoked, so the object built here starts a direct
            // connection rather than a background auto-connect.
            mAutoConnectField.set(bluetoothGatt, false);
            mAutoConnectField.setAccessible(false);

            if (connectMethod == null) {
                connectMethod = BluetoothGatt.class.getDeclaredMethod("connect", Boolean.class,
                        BluetoothGattCallback.class);
            }
            connectMethod.setAccessible(true);
            // The boolean result of connect is ignored, so the object is returned whether or not
            // the connect request was accepted.
            connectMethod.invoke(bluetoothGatt, Boolean.FALSE, callback);
            connectMethod.setAccessible(false);

            return bluetoothGatt;
        } catch (Exception e) {
            // reflection failed; fall back to the conventional way
            return device.connectGatt(context, false, callback);
        }
    }
}
