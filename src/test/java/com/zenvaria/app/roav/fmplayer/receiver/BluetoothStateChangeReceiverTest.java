package com.zenvaria.app.roav.fmplayer.receiver;

import static com.zenvaria.lib.bluetooth.standin.StandInChargers.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.zenvaria.app.roav.fmplayer.CustomApplication;
import com.zenvaria.app.roav.fmplayer.service.BluetoothStateService;
import com.zenvaria.lib.bluetooth.standin.StandInChargers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothStateChangeReceiverTest {

    /** The phone's Bluetooth goes off: the app ends the link of the stored F2 (CustomApplication's receiver). */
    @Test
    public void bluetoothOffEndsTheStoredChargersLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android's newer Bluetooth calls need these runtime permissions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        StandInChargers chargers = StandInChargers.install();
        CommonPreferenceUtil prefs = CommonPreferenceUtil.getIntance(app);
        // The stored name and address make the F2 the charger the receiver is expected to
        // disconnect.
        prefs.setBluetoothDeviceName(chargers.f2.name);
        prefs.setMacAddress(chargers.f2.address);
        ((CustomApplication) app).onGetPermission();
        Robolectric.buildService(BluetoothStateService.class).create();
        chargers.comeIntoRange(chargers.f2);
        BluetoothTransferUtils.getInstance().getBluetoothDeviceManager().connect(chargers.device(chargers.f2));
        // The link must be up before the broadcast; otherwise the wait for it to end would pass at
        // once.
        await("F2 connected", () -> BluetoothTransferUtils.getInstance().isConnected());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        await("F2 link ended", () -> !BluetoothTransferUtils.getInstance().isConnected());
        // Cleared only after the link ended; a failed wait above leaves the address stored for
        // later tests.
        prefs.setMacAddress(""); // the singleton outlives the test
    }
}
