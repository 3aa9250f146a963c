package com.zenvaria.app.roav.fmplayer_f3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * F3 FM frequency: frequencies go to the charger in kHz, and the charger's reports reach
 * the listeners and the saved frequency only while the change is not the app's own adjustment.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequencyUtilsTest {

    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<Integer> reported = new CopyOnWriteArrayList<>();

    @Test
    public void sendsKhzAndSavesReportsOnlyWhenNotAdjustingItself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        StandInChargers chargers = StandInChargers.install();
        PreferenceUtil prefs = PreferenceUtil.getIntance();
        prefs.init(app, chargers.f3.name);

        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(app)
                .setDeviceType(DeviceType.FM_SENDER).build();
        manager.setOnBluetoothDeviceConnectionStateChangedListener((device, state) -> states.add(state));

        chargers.comeIntoRange(chargers.f3);
        manager.connect(chargers.device(chargers.f3));
        await("connected", () -> states.contains(ConnectionState.CONNECTED));
        await("firmware version", () -> manager.getFirmwareVersion() != null);

        // A new instance, as at the app's first F3 connection: the shared one outlives earlier test
        // classes, whose F2 FrequencyUtils may since have taken the FM sender manager's listeners.
        Field instance = FrequencyUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FrequencyUtils frequencyUtils = FrequencyUtils.getInstance(app, manager.getBluetoothDeviceFmSenderManager());
        frequencyUtils.addBluetoothGetFrequencyListener((success, frequency) -> reported.add(frequency));

        frequencyUtils.sendFrequency(101700);
        frequencyUtils.getFrequency();
        await("report of 101.7", () -> reported.contains(101700));
        assertEquals(101700, chargers.f3.getFrequency());
        assertEquals(101.7f, prefs.getFrequency(), 0.001f);

        // The app's own adjustment: the charger takes it, but its echo is neither passed on nor saved.
        frequencyUtils.setAdjustByBt(false);
        frequencyUtils.sendFrequency(88500);
        frequencyUtils.getFrequency();
        await("charger at 88.5", () -> chargers.f3.getFrequency() == 88500);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reported.contains(88500));
        assertEquals(101.7f, prefs.getFrequency(), 0.001f);

        chargers.goAway();
        await("disconnected", () -> states.contains(ConnectionState.DISCONNECTED));
    }
}
