package com.zenvaria.app.roav.fmplayer_f3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The F3 home opens with its four tabs and the drawer, whose About opens the about screen. */
@RunWith(RobolectricTestRunner.class)
public class F3MainActivityTest {

    @Test
    public void opensEveryTab() {
        F3MainActivity home = Robolectric.buildActivity(F3MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = home.findViewById(R.id.pager);
        TitleView title = home.findViewById(R.id.title_view);
        int[] tabs = {R.id.tab_equipment_rb, R.id.tab_find_car_rb, R.id.tab_fm_rb, R.id.tab_setting_rb};
        // The tab order in the array must match the pager page order 0 to 3.
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // The page change is applied only after the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
        }
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.home_drawer_left));
        home.toggleDrawer();
        // The drawer's views are reached only after the toggle has been processed.
        shadowOf(Looper.getMainLooper()).idle();
        TextView about = home.findViewById(R.id.user_center_about);
        about.performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
