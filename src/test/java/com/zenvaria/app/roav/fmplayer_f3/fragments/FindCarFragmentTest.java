package com.zenvaria.app.roav.fmplayer_f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** F3 find-car tab with a parked car: the hide switch slides the card below the tab's bottom, and back. */
@RunWith(RobolectricTestRunner.class)
public class FindCarFragmentTest {

    @Test
    public void hideSwitchHidesTheCardAndShowsItAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // The name and the preferences are set before the activity is built, so that its setup
        // already finds them.
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName("Roav F3");
        PreferenceUtil.getIntance().init(app, "Roav F3");
        FindCarConfigManager.getInstance().savedLatLang(new LatLng(40.7128, -74.006)); // where the car parked
        F3MainActivity home = Robolectric.buildActivity(F3MainActivity.class).setup().visible().get();
        home.findViewById(R.id.tab_find_car_rb).performClick();
        // Running the main looper lets the work posted by the tab switch finish before the card is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View card = home.findViewById(R.id.normal_find_view);
        View tab = (View) card.getParent();
        assertTrue(home.findViewById(R.id.current_distance).isShown());
        // Pixels per dp on this screen; it turns the dp distances below into pixels.
        float dp = home.getResources().getDisplayMetrics().density;
        // With the card shown, its bottom edge lies exactly on the tab's bottom edge.
        assertEquals(tab.getHeight(), card.getBottom());

        home.findViewById(R.id.hide_switch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second lets the slide finish. At density 2, 50dp is 100 px, so the bottom is the tab
        // height plus 100; the delta of 1 covers rounding.
        assertEquals(tab.getHeight() + (int) (50 * dp), card.getBottom(), 1);

        home.findViewById(R.id.hide_switch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(tab.getHeight() + (int) dp, card.getBottom(), 1); // shown again, at its -1dp margin
    }
}
