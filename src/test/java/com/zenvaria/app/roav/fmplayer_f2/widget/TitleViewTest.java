package com.zenvaria.app.roav.fmplayer_f2.widget;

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
}
