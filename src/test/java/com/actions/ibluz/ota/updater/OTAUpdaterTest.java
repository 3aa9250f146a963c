package com.actions.ibluz.ota.updater;

import static org.junit.Assert.assertEquals;
import static com.zenvaria.lib.bluetooth.standin.StandInChargers.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.actions.ibluz.manager.BluzManager;
import com.zenvaria.app.roav.fmplayer.host.StandIns;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol.DeviceType;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager.ConnectionState;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OTAUpdaterTest {

    /**
     * Copy-on-write lists, because the callbacks add from other threads while the test thread
     * reads.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();

    /** The stand-ins' firmware image with one byte of its part changed after the checksum was taken. */
    private static File corruptImage(Application app) throws Exception {
        byte[] f = StandIns.otaImage(1, 2, 6);
        // XOR with 0x5A changes the byte whatever its value, so the stored checksum no longer
        // matches.
        f[512 + 700] ^= 0x5A;
        File file = new File(app.getFilesDir(), "bad.OTA");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(f);
        }
        return file;
    }

    private void flash(Application app, File firmware) throws Exception {
        final BluzManager bluz = BluetoothDeviceManager.getBluzManager();
        final OTAUpdater[] updater = new OTAUpdater[1];
        // The updater sends through the Bluz manager, and the manager's custom data is fed back to
        // the updater.
        updater[0] = new OTAUpdater(app, bluz::sendCustomData);
        bluz.setOnCustomDataListener(data -> updater[0].onReceive(data));
        Update update = new Update.Builder()
                .addFirmware(firmware.getAbsolutePath())
                .partConfig(new UpdatePartConfig(app.getAssets().open("OTA.xml")))
                .listener(new OnUpdateListener() {
                    @Override public void onUpdateProgress(int pos, int len, int part) { }
                    @Override public void onUpdateError(int error) { results.add("error " + error); }
                    @Override public void onUpdateComplete() { results.add("complete"); }
                })
                .build();
        updater[0].startUpdate(update);
        // Only onUpdateError or onUpdateComplete ends the wait. Progress alone does not.
        await("update result", () -> !results.isEmpty());
    }

    /** A corrupt image is refused part by part (checksum) and the F2 keeps its firmware. */
    @Test
    public void corruptImageFailsAndTheF2KeepsItsVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Bluetooth calls need these permissions granted in the test application.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        StandInChargers chargers = StandInChargers.install();
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(app)
                .setDeviceType(DeviceType.FM_SENDER).build();
        manager.setOnBluetoothDeviceConnectionStateChangedListener((device, state) -> states.add(state));
        chargers.comeIntoRange(chargers.f2);
        BluetoothDevice device = chargers.device(chargers.f2);
        manager.connect(device);
        // Waiting for the version ensures the link is up before flashing.
        await("firmware version", () -> manager.getFirmwareVersion() != null);
        String before = manager.getFirmwareVersion();

        flash(app, corruptImage(app));
        // The first result must be the checksum error. A "complete" would fail here.
        assertEquals("error " + OTAUpdater.ERROR_PART_CHEKSUM_FAIL, results.get(0));
        // An unchanged version shows the F2 did not take the image.
        assertEquals(before, manager.getFirmwareVersion());

        // the manager is a process-wide singleton: leave it disconnected for the tests after
        states.clear();
        manager.disconnect(device);
        await("disconnected", () -> states.contains(ConnectionState.DISCONNECTED));
        chargers.goAway();
    }
}
