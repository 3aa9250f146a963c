package standin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BasicBleService;
import com.nortetia.roav.bluetooth.ble.RoavBLEService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Spectrum / Halo / SpectrumLite BLE car charger (the real device cannot be had).
 * It is presented to the app through Robolectric's Bluetooth shadows: the adapter is on, the phone
 * supports LE, and {@code getRemoteDevice(address)} returns a
 * device with the charger's name whose gatt connections are served by this object.
 *
 * The charger exposes service 2c7e8251-… with the write characteristic 5e9bf2a8-… (commands from
 * the app) and the notify characteristic 8ac32d3f-… (answers). It understands the commands the
 * app sends (4 bytes each, first byte is the command):
 * 0x00 0x00 0x01 0x00 phone-type request (also the connect handshake) → 0x00 major-hi major-lo 0;
 * 0x00 0x00 0x00 0x00 app device type (kept); 0x01 / 0x02 battery / engine voltage → type, volts,
 * hundredths; 0x08 firmware → 0x08 + 5 ASCII; 0x04 serial → 0x04 + 16 ASCII; 0x20 hardware →
 * 0x20 + 2 ASCII; 0x10 r g b LED colour (black = LED off); 0x12 1 1 1 / 0x12 0 0 0 disconnect alert
 * on / off; 'A' heartbeat from the app (kept as the last heartbeat time); 'D' the app's
 * disconnect notice. After the handshake it sends its own heartbeat {'A',0,0,0} every 2 s, which
 * the app answers.
 */
public class BleChargerStandIn {

    public static final String SERVICE = "2c7e8251-2877-41c3-b46e-cf057c562023";
    public static final String WRITE_CHARACTERISTIC = "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a";
    public static final String NOTIFY_CHARACTERISTIC = "8ac32d3f-5cb9-4d44-bec2-ee689169f626";
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String SPECTRUM = "ROAV SPECTRUM";
    public static final String HALO = "ROAV HALO";
    public static final String LITE = "SPECTRUMLITE";

    /** Handshake / phone-type request the app sends first after discovery. */
    public static final byte[] HANDSHAKE_COMMAND = {0x00, 0x00, 0x01, 0x00};
    /** Heartbeat both ways. */
    public static final byte[] HEARTBEAT_COMMAND = {'A', 0x00, 0x00, 0x00};
    /** Disconnect notice the app sends before it disconnects. */
    public static final byte[] DISCONNECT_COMMAND = {'D', 0x00, 0x00, 0x00};

    private static final long CHARGER_HEARTBEAT_MS = 2000;

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // charger state
    private volatile boolean inRange = true;
    private String serial;
    private String firmware = "1.8.2";
    private String hardware = "A1";
    private int ibeaconMajor = 0x0102;
    private float batteryVoltage = 12.6f;
    private float engineVoltage = 13.8f;
    private int ledColor = -1; // none set yet
    private boolean ledOn = true;
    private boolean disconnectAlert = true;
    private byte[] appDeviceType;
    private long lastAppHeartbeat;
    private int connectCount;
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

    // link state
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean linkUp;
    private boolean notifying;
    private boolean handshakeDone;

    /**
     * The charger's heartbeat keeps the wall clock, as the app's heartbeat engine does (it ticks
     * on its own thread): so the app never finds the charger silent while the phone's clock
     * stands still (the host waits for input, or draws a screen).
     */
    private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ble-charger-clock");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> chargerHeartbeat;

    private void startHeartbeat() {
        stopHeartbeat();
        chargerHeartbeat = clock.scheduleAtFixedRate(() -> handler.post(() -> {
            if (linkUp) notifyApp(HEARTBEAT_COMMAND.clone());
        }), CHARGER_HEARTBEAT_MS, CHARGER_HEARTBEAT_MS, TimeUnit.MILLISECONDS);
    }

    private void stopHeartbeat() {
        if (chargerHeartbeat != null) chargerHeartbeat.cancel(false);
        chargerHeartbeat = null;
    }

    private BleChargerStandIn(BluetoothDevice device, String name) {
        this.device = device;
        if (name.startsWith(HALO)) serial = "R5122A0000123456";
        else if (name.startsWith(LITE)) serial = "R5123A0000123456";
        else serial = "R5121A0000123456";
    }

    /**
     * Presents a charger with this address and name ("ROAV SPECTRUM…", "ROAV HALO…" or
     * "SPECTRUMLITE…") to the app. Bluetooth is switched on and the phone supports LE.
     */
    public static BleChargerStandIn install(Application app, String address, String name) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address.toUpperCase());
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        BleChargerStandIn charger = new BleChargerStandIn(device, name);
        shadowOf(device).setGattConnectionInterceptor(charger::onNewGattConnection);
        hostBleService(app);
        return charger;
    }

    /**
     * Robolectric does not run bound services by itself: when the app binds RoavBLEService it gets
     * the binder of a service instance that is created (onCreate) on first use, as Android would.
     */
    private static void hostBleService(Application app) {
        ServiceController<RoavBLEService> controller = Robolectric.buildService(RoavBLEService.class);
        boolean[] created = {false};
        BasicBleService.LocalBinder binder = controller.get().new LocalBinder() {
            @Override
            public BasicBleService getService() {
                if (!created[0]) {
                    created[0] = true;
                    controller.create();
                }
                return super.getService();
            }
        };
        Intent intent = new Intent(app, RoavBLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, RoavBLEService.class), binder);
        // The Application may have bound before the charger was installed (it got no service then):
        // bind its connection again so it now receives the service.
        BLEConnManager manager = BLEConnManager.getInstance();
        if (manager.getConnConfig() != null && manager.getRoavBLEService() == null) {
            try {
                java.lang.reflect.Field field = BLEConnManager.class.getDeclaredField("bleServiceConnection");
                field.setAccessible(true);
                app.bindService(intent, (ServiceConnection) field.get(manager), Context.BIND_AUTO_CREATE);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Hands the charger's advertisement to every running LE scan of the app. */
    public void advertise() {
        if (!inRange) return;
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // The signal strength is fixed and the scan record is empty here. On Android each scan
            // report carries the measured RSSI and the advertised bytes.
            callback.onLeScan(device, -55, new byte[0]);
        }
    }

    /** Out of range the charger ignores connection attempts; going out of range drops the link. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) dropLink();
    }

    /** The radio link is lost (e.g. the car was switched off); the charger stays in range. */
    public void dropLink() {
        if (!linkUp) return;
        BluetoothGatt lost = gatt;
        linkDown();
        appCallback.onConnectionStateChange(lost, 8 /* GATT_CONN_TIMEOUT */, BluetoothProfile.STATE_DISCONNECTED);
    }

    public boolean isInRange() {
        return inRange;
    }

    public boolean isConnected() {
        return linkUp;
    }

    public boolean isHandshakeDone() {
        return handshakeDone;
    }

    public int getConnectCount() {
        return connectCount;
    }

    /** LED colour last set by the app (0xRRGGBB with alpha), -1 when none was set. */
    public int getLedColor() {
        return ledColor;
    }

    public boolean isLedOn() {
        return ledOn;
    }

    public boolean isDisconnectAlertOn() {
        return disconnectAlert;
    }

    public long getLastAppHeartbeat() {
        return lastAppHeartbeat;
    }

    public byte[] getAppDeviceType() {
        return appDeviceType;
    }

    /** Every command the app wrote, oldest first. */
    public List<byte[]> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public float getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setEngineVoltage(float engineVoltage) {
        this.engineVoltage = engineVoltage;
    }

    // ---- gatt side ----

    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (!inRange) return; // no answer: the app's connect attempt times out
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(WRITE_CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(NOTIFY_CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);

        BluetoothGattCallback app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new ChargerSide(newGatt, app));
        handler.post(() -> {
            if (!inRange) return;
            this.gatt = newGatt;
            this.appCallback = app;
            this.notifyCharacteristic = notify;
            this.notifying = false;
            this.handshakeDone = false;
            this.linkUp = true;
            connectCount++;
            newGatt.connect(); // shadow: reports STATE_CONNECTED to the app
        });
    }

    private void linkDown() {
        if (linkUp) report("disconnected");
        linkUp = false;
        notifying = false;
        stopHeartbeat();
    }

    /** Sits between the shadow gatt and the app's callback: sees what the app writes. */
    private class ChargerSide extends BluetoothGattCallback {
        private final BluetoothGatt owner;
        private final BluetoothGattCallback app;

        ChargerSide(BluetoothGatt owner, BluetoothGattCallback app) {
            this.owner = owner;
            this.app = app;
        }

        private boolean live() {
            return linkUp && owner == gatt;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (!live()) return; // link already gone: nothing more to report
                linkDown();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (live() && CCCD.equals(descriptor.getUuid())
                    && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue())) {
                notifying = true;
            }
            // a radio answers later, never inside the write call
            handler.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (live() && WRITE_CHARACTERISTIC.equals(characteristic.getUuid().toString())) {
                byte[] value = characteristic.getValue();
                if (value != null) {
                    byte[] command = value.clone();
                    handler.post(() -> onCommand(command));
                }
            }
            handler.post(() -> app.onCharacteristicWrite(g, characteristic, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(g, characteristic);
        }
    }

    // ---- charger firmware ----

    private void onCommand(byte[] c) {
        if (!linkUp || c.length == 0) return;
        received.add(c);
        switch (c[0]) {
            case 0x00:
                if (c.length > 2 && c[2] == 0x01) { // phone type request / handshake
                    if (!handshakeDone) report("connected, handshake done");
                    handshakeDone = true;
                    notifyApp(new byte[]{0x00, (byte) (ibeaconMajor >> 8), (byte) ibeaconMajor, 0x00});
                    startHeartbeat();
                } else {
                    appDeviceType = c;
                }
                break;
            case 0x01:
                notifyApp(voltageAnswer(0x01, batteryVoltage));
                break;
            case 0x02:
                notifyApp(voltageAnswer(0x02, engineVoltage));
                break;
            case 0x08:
                notifyApp(withText(0x08, firmware, 5));
                break;
            case 0x04:
                notifyApp(withText(0x04, serial, 16));
                break;
            case 0x20:
                notifyApp(withText(0x20, hardware, 2));
                break;
            case 0x10:
                if (c.length >= 4) {
                    int color = Color.rgb(c[1] & 0xff, c[2] & 0xff, c[3] & 0xff);
                    ledOn = color != Color.BLACK;
                    if (ledOn) ledColor = color;
                    report(ledOn ? String.format("LED on, colour #%06X", color & 0xffffff) : "LED off");
                }
                break;
            case 0x12:
                disconnectAlert = c.length > 1 && c[1] != 0;
                report("disconnect alert " + (disconnectAlert ? "on" : "off"));
                break;
            case 'A':
                lastAppHeartbeat = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    /** What the charger shows its user (its LEDs): printed, so the start command shows it. */
    private void report(String what) {
        System.out.println("(" + device.getName() + ": " + what + ")");
    }

    private static byte[] voltageAnswer(int type, float volts) {
        int hundredths = Math.round(volts * 100);
        return new byte[]{(byte) type, (byte) (hundredths / 100), (byte) (hundredths % 100), 0x00};
    }

    private static byte[] withText(int type, String text, int length) {
        byte[] out = new byte[length + 1];
        out[0] = (byte) type;
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, out, 1, Math.min(length, t.length));
        return out;
    }

    private void notifyApp(byte[] value) {
        if (!linkUp || !notifying) return;
        notifyCharacteristic.setValue(value);
        appCallback.onCharacteristicChanged(gatt, notifyCharacteristic);
    }
}
