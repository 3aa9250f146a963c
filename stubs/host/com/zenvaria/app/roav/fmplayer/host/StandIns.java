package com.zenvaria.app.roav.fmplayer.host;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import com.qc.app.common.config.AppConfig;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import java.io.IOException;
import java.net.URI;

import standin.ble.BleChargerStandIn;
import standin.server.StandInServer;

/**
 * Starts the stand-ins from stubs/ that the app needs on this machine, for the start command:
 * the server at the address AppConfig's setting names (accounts, reviews, firmware), the F2 and
 * F3 chargers (the F2 in range) and a Spectrum charger. {@link #tick} plays the radio around the
 * phone, which Robolectric's Bluetooth shadows don't: an inquiry the app starts finds the F2 or
 * F3 in range and the Spectrum, and ends after {@link #INQUIRY_MS} as a phone's does.
 */
public class StandIns {
    static final long INQUIRY_MS = 12000;
    public static StandInServer server;
    public static StandInChargers chargers;
    public static BleChargerStandIn spectrum;
    private static long inquiryStarted = -1;

    public static void start(Application app) throws IOException {
        // a phone has an ANDROID_ID from its first boot; the review server tells users apart by it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f0c2a9e81d34b67");
        server = StandInServer.start(URI.create(AppConfig.DOMAIN_ROAV).getPort(), AppConfig.DOMAIN_ACCOUNT_ID, AppConfig.DOMAIN_ACCOUNT_KEY);
        chargers = StandInChargers.install();
        chargers.comeIntoRange(chargers.f2);
        spectrum = BleChargerStandIn.install(app, "C9:3B:03:5A:10:F1", BleChargerStandIn.SPECTRUM);
    }

    /** Called on the main thread as the host's clock runs: answers the app's inquiry and LE scans. */
    public static void tick(Application app) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        long now = SystemClock.uptimeMillis();
        if (adapter.isDiscovering() && inquiryStarted < 0) {
            inquiryStarted = now;
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            for (BluetoothDevice device : new BluetoothDevice[] {chargers.deviceInRange(), spectrum.isInRange() ? spectrum.getDevice() : null}) {
                if (device != null) {
                    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                            .putExtra(BluetoothDevice.EXTRA_NAME, device.getName())
                            .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
                }
            }
        } else if (inquiryStarted >= 0 && (!adapter.isDiscovering() || now - inquiryStarted >= INQUIRY_MS)) {
            adapter.cancelDiscovery();
            inquiryStarted = -1;
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        spectrum.advertise();
    }

    /** The host's {@code campaign <title>} action: the stand-in server publishes a campaign. */
    public static void campaign(String title) {
        String name = title.toLowerCase().replaceAll("[^a-z0-9]+", "_");
        server.review().addCampaign(name, title, title + ": see the offer.", server.baseUrl() + "campaign/" + name + ".html", null, null);
    }

    /** The host's {@code bluetooth on|off} action: the phone's Bluetooth is switched on or off. */
    public static void bluetooth(Application app, boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int from = adapter.getState();
        if (on) adapter.enable();
        else adapter.disable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, from)
                .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
    }

    /** The host's {@code state} action: what the F2 or F3 stand-in charger holds now. */
    public static String state(String charger) {
        return ("f3".equals(charger) ? chargers.f3 : chargers.f2).describe();
    }

    /** The host's {@code firmware} action: the F2 or F3 stand-in runs firmware {@code a.b.c} from its next link. */
    public static void firmware(String charger, String version) {
        String[] v = version.split("\\.");
        ("f3".equals(charger) ? chargers.f3 : chargers.f2).setVersion(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
    }

    /** The host's {@code range} and {@code away} actions: a charger comes into range or goes. */
    public static void range(String charger, boolean in) {
        if ("spectrum".equals(charger)) spectrum.setInRange(in);
        else if (!in) chargers.goAway();
        else chargers.comeIntoRange("f3".equals(charger) ? chargers.f3 : chargers.f2);
    }
}
