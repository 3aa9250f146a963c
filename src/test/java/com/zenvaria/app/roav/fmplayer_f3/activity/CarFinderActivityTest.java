package com.zenvaria.app.roav.fmplayer_f3.activity;

import static org.junit.Assert.assertEquals;

import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The distance unit chosen here is the one the F2 and F3 car finders show. */
@RunWith(RobolectricTestRunner.class)
public class CarFinderActivityTest {

    @Test
    public void unitSwitchReachesBothFamilies() {
        PreferenceUtil.getIntance().init(RuntimeEnvironment.getApplication(), "Roav F2");
        CarFinderActivity screen = Robolectric.buildActivity(CarFinderActivity.class).setup().get();
        // Metres first, then feet, so the second assertion proves the click changed the value
        // rather than found a default.
        screen.findViewById(R.id.rb_meter).performClick();
        // The F3 screen is checked against the F2 FindCarConfigManager, the store both car finders
        // read.
        assertEquals(com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager.METER_UNIT,
                com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager.getInstance().getDistanceUnit());
        screen.findViewById(R.id.rb_foot).performClick();
        assertEquals(com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager.FEET_UNIT,
                com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager.getInstance().getDistanceUnit());
    }
}
