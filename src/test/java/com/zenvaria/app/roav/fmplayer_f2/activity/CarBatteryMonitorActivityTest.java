package com.zenvaria.app.roav.fmplayer_f2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.VoltageManager;
import com.qc.app.library.utils.other.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Battery voltage: a reading the F2 hands to its VoltageManager shows on the F2 battery screen. */
@RunWith(RobolectricTestRunner.class)
public class CarBatteryMonitorActivityTest {

    @Test
    public void f2ReadingShowsWithItsRating() {
        // The F2's settings file must be open before the screen reads from it.
        PreferenceUtil.getIntance().init(RuntimeEnvironment.getApplication(), "Roav F2");
        ActivityController<CarBatteryMonitorActivity> screen = Robolectric.buildActivity(CarBatteryMonitorActivity.class).setup();
        // Runs the main thread's posted work so the screen is fully set up before the reading
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // The reading is in tenths of a volt: 126 shows as "12.6V", which the screen rates "Bad".
        VoltageManager.getInstance().setVoltage(126);
        assertEquals("12.6V", ((TextView) screen.get().findViewById(R.id.voltage_level)).getText().toString());
        assertEquals("Bad", ((TextView) screen.get().findViewById(R.id.health_state)).getText().toString());
        screen.pause().stop().destroy();
    }
}
