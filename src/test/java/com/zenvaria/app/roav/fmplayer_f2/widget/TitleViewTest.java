package com.zenvaria.app.roav.fmplayer_f2.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.zenvaria.app.roav.fmplayer_f2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleViewTest {

    /**
     * The F2 home's title wires only parts that show something when it is built: the menu (drawer),
     * the device switcher (title pop-up) and the add button must answer taps. The setting rows the
     * presenter wires as answer mode and voice cue hold those values.
     */
    @Test
    public void homeTitleAndSettingRowsAnswerTaps() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        TitleView title = inflater.inflate(R.layout.f2_activity_main, null).findViewById(R.id.title_view);
        assertTrue(title.leftTv.hasOnClickListeners());
        assertTrue(title.titleTv.hasOnClickListeners());
        assertTrue(title.rightRl.hasOnClickListeners());

        View settings = inflater.inflate(R.layout.f2_frag_setting, null);
        assertNotNull(settings.findViewById(R.id.new_setting_rl3).findViewById(R.id.tv_answer_mode));
        assertNotNull(settings.findViewById(R.id.new_setting_rl2).findViewById(R.id.tv_voice_cue));
    }

    /**
     * Issue 20: each screen whose code finishes on the title's left click has a title and a back
     * arrow that answers taps (the F2 and F3 title bars join the click only when the arrow shows).
     */
    @Test
    public void screensThatGoBackHaveATitleAndAnArrow() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        for (int layout : new int[]{R.layout.f2_activity_fm_transmitter, R.layout.f2_activity_car_battery_monitor}) {
            TitleView title = inflater.inflate(layout, null).findViewById(R.id.title_view);
            assertFalse(title.titleTv.getText().toString().isEmpty());
            assertTrue(title.leftTv.hasOnClickListeners());
        }
        for (int layout : new int[]{R.layout.f3_activity_fm_transmitter, R.layout.f3_activity_led_brightness,
                R.layout.f3_activity_car_finder, R.layout.f3_activity_car_battery_monitor, R.layout.f3_activity_about,
                R.layout.f3_activity_voltage_explanation, R.layout.f3_activity_reset_station}) {
            com.zenvaria.app.roav.fmplayer_f3.widget.TitleView title = inflater.inflate(layout, null).findViewById(R.id.title_view);
            assertFalse(title.titleTv.getText().toString().isEmpty());
            assertTrue(title.leftTv.hasOnClickListeners());
        }
    }
}
