package com.nortetia.roav.spectrum.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.SpectrumPhone;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3interaction.F3AutoReadConfigInstaller;
import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.library.utils.other.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.ble.BleChargerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** The drawer's About shows the serial the connected Spectrum reported. */
    @Test
    public void aboutShowsTheConnectedSpectrumsSerial() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.getInstance().init(app);
        // The saved address is the one the manager connects to in start.
        SPHelper.get(app, "f4-app").putString("remote_device_address", SpectrumPhone.ADDRESS).commit();
        BleChargerStandIn charger = SpectrumPhone.start(app, BleChargerStandIn.SPECTRUM);
        // Set after start but before the looper runs, so the serial is there when the config is
        // read after connecting.
        charger.setSerial("R5121B0000654321");
        // Installed before the connection is made, so the serial is read from the charger when it
        // connects.
        new F3AutoReadConfigInstaller(app).install();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(charger.isConnected());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment drawer = new UserCenterFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, drawer).commitNow();
        drawer.getView().findViewById(R.id.user_center_about).performClick();
        // The About tap starts AboutActivity; that intent is reused to build it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();

        assertEquals("SN: R5121B0000654321", ((TextView) about.findViewById(R.id.sn_tv)).getText().toString());
        // Ends the connection and lets the disconnect settle within this test.
        BLEConnManager.getInstance().forceDisConnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
