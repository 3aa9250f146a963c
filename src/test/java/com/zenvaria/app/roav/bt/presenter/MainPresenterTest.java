package com.zenvaria.app.roav.bt.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest {

    private static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * The add-device pager lists only the chargers the app serves (name prefixes, any case), once
     * each, and never unnamed devices or the "Roav F2 CN" model.
     */
    @Test
    public void discoveryListsOnlyServedChargersOnce() {
        // The permissions are granted before the activity is built, so discovery can read device
        // names.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        DeviceConnectActivity activity = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        MainPresenter presenter = new MainPresenter(activity);
        presenter.attachView(activity);

        presenter.onBluetoothDeviceDiscoveryFound(device("C9:3B:01:00:00:01", "Roav F2 5A01"));
        // The same address twice must give one page.
        presenter.onBluetoothDeviceDiscoveryFound(device("C9:3B:01:00:00:01", "Roav F2 5A01"));
        presenter.onBluetoothDeviceDiscoveryFound(device("00:11:22:33:44:02", "roav spectrum 0102"));
        presenter.onBluetoothDeviceDiscoveryFound(device("00:11:22:33:44:03", "SpectrumLite"));
        // Names are matched in any case, but the "Roav F2 CN" model is excluded. So are names of
        // other devices and null names.
        presenter.onBluetoothDeviceDiscoveryFound(device("C9:3B:01:00:00:04", "ROAV F2 CN 77"));
        presenter.onBluetoothDeviceDiscoveryFound(device("00:11:22:33:44:05", "Car Stereo"));
        presenter.onBluetoothDeviceDiscoveryFound(device("00:11:22:33:44:06", null));
        // Results are posted to the main thread, so the looper must run before counting.
        ShadowLooper.idleMainLooper();

        // Pages and indicator dots must agree. The three kept are the F2, "roav spectrum" and
        // "SpectrumLite".
        assertEquals(3, activity.getViewPager().getAdapter().getCount());
        assertEquals(3, activity.getIndicateLl().getChildCount());
    }
}
