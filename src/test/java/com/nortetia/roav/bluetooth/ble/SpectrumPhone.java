package com.nortetia.roav.bluetooth.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Application;

import com.nortetia.adapt.level.CheckPermission;
import com.nortetia.roav.bluetooth.BTManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

import java.lang.reflect.Field;
import java.util.List;

import standin.ble.BleChargerStandIn;

/**
 * Test set-up: a phone with one saved Spectrum-family charger (the BLE stand-in) and the BLE stack
 * started the way the Application starts it. Robolectric keeps static singletons between tests, so
 * the BLE singletons left by an earlier test's Application are cleared first.
 */
public final class SpectrumPhone {

    public static final String ADDRESS = "C9:3B:03:5A:10:F1";

    private SpectrumPhone() {
    }

    public static BLEConnConfig config() {
        String s = BleChargerStandIn.SERVICE, w = BleChargerStandIn.WRITE_CHARACTERISTIC, n = BleChargerStandIn.NOTIFY_CHARACTERISTIC;
        return new BLEConnConfig.Builder()
                .handShakeCommand(command(s, w, n, BleChargerStandIn.HANDSHAKE_COMMAND))
                .hearBeatCommand(command(s, w, n, BleChargerStandIn.HEARTBEAT_COMMAND))
                .disConnectCommand(command(s, w, n, BleChargerStandIn.DISCONNECT_COMMAND))
                .build();
    }

    /**
     * Each command is written to the write characteristic and answered on the notify
     * characteristic, both in one service, and the answer is judged by the default judge.
     */
    private static BLECommandConfig command(String s, String w, String n, byte[] bytes) {
        return new BLECommandConfig.Builder().sendService(s).sendCharacter(w).receiveService(s).receiveCharacter(n)
                .sendCommand(bytes).answerCommandCharge(new AnswerCommandJudge.AnswerCommandDefaultJudge()).build();
    }

    /** Saves the charger as the current device and starts BLEConnManager for it. */
    public static BleChargerStandIn start(Application app, String name) {
        // Given the context before the manager starts, which happens later in this method.
        CheckPermission.setApplicationContext(app);
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName(name);
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions from Android 12, and
        // scanning before that needs fine location.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BleChargerStandIn charger = BleChargerStandIn.install(app, ADDRESS, name);
        // Cleared after the install and before init, so init starts from empty listener lists, no
        // service and no BTManager.
        resetBleSingletons(app);
        BLEConnManager.getInstance().init(app, config(), ADDRESS);
        return charger;
    }

    private static void resetBleSingletons(Application app) {
        BLEConnManager manager = BLEConnManager.getInstance();
        try {
            for (String list : new String[]{"stateListeners", "commonBluetoothConnectionStateListeners",
                    "highBluetoothConnectionStateListeners", "mGattCallbacks"}) {
                // The field names must match BLEConnManager's fields; a renamed field ends the
                // set-up with an IllegalStateException.
                Field f = BLEConnManager.class.getDeclaredField(list);
                f.setAccessible(true);
                ((List<?>) f.get(manager)).clear();
            }
            Field service = BLEConnManager.class.getDeclaredField("roavBLEService");
            service.setAccessible(true);
            service.set(manager, null);
            Field bt = BTManager.class.getDeclaredField("sManager");
            bt.setAccessible(true);
            bt.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Set directly because the field is visible from this package.
        manager.connectState = 2;
    }
}
