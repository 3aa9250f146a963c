package com.zenvaria.app.roav.fmplayer_f3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenvaria.lib.bluetooth.standin.StandInChargers.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer.host.StandIns;
import com.zenvaria.app.roav.fmplayer_f2.bean.OtaUpdateInfo;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol.DeviceType;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OTAUpdateActivityTest {

    private StandInServer server;

    /**
     * Only the first test starts a server, so the other tests leave the field null.
     */
    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** Job: the F3 update screen downloads the published firmware, flashes the F3 and shows success. */
    @Test
    public void downloadsFlashesAndShowsSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        server = StandInServer.start(0, "test-app", "test-key");
        server.firmware().publish("RoavF3", 10300, "1.3.0", "Fixes", false, StandIns.otaImage(1, 3, 0));
        StandInChargers chargers = StandInChargers.install();
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(app)
                .setDeviceType(DeviceType.FM_SENDER).build();
        BluetoothTransferUtils.getInstance().setBluetoothDeviceManager(manager);
        PreferenceUtil.getIntance().init(app, chargers.f3.name);
        chargers.comeIntoRange(chargers.f3);
        manager.connect(chargers.device(chargers.f3));
        // The charger must report the older 1.2.9, and the bluz manager must exist, before the
        // update screen starts.
        await("firmware version", () -> "1.2.9".equals(manager.getFirmwareVersion())
                && BluetoothDeviceManager.getBluzManager() != null);

        OtaUpdateInfo info = new OtaUpdateInfo();
        info.setAppName("F3");
        info.setVersionName("1.3.0");
        info.setApkUrl(server.baseUrl() + "firmware/files/RoavF3_1.3.0.bin");
        OTAUpdateActivity activity = Robolectric.buildActivity(OTAUpdateActivity.class,
                new Intent(app, OTAUpdateActivity.class).putExtra("UPDATE_INFO", info)).setup().get();

        // peekNextStartedActivity leaves the intent in place, so polling it repeatedly does not
        // lose it.
        await("success screen", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(UpdateSuccessfullyActivity.class.getName());
        });
        // A null version is taken as the charger having dropped away after flashing. It is then
        // reconnected by hand to read the new version.
        await("charger reboot", () -> manager.getFirmwareVersion() == null);
        manager.connect(chargers.device(chargers.f3));
        await("new version", () -> "1.3.0".equals(manager.getFirmwareVersion()));
        assertEquals("1.3.0", manager.getFirmwareVersion());

        // the manager is a process-wide singleton: leave it disconnected for the tests after
        manager.disconnect(chargers.device(chargers.f3));
        await("disconnected", () -> manager.getFirmwareVersion() == null);
        chargers.goAway();
    }

    /** Try again after a failed update reconnects the F3: its connection ends the wait and the screen is usable again. */
    @Test
    public void reconnectOnTryAgainClosesTheWait() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateFailedActivity screen = Robolectric.buildActivity(UpdateFailedActivity.class,
                new Intent(app, UpdateFailedActivity.class).putExtra("UPDATE_INFO", new OtaUpdateInfo())
                        .putExtra("ERROR_FW_MISMATCH", 2)).setup().get();
        // Tapping try again shows a waiting dialog, which the connection event must close.
        screen.findViewById(R.id.tv_try_again).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The connection event is posted on the default EventBus, the path the screen listens on.
        EventBus.getDefault().post(new EventCenter<>(2, new BluetoothState(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C9:3B:02:00:00:01"), 1)));
        // Delivery to the screen happens on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The update prompt with storage allowed opens the update screen once, so one download and flash run. */
    @Test
    public void updateTapOpensOneUpdateScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Forces the connected flag so the prompt proceeds. The finally clears it, since the
        // singleton outlives this test.
        BluetoothTransferUtils.getInstance().setConnected(true);
        try {
            OtaUpdateInfo info = new OtaUpdateInfo();
            info.setVersionName("1.3.0");
            CheckVersionActivity prompt = Robolectric.buildActivity(CheckVersionActivity.class,
                    new Intent(app, CheckVersionActivity.class).putExtra("UPDATE_INFO", info)).setup().get();
            prompt.findViewById(R.id.tv_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(OTAUpdateActivity.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
            // A second start would show up here. null proves exactly one update screen, and so one
            // download and flash.
            assertNull(shadowOf(prompt).getNextStartedActivity());
        } finally {
            BluetoothTransferUtils.getInstance().setConnected(false);
        }
    }
}
