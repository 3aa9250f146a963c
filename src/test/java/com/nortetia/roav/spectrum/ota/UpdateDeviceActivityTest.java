package com.nortetia.roav.spectrum.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.SpectrumPhone;
import com.nortetia.roav.spectrum.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.ble.BleChargerStandIn;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateDeviceActivityTest {

    /** A Spectrum firmware download that doesn't match its MD5 ends in the download-failed dialog. */
    @Test
    public void downloadFailingItsMd5ShowsDownloadFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone connects to the Spectrum charger while the main looper runs, which takes up to
        // 3 s of looper time.
        BleChargerStandIn charger = SpectrumPhone.start(app, BleChargerStandIn.SPECTRUM);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(BLEConnManager.getInstance().isConnected());
        StandInServer server = StandInServer.start(0, "test-app", "test-key");
        // The published bytes {1, 2, 3, 4} are not expected to match EXTRA_FILEMD5, so the
        // download must fail its check.
        server.firmware().publish("A1", 1000004, "1.0.4", "", false, new byte[] {1, 2, 3, 4});
        Intent intent = new Intent(app, UpdateDeviceActivity.class)
                .putExtra(UpdateDeviceActivity.EXTRA_NEEDUPDATE, true)
                .putExtra(UpdateDeviceActivity.EXTRA_FILEMD5, "0123456789abcdef0123456789abcdef")
                .putExtra(UpdateDeviceActivity.EXTRA_FILENAME, "A1_1.0.4.bin")
                .putExtra(UpdateDeviceActivity.EXTRA_FILEPATH, server.baseUrl() + "firmware/files/A1_1.0.4.bin");
        UpdateDeviceActivity screen = Robolectric.buildActivity(UpdateDeviceActivity.class, intent).setup().get();

        // the update waits for the download the screen started, which runs now
        screen.findViewById(R.id.bt_update_device).performClick();
        // The click can start other services too; skip them until the DownloadService intent comes
        // up.
        Intent download = shadowOf(app).getNextStartedService();
        while (!DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services by itself, so the download is created and
        // started here by hand.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // Waits up to about 5 s (250 × 20 ms) for the failure dialog, running main-looper work
        // each round.
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed instanceof AlertDialog && failed.isShowing());
        assertEquals(app.getString(R.string.update_device_alert_download_fail_content),
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());

        // Drops the charger connection this test opened and lets the main looper handle the
        // disconnect before the server stops.
        charger.setInRange(false);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** A slow download that keeps reporting progress is not cut off by the screen's 10 s timer. */
    @Test
    public void downloadReportingProgressOutlastsTheTimer() {
        Application app = RuntimeEnvironment.getApplication();
        BleChargerStandIn charger = SpectrumPhone.start(app, BleChargerStandIn.SPECTRUM);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String url = "http://127.0.0.1:9/firmware/files/A1_1.0.4.bin";
        Intent intent = new Intent(app, UpdateDeviceActivity.class)
                .putExtra(UpdateDeviceActivity.EXTRA_NEEDUPDATE, true)
                .putExtra(UpdateDeviceActivity.EXTRA_FILEMD5, "0123456789abcdef0123456789abcdef")
                .putExtra(UpdateDeviceActivity.EXTRA_FILENAME, "A1_1.0.4.bin")
                .putExtra(UpdateDeviceActivity.EXTRA_FILEPATH, url);
        UpdateDeviceActivity screen = Robolectric.buildActivity(UpdateDeviceActivity.class, intent).setup().get();

        screen.findViewById(R.id.bt_update_device).performClick();
        // Progress comes every 5 s of looper time, always inside the 10 s timer. In total it runs
        // 15 s, longer than the timer. Values are 25, 50 and 75 at 5, 10 and 15 s.
        for (int second = 5; second <= 15; second += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // DownloadEvent is an inner class, so it needs a DownloadService instance. It carries
            // the same URL as EXTRA_FILEPATH.
            DownloadService.DownloadEvent progress = new DownloadService().new DownloadEvent(url, 3);
            progress.setProcess(second * 5);
            EventBus.getDefault().post(progress);
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        charger.setInRange(false);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
