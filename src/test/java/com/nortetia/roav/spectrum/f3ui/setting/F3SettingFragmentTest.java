package com.nortetia.roav.spectrum.f3ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.nortetia.roav.bluetooth.ble.SpectrumPhone;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.KeepAliveGuideWebActivity;
import com.qc.app.library.utils.other.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.ble.BleChargerStandIn;

@RunWith(RobolectricTestRunner.class)
public class F3SettingFragmentTest {

    /** When the phone stopped auto-connect, the settings tab's auto-connect row says so and a tap on it opens the guide. */
    @Test
    public void autoConnectRowOpensTheGuideWhenThePhoneStoppedIt() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.getInstance().init(app);
        BleChargerStandIn charger = SpectrumPhone.start(app, BleChargerStandIn.SPECTRUM);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(charger.isConnected());
        // Started after the connection is up and before the charger goes out of range.
        KeepAliveManager.getInstance().startKeepAlive();
        charger.setInRange(false);
        // the phone runs none of the app's reconnect alarms for longer than the app waits for them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));

        // visible() lays out the views, so isShown and a height above zero can be checked.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        F3SettingFragment fragment = new F3SettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Lets the fragment bring the auto-connect row up to date.
        shadowOf(Looper.getMainLooper()).idle();
        View row = fragment.getView().findViewById(R.id.settings_auto_connect);
        assertTrue(fragment.getView().findViewById(R.id.settings_auto_connect_text).isShown());
        // A zero height would mean the row takes no space and cannot be tapped.
        assertTrue(row.getHeight() > 0);
        row.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeepAliveGuideWebActivity.class.getName(), next.getComponent().getClassName());
    }
}
