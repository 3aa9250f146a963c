package com.zenvaria.app.roav.fmplayer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.zenvaria.app.roav.bt.bean.OpenBluetooth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adapter on/off broadcasts. The granted adapter-on path builds the process-wide classic-Bluetooth
 * manager, which would then be shared with the manager's own test in this JVM, so only the
 * refusal and the name rule of the adapter-off path are checked here.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothStateChangeReceiverTest {

    private int opened;

    @Subscribe
    public void onOpenBluetooth(OpenBluetooth event) {
        opened++;
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void adapterOnWithoutConnectPermissionDoesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        new BluetoothStateChangeReceiver().onReceive(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(0, opened);
    }

    @Test
    public void adapterOffDisconnectsOnlyF2AndF3() {
        assertTrue(BluetoothStateChangeReceiver.isConnectedDevice("Roav F3 1234"));
        assertTrue(BluetoothStateChangeReceiver.isConnectedDevice("ROAV F2"));
        assertFalse(BluetoothStateChangeReceiver.isConnectedDevice("ROAV SPECTRUM"));
        assertFalse(BluetoothStateChangeReceiver.isConnectedDevice(null));
    }
}
