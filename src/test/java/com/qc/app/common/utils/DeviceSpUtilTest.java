package com.qc.app.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nortetia.roav.utils.storage.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSpUtilTest {

    /**
     * Settings saved for one charger stay with it: switching the current device address shows the
     * other charger's values, and the last-device store reads the previous charger's.
     */
    @Test
    public void keepsSettingsPerCharger() {
        Context context = RuntimeEnvironment.getApplication();
        SPHelper app = SPHelper.get(context, "f4-app");

        app.putString("remote_device_address", "AA:AA:AA:AA:AA:AA").commit();
        // The value is stored under the current address AA.
        DeviceSpUtil.getDeviceHelper(context).putInt("set_color", 7).commit();
        assertEquals("AA:AA:AA:AA:AA:AA", DeviceSpUtil.getRemoteDevice(context));

        app.putString("remote_device_address", "BB:BB:BB:BB:BB:BB")
                .putString("remote_last_device_address", "AA:AA:AA:AA:AA:AA").commit();
        // Once the address is BB, the current helper sees BB's empty store and returns the default
        // 1. The last-device helper follows remote_last_device_address back to AA's 7.
        assertEquals(1, DeviceSpUtil.getDeviceHelper(context).getInt("set_color", 1));
        assertEquals(7, DeviceSpUtil.getLastDeviceHelper(context).getInt("set_color", 1));
    }
}
