package com.zenvaria.lib.bluetooth.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Puts the F2 and F3 stand-in chargers into a Robolectric world: both are bonded devices of the
 * enabled adapter, with the names and MAC prefixes the app accepts (ROAV F2 on C9:3B:01, ROAV F3
 * on C9:3B:02). Robolectric hands every RFCOMM connect the same socket, so one charger at a time
 * is in range and answers it: {@link #comeIntoRange(StandInCharger)} arms a socket for the app's
 * next connect. As a real charger accepts a link, the app's connect on that socket waits until the
 * charger serves it; before letting the connect return, the charger arms the socket for the
 * connect after (so the app can close its link and connect again at once). A link the app closes
 * is let go. {@link #goAway()} ends the link and closes the armed socket, so the app's next
 * connect fails as it would with the charger switched off.
 */
public final class StandInChargers {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final StandInCharger f2 = new StandInCharger("Roav F2", "C9:3B:01:5A:10:F2",
            new int[] {1, 2, 5}, "AF2000000001", 126);
    public final StandInCharger f3 = new StandInCharger("Roav F3", "C9:3B:02:5A:10:F3",
            new int[] {1, 2, 9}, "AF3000000001", 125);

    private final Map<StandInCharger, BluetoothDevice> devices = new HashMap<>();
    private StandInCharger inRange;
    /** The socket the charger in range serves, or null. */
    private BluetoothSocket link;
    /** The socket handed to the app's next connect; its connect waits for the charger. */
    private BluetoothSocket next;
    private Thread watcher;
    private static StandInChargers installed;

    private StandInChargers() {
    }

    /** Enables the adapter and registers both chargers as bonded devices. */
    public static StandInChargers install() {
        // the chargers of an earlier install (an earlier test) are switched off: their links end
        if (installed != null) {
            installed.goAway();
        }
        StandInChargers chargers = new StandInChargers();
        installed = chargers;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(chargers.register(chargers.f2));
        bonded.add(chargers.register(chargers.f3));
        shadowOf(adapter).setBondedDevices(bonded);
        return chargers;
    }

    private BluetoothDevice register(StandInCharger charger) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(charger.address);
        devices.put(charger, device);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(charger.name);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return device;
    }

    /** The bonded device of a charger, as the adapter lists it. */
    public BluetoothDevice device(StandInCharger charger) {
        return devices.get(charger);
    }

    /**
     * Waits (20 s at most) until the condition holds, running the app's main looper meanwhile, as
     * the app's answers to a charger arrive on it.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The bonded device of the charger in range, or null when none is. */
    public synchronized BluetoothDevice deviceInRange() {
        return inRange == null ? null : device(inRange);
    }

    /** The charger answers the app's next connect; the one in range before goes away. */
    public synchronized void comeIntoRange(StandInCharger charger) {
        goAway();
        inRange = charger;
        arm(charger);
        if (watcher == null) {
            watcher = new Thread(this::watch, "stand-in chargers");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    /** A fresh socket for the app's next connect, whose connect waits until the charger takes it. */
    private void arm(StandInCharger charger) {
        ShadowBluetoothDevice.reset();
        try {
            next = device(charger).createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ((ShadowBluetoothSocket) Shadow.extract(next)).blockConnect();
    }

    /**
     * Lets go of a link the app closed; when the app connects on the armed socket, the charger
     * serves it, arms the next one and only then lets the app's connect return.
     */
    private void watch() {
        while (true) {
            synchronized (this) {
                if (inRange != null) {
                    if (link != null && !link.isConnected()) {
                        inRange.detach();
                        link = null;
                    }
                    if (next != null && next.isConnected()) {
                        ShadowBluetoothSocket shadow = Shadow.extract(next);
                        inRange.attach(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
                        link = next;
                        arm(inRange);
                        shadow.unblockConnect();
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The charger in range is switched off: its link ends and later connects fail. */
    public synchronized void goAway() {
        if (inRange != null) {
            inRange.detach();
            inRange = null;
        }
        for (BluetoothSocket s : new BluetoothSocket[] {link, next}) {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
        link = null;
    }
}
