package com.zenvaria.app.roav.fmplayer_f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer.CustomApplication;
import com.zenvaria.app.roav.fmplayer.service.BluetoothStateService;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.FMUpdateActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The F3 FM tab with the F3 connected: the tab shows the charger's frequency under the
 * presets of the layout, a tap on a preset tunes the charger, and a long press opens the preset
 * editor.
 */
@RunWith(RobolectricTestRunner.class)
public class FmFragmentTest {

    /**
     * Polls for up to 10 s and fails with the given description when time runs out. The condition
     * is checked before each round, so one that is already true returns at once.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round moves the main looper's clock by 100 ms so that posted and delayed
            // messages run, then sleeps 10 ms so that other threads also get time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The F3 stand-in connected through the app's Bluetooth service, and the F3 home open. */
    static F3MainActivity connectedHome(StandInChargers chargers) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth calls need these runtime permissions from Android 12 on, so they are granted
        // before the service starts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Preferences are opened under the charger's name before the link comes up.
        PreferenceUtil.getIntance().init(app, chargers.f3.name);
        ((CustomApplication) app).onGetPermission();
        Robolectric.buildService(BluetoothStateService.class).create();
        BluetoothDeviceManager manager = BluetoothTransferUtils.getInstance().getBluetoothDeviceManager();
        chargers.comeIntoRange(chargers.f3);
        manager.connect(chargers.device(chargers.f3));
        // Waiting for both means the home opens only after the link has finished its first
        // exchange.
        await("F3 ready", () -> F3BluetoothStateManager.getFrequencyUtils() != null && manager.getFirmwareVersion() != null);
        return Robolectric.buildActivity(F3MainActivity.class,
                new Intent(app, F3MainActivity.class).putExtra("connect_jump_flag", 2)).setup().get();
    }

    @Test
    public void presetTapTunesTheChargerAndLongPressOpensTheEditor() throws Exception {
        StandInChargers chargers = StandInChargers.install();
        F3MainActivity home = connectedHome(chargers);
        TextView frequency = home.findViewById(R.id.tv_frequency);
        // 88.1 is shown only once the tab has read the charger's own frequency.
        await("charger's frequency shown", () -> "88.1".equals(frequency.getText().toString()));

        home.findViewById(R.id.fp_collect2).findViewById(R.id.layout).performClick();
        // Frequencies go to the charger in kHz, so 92.9 MHz arrives as 92900.
        await("charger tuned to 92.9", () -> chargers.f3.getFrequency() == 92900);
        assertEquals("92.9", frequency.getText().toString());

        home.findViewById(R.id.fp_collect3).findViewById(R.id.layout).performLongClick();
        // This gives null if nothing was started, and the next line would then fail on it.
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(FMUpdateActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("107.9", editor.getStringExtra("fm_update"));
        // The link is closed before the test ends, because the Bluetooth singletons outlive this
        // test.
        chargers.goAway();
        await("disconnected", () -> !BluetoothTransferUtils.getInstance().isConnected());
    }
}
