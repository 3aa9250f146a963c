/*
 * Drives an F2 FM sender end to end under Robolectric. It connects through BluetoothDeviceManager
 * to the StandInChargers f2 and asks FrequencyUtils for the band range. It checks that the range
 * lands both in FrequencyUtils and in PreferenceUtil. It then switches the transmitter off and on,
 * waiting for the matching open/close reports, before disconnecting. Replies come asynchronously,
 * so each step waits with await on a condition over the lists the listeners fill.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import static org.junit.Assert.assertEquals;
import static com.zenvaria.lib.bluetooth.standin.StandInChargers.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol.DeviceType;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager.ConnectionState;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * F2 FM frequency and FM-transmitter options against the stand-in F2: the band
 * the charger reports becomes the frequency limits the Fm tab steps within, and switching the
 * transmitter off and on comes back as the charger's new state.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequencyUtilsTest {

    /**
     * Filled by listener callbacks and read by await conditions, possibly on different threads;
     * the copy-on-write list can be iterated while an add runs.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<Boolean> fmOnReports = new CopyOnWriteArrayList<>();

    @Test
    public void bandRangeSetsTheLimitsAndTransmitterSwitchesOffAndOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        StandInChargers chargers = StandInChargers.install();
        PreferenceUtil prefs = PreferenceUtil.getIntance();
        // Preferences are keyed by the f2 charger's name; the band limits saved by FrequencyUtils
        // are read back from here at the end.
        prefs.init(app, chargers.f2.name);

        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(app)
                .setDeviceType(DeviceType.FM_SENDER).build();
        manager.setOnBluetoothDeviceConnectionStateChangedListener((device, state) -> states.add(state));
        // A new instance, as the app builds after an F3 connection: the shared one outlives earlier
        // test classes, whose F3 FrequencyUtils may since have taken the FM sender manager's listeners.
        FrequencyUtils.getInstance(app, manager.getBluetoothDeviceFmSenderManager()).setEmptyFrequencyUtils();
        // Listeners are attached to this instance before connecting, so no open/close report is
        // missed.
        FrequencyUtils frequencyUtils = FrequencyUtils.getInstance(app, manager.getBluetoothDeviceFmSenderManager());
        frequencyUtils.setOnFmModeStatusListener(new FrequencyUtils.OnFmModeStatusListener() {
            @Override
            public void onFmOpenCloseStatusChange(boolean isOpen, int frequency) {
                // Reports are kept in order, since the final check reads the last one.
                fmOnReports.add(isOpen);
            }

            @Override
            public void onFmOneMinuteStatusChange(boolean turnOne) {
            }
        });

        chargers.comeIntoRange(chargers.f2);
        manager.connect(chargers.device(chargers.f2));
        await("connected", () -> states.contains(ConnectionState.CONNECTED));
        // FM commands are sent only after the connection is up and the firmware version has been
        // read.
        await("firmware version", () -> manager.getFirmwareVersion() != null);

        frequencyUtils.getFmSenderBandRange();
        // The band range arrives as a reply; a positive maximum is the sign it has been applied.
        await("band range", () -> frequencyUtils.getMaxFrequency() > 0);
        assertEquals(87.5f, frequencyUtils.getMinFrequency(), 0.001f);
        assertEquals(108.0f, frequencyUtils.getMaxFrequency(), 0.001f);
        // The same limits must also be persisted, not only held in memory.
        assertEquals(87.5f, prefs.getMinFrequency(), 0.001f);
        assertEquals(108.0f, prefs.getMaxFrequency(), 0.001f);

        frequencyUtils.setFmSenderTurnOnOrOff(false);
        await("transmitter off", () -> fmOnReports.contains(false));
        frequencyUtils.setFmSenderTurnOnOrOff(true);
        // The list still holds the earlier false, so this waits for the newest report to be true
        // rather than for any true.
        await("transmitter on again", () -> !fmOnReports.isEmpty() && fmOnReports.get(fmOnReports.size() - 1));

        chargers.goAway();
        // goAway takes the charger out of range, and the manager must then report DISCONNECTED.
        await("disconnected", () -> states.contains(ConnectionState.DISCONNECTED));
    }
}
