package com.nortetia.roav.spectrum.f3ui.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.nortetia.roav.bluetooth.ble.SpectrumPhone;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3interaction.LEDStateInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.ble.BleChargerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerFragmentTest {

    /** Spectrum LED colour: a preset on the ColorPicker tab, the LED switch and the disconnect alert reach the charger. */
    @Test
    public void colourLedSwitchAndAlertReachTheCharger() {
        Application app = RuntimeEnvironment.getApplication();
        BleChargerStandIn charger = SpectrumPhone.start(app, BleChargerStandIn.SPECTRUM);
        // Installed before the looper runs, so it is in place when the connection is made.
        new LEDStateInstaller(app).install();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(charger.isConnected());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ColorPickerFragment fragment = new ColorPickerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The first preset is red, as the check below expects.
        fragment.getView().findViewById(R.id.radio_button_0).performClick();
        // A second for the command to be written and answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getResources().getColor(R.color.red), charger.getLedColor());
        assertTrue(charger.isLedOn());

        LEDStateManager.getInstance().closeLED();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(charger.isLedOn());
        // with the LED off the disconnect alert light is switched off too
        assertFalse(charger.isDisconnectAlertOn());

        // Opening the LED again restores the red chosen earlier. Closing the reminder keeps the
        // alert light off, though the LED is on.
        LEDStateManager.getInstance().openLED();
        LEDStateManager.getInstance().closeUnConnectedRemind();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(charger.isLedOn());
        assertEquals(app.getResources().getColor(R.color.red), charger.getLedColor());
        assertFalse(charger.isDisconnectAlertOn());
    }
}
