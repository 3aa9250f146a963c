package com.qc.app.library.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f3.activity.LEDBrightnessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseAppManagerTest {

    /**
     * Screens built on the base activity join the stack when created, so exit(false) closes all
     * of them; a screen that finished by itself has already left the stack.
     */
    @Test
    public void exitFinishesEveryOpenScreen() {
        // The F3 screens read the connected device's settings, chosen when the device connects.
        PreferenceUtil.getIntance().init(RuntimeEnvironment.getApplication(), "ROAV F3");
        // A screen that finishes before exit must not make exit fail or count as open.
        LEDBrightnessActivity closed = Robolectric.buildActivity(LEDBrightnessActivity.class).setup().get();
        closed.finish();
        LEDBrightnessActivity first = Robolectric.buildActivity(LEDBrightnessActivity.class).setup().get();
        LEDBrightnessActivity second = Robolectric.buildActivity(LEDBrightnessActivity.class).setup().get();
        assertFalse(first.isFinishing());

        BaseAppManager.getInstance().exit(false);

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
