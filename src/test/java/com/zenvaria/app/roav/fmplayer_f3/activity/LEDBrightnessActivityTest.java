package com.zenvaria.app.roav.fmplayer_f3.activity;

import static org.junit.Assert.assertEquals;
import static com.zenvaria.lib.bluetooth.standin.StandInChargers.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol.DeviceType;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager.ConnectionState;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** F3 key light: the chosen level goes to the charger, is saved and is ticked. */
@RunWith(RobolectricTestRunner.class)
public class LEDBrightnessActivityTest {

    /**
     * Listener callbacks run off the test thread while await polls.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    /**
     * volatile so the value set by the listener thread is seen by the await loop.
     */
    private volatile int keyLight = -1;

    @Test
    public void lowLevelGoesToTheChargerAndIsTicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        StandInChargers chargers = StandInChargers.install();
        PreferenceUtil prefs = PreferenceUtil.getIntance();
        prefs.init(app, chargers.f3.name);
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(app)
                .setDeviceType(DeviceType.FM_SENDER).build();
        // This manager is registered with BluetoothTransferUtils before the screen is built.
        BluetoothTransferUtils.getInstance().setBluetoothDeviceManager(manager);
        manager.setOnBluetoothDeviceConnectionStateChangedListener((device, state) -> states.add(state));
        manager.setOnBluetoothDeviceKeyLightBrightnessListener(level -> keyLight = level);
        chargers.comeIntoRange(chargers.f3);
        manager.connect(chargers.device(chargers.f3));
        await("connected", () -> states.contains(ConnectionState.CONNECTED));
        await("firmware version", () -> manager.getFirmwareVersion() != null);

        LEDBrightnessActivity screen = Robolectric.buildActivity(LEDBrightnessActivity.class).setup().get();
        screen.findViewById(R.id.low_rl).performClick();

        // The level is read back from the charger, so 1 is its state rather than the screen's own.
        manager.getBluetoothDeviceKeyLightBrightnessState();
        await("key light read back", () -> keyLight == 1);
        // The same level must also be saved, and its tick shown instead of the high one.
        assertEquals(1, prefs.getLedBrightness());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.low_iv).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.high_iv).getVisibility());

        chargers.goAway();
        await("disconnected", () -> states.contains(ConnectionState.DISCONNECTED));
    }
}
