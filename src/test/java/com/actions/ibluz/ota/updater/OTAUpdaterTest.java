package com.actions.ibluz.ota.updater;

import static org.junit.Assert.assertEquals;
import static com.zenvaria.lib.bluetooth.standin.StandInChargers.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import app.firmware.ByteUtils;
import app.firmware.CheckSumUtils;

import com.actions.ibluz.manager.BluzManager;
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

    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();

    /** A whole-package firmware image (header, part table, security block) with one part 2. */
    private static File image(Application app, byte[] part, boolean corrupt) throws Exception {
        byte[] padded = new byte[(part.length + 511) / 512 * 512];
        System.arraycopy(part, 0, padded, 0, part.length);
        short checksum = CheckSumUtils.calcCheckSumShortDefault(padded, 0, padded.length);
        byte[] f = new byte[512 + padded.length];
        System.arraycopy("OTA1".getBytes(), 0, f, 0, 4);
        System.arraycopy("0126".getBytes(), 0, f, 8, 4);
        f[16] = 1;
        System.arraycopy("F2".getBytes(), 0, f, 24, 2);
        ByteUtils.ByteConverter.writeInt(f, 32, 2);
        ByteUtils.ByteConverter.writeInt(f, 36, part.length);
        ByteUtils.ByteConverter.writeInt(f, 40, 512);
        ByteUtils.ByteConverter.writeShort(f, 44, checksum);
        System.arraycopy(padded, 0, f, 512, padded.length);
        if (corrupt) {
            f[512 + 700] ^= 0x5A;
        }
        File file = new File(app.getFilesDir(), corrupt ? "bad.OTA" : "good.OTA");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(f);
        }
        return file;
    }

    private OTAUpdater flash(Application app, File firmware) throws Exception {
        final BluzManager bluz = BluetoothDeviceManager.getBluzManager();
        final OTAUpdater[] updater = new OTAUpdater[1];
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
        await("update result", () -> !results.isEmpty());
        return updater[0];
    }

    /** Job: flash new firmware to the F2 over the data channel; after the reboot it reports the new version. */
    @Test
    public void flashesF2AndItReportsTheNewVersion_corruptImageFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        StandInChargers chargers = StandInChargers.install();
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(app)
                .setDeviceType(DeviceType.FM_SENDER).build();
        manager.setOnBluetoothDeviceConnectionStateChangedListener((device, state) -> states.add(state));
        chargers.comeIntoRange(chargers.f2);
        BluetoothDevice device = chargers.device(chargers.f2);
        manager.connect(device);
        await("firmware version", () -> manager.getFirmwareVersion() != null);
        String before = manager.getFirmwareVersion();

        byte[] part = new byte[1300];
        for (int i = 0; i < part.length; i++) part[i] = (byte) (i * 7);
        part[0] = 1;
        part[1] = 2;
        part[2] = 6;

        flash(app, image(app, part, true));
        assertEquals("error " + OTAUpdater.ERROR_PART_CHEKSUM_FAIL, results.get(0));
        assertEquals(before, manager.getFirmwareVersion());

        results.clear();
        OTAUpdater updater = flash(app, image(app, part, false));
        assertEquals("complete", results.get(0));
        states.clear();
        updater.confirmUpdateAndReboot();
        await("reboot", () -> states.contains(ConnectionState.DISCONNECTED));
        manager.connect(device);
        await("new firmware version", () -> manager.getFirmwareVersion() != null);
        assertEquals("1.2.6", manager.getFirmwareVersion());

        // the manager is a process-wide singleton: leave it disconnected for the tests after
        states.clear();
        manager.disconnect(device);
        await("disconnected", () -> states.contains(ConnectionState.DISCONNECTED));
        chargers.goAway();
    }
}
