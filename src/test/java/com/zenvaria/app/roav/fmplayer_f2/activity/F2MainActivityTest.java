package com.zenvaria.app.roav.fmplayer_f2.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenvaria.app.roav.fmplayer_f2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class F2MainActivityTest {

    /** The F2 home's title: Account opens the drawer (the user center). */
    @Test
    public void accountInTheTitleOpensTheDrawer() {
        F2MainActivity home = Robolectric.buildActivity(F2MainActivity.class).setup().get();
        // Lets setup's posted work run before the click.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.left_tv).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Up to 40 steps of 50 ms, two seconds of looper time, for the slide to finish. The loop
        // stops as soon as the drawer is open.
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll(); // the slide steps a drawn frame would take
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
