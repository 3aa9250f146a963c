package com.zenvaria.app.roav.fmplayer_f2.activity;

import static org.junit.Assert.assertEquals;
import static com.zenvaria.lib.bluetooth.standin.StandInChargers.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer.host.StandIns;
import com.zenvaria.app.roav.fmplayer_f2.bean.OtaUpdateInfo;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol.DeviceType;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager.ConnectionState;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OTAUpdateActivityTest {

    /**
     * The connection listener may add states from another thread while the awaits read them.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private StandInServer server;

    /**
     * Runs even when a test fails, so each test's server stops; server is null only if start never
     * returned.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Job: the F2 update screen downloads the published firmware, flashes the charger and shows success. */
    @Test
    public void downloadsFlashesAndShowsSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Port 0 leaves the port choice to the system; baseUrl gives the address actually used.
        server = StandInServer.start(0, "test-app", "test-key");
        server.firmware().publish("F2", 127, "1.2.7", "Fixes", false, StandIns.otaImage(1, 2, 7));

        StandInChargers chargers = StandInChargers.install();
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(app)
                .setDeviceType(DeviceType.FM_SENDER).build();
        manager.setOnBluetoothDeviceConnectionStateChangedListener((device, state) -> states.add(state));
        BluetoothTransferUtils.getInstance().setBluetoothDeviceManager(manager);
        // the charger's settings file, as the app opens it when a charger is chosen
        PreferenceUtil.getIntance().init(app, chargers.f2.name);
        chargers.comeIntoRange(chargers.f2);
        manager.connect(chargers.device(chargers.f2));
        // The update screen starts working as soon as it is built, so the link and the Bluz
        // manager must be ready first.
        await("firmware version", () -> manager.getFirmwareVersion() != null
                && BluetoothDeviceManager.getBluzManager() != null);

        OtaUpdateInfo info = new OtaUpdateInfo();
        info.setAppName("F2");
        info.setVersionName("1.2.7");
        // Names the same file published above, so the download finds F2_1.2.7.bin.
        info.setApkUrl(server.baseUrl() + "firmware/files/F2_1.2.7.bin");
        Intent intent = new Intent(app, OTAUpdateActivity.class);
        intent.putExtra("UPDATE_INFO", info);
        OTAUpdateActivity activity = Robolectric.buildActivity(OTAUpdateActivity.class, intent).setup().get();

        // Cleared so the reboot wait below sees only the disconnect the flash causes, not the
        // states from the first connection.
        states.clear();
        await("success screen", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(UpdateSuccessfullyActivity.class.getName());
        });
        // The charger drops the link when it restarts on new firmware, so it is reconnected to
        // read the flashed version.
        await("charger reboot", () -> states.contains(ConnectionState.DISCONNECTED));
        manager.connect(chargers.device(chargers.f2));
        await("new version", () -> manager.getFirmwareVersion() != null);
        assertEquals("1.2.7", manager.getFirmwareVersion());

        // Cleared again so this wait sees only the disconnect asked for here.
        states.clear();
        manager.disconnect(chargers.device(chargers.f2));
        await("disconnected", () -> states.contains(ConnectionState.DISCONNECTED));
        chargers.goAway();
    }

    /** A firmware file the server doesn't have: the update screen hands over to the failure screen. */
    @Test
    public void missingFirmwareFileShowsTheFailureScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0, "test-app", "test-key");
        OtaUpdateInfo info = new OtaUpdateInfo();
        info.setAppName("F2");
        info.setVersionName("1.2.7");
        // Nothing is published in this test, so the server has no such file.
        info.setApkUrl(server.baseUrl() + "firmware/files/F2_9.9.9.bin");
        OTAUpdateActivity activity = Robolectric.buildActivity(OTAUpdateActivity.class,
                new Intent(app, OTAUpdateActivity.class).putExtra("UPDATE_INFO", info)).setup().get();

        await("failure screen", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(UpdateFailedActivity.class.getName());
        });
    }
}
