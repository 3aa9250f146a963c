package com.nortetia.roav.spectrum.f3ui.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.nortetia.roav.bluetooth.ble.SpectrumPhone;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.ui.connection.ConnectionFailedTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.ble.BleChargerStandIn;

@RunWith(RobolectricTestRunner.class)
public class F3ChargerConnectionFragmentTest {

    /** Spectrum connection: connecting to a charger that does not answer fails, and a second failure opens the tips page. */
    @Test
    public void failedConnectOpensConnectionFailedTips() {
        Application app = RuntimeEnvironment.getApplication();
        BleChargerStandIn charger = SpectrumPhone.start(app, BleChargerStandIn.HALO);
        // Out of range from the start, so every connect attempt fails.
        charger.setInRange(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        F3ChargerConnectionFragment fragment = new F3ChargerConnectionFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Forty seconds let the attempt made at start time out before the button is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));

        // Each click is followed by forty seconds, so each attempt fails before the next. The
        // second failure opens the tips page.
        for (int attempt = 0; attempt < 2; attempt++) {
            fragment.getView().findViewById(R.id.charge_connection_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        }

        assertFalse(charger.isConnected());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectionFailedTipActivity.class.getName(), next.getComponent().getClassName());
    }
}
