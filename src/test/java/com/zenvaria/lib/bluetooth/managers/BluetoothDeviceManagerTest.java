package com.zenvaria.lib.bluetooth.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zenvaria.lib.bluetooth.standin.StandInChargers.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol.DeviceType;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager.ConnectionState;
import com.zenvaria.lib.bluetooth.standin.StandInCharger;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceManagerTest {

    /**
     * The listeners run off the test thread, so the fields are volatile and the list is
     * thread-safe; -1 means no report yet.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private volatile int voltage = -1;
    private volatile int fmFrequency = -1;

    /** F2 and F3 connection and FM: connect F2 and F3, read version and voltage, set and read back FM. */
    @Test
    public void connectsToF2AndF3AndReportsLossOnReconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        StandInChargers chargers = StandInChargers.install();

        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(app)
                .setDeviceType(DeviceType.FM_SENDER).build();
        manager.setOnBluetoothDeviceConnectionStateChangedListener((device, state) -> states.add(state));
        manager.setOnBluetoothDeviceGlobalUIChangedListener(new VoltageListener());
        BluetoothDeviceFmSenderManager fm = manager.getBluetoothDeviceFmSenderManager();
        fm.setOnBluetoothDeviceFmSenderStatusChangedListener((on, freq) -> fmFrequency = freq);

        // The same manager serves both chargers, so the F3 round also covers connecting after the
        // F2 was linked and lost.
        for (StandInCharger charger : new StandInCharger[] {chargers.f2, chargers.f3}) {
            chargers.comeIntoRange(charger);
            // Clearing first keeps a CONNECTED state from the previous charger from satisfying the
            // wait.
            states.clear();
            BluetoothDevice device = chargers.device(charger);
            manager.connect(device);
            await("connected", () -> states.contains(ConnectionState.CONNECTED));
            await("firmware version", () -> manager.getFirmwareVersion() != null);
            assertTrue(charger.name, manager.getFirmwareVersion().startsWith("1.2."));

            // The value is reset before the request, so only a fresh report can satisfy the wait.
            voltage = -1;
            charger.setVoltage(1310);
            manager.getCurrentVoltage();
            await("voltage", () -> voltage == 1310);

            fm.setFrequency(101700);
            // The value is reset after the set, so only the reply to getStatus counts, not
            // anything the set itself brings back.
            fmFrequency = -1;
            fm.getStatus();
            await("fm frequency", () -> fmFrequency == 101700);
            assertEquals(101700, charger.getFrequency());

            manager.disconnect(device);
            await("disconnected by the app", () -> states.contains(ConnectionState.DISCONNECTED));
            states.clear();
            manager.connect(device);
            await("connected again", () -> states.contains(ConnectionState.CONNECTED));
            states.clear();
            // a screen that reconnects on resume keeps the link it has
            await("firmware version again", () -> manager.getFirmwareVersion() != null);
            manager.connect(device);
            fmFrequency = -1;
            fm.getStatus();
            await("fm frequency on the same link", () -> fmFrequency == 101700);
            // A connect on the live link produced no state change at all.
            assertTrue(states.toString(), states.isEmpty());

            chargers.goAway();
            await("disconnected", () -> states.contains(ConnectionState.DISCONNECTED));
            // A connect to a charger that has gone reports SPP_FAILURE.
            manager.connect(device);
            await("loss reported", () -> states.contains(ConnectionState.SPP_FAILURE));
        }
    }

    /**
     * Only the voltage is recorded; the other callbacks are ignored.
     */
    private class VoltageListener implements BluetoothDeviceManager.OnBluetoothDeviceGlobalUIChangedListener {
        @Override public void onBluetoothDeviceVoltageChanged(int value) { voltage = value; }
        @Override public void onBluetoothDeviceBatteryChanged(int total, boolean isMute) { }
        @Override public void onBluetoothDeviceEQChanged(int value) { }
        @Override public void onBluetoothDeviceEQChanged(int mode, int[] value) { }
        @Override public void onBluetoothDeviceKeyChanged(int key, int mode) { }
        @Override public void onBluetoothDeviceModeChanged(int value) { }
        @Override public void onBluetoothDeviceNameChanged(boolean result) { }
        @Override public void onBluetoothDeviceNameChanged(int blueToothType, boolean result) { }
        @Override public void onBluetoothDeviceVolumeChanged(int value, boolean isMute) { }
    }
}
