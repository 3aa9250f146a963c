package com.zenvaria.app.roav.fmplayer.receiver;

import static org.junit.Assert.assertEquals;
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

/** Adapter on: the receiver rebuilds the Bluetooth manager and tells the subscribers, if it may. */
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

    private void adapterTurnedOn(Application app) {
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        new BluetoothStateChangeReceiver().onReceive(app, on);
    }

    @Test
    public void adapterOnPostsOpenBluetoothOnlyWithConnectPermission() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);

        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapterTurnedOn(app);
        assertEquals(0, opened);

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapterTurnedOn(app);
        assertEquals(1, opened);
    }
}
