package com.qc.app.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    /**
     * Background until an activity starts; moving between two activities and rotating stay in the
     * foreground; stopping the last one goes to the background. Listeners (also those of the
     * find-car map, which joins while an activity is already shown) hear each switch once, and
     * not after unbind.
     */
    @Test
    public void followsStartedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Foreground foreground = Foreground.init(app);
        // init hands back the same instance that get returns later.
        assertSame(foreground, Foreground.get(app));
        assertFalse(foreground.isForeground());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(foreground.isForeground());

        // The find-car map joins while a screen is shown.
        final List<String> heard = new ArrayList<>();
        // Joining while already in the foreground reports nothing, which is why the first event
        // heard is "bg".
        Foreground.Binding binding = FindCarForeground.get(app).addListener(new FindCarForeground.Listener() {
            @Override
            public void onBecameForeground() {
                heard.add("fg");
            }

            @Override
            public void onBecameBackground() {
                heard.add("bg");
            }
        });
        assertTrue(FindCarForeground.get(app).isForeground());

        // The second activity starts before the first stops, so the started count never drops to
        // zero. The recreate that follows, a rotation, keeps it above zero as well.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.recreate();
        assertTrue(foreground.isForeground());
        second.pause().stop();
        assertFalse(foreground.isForeground());
        // Only these two switches are heard: "bg" when the second activity stops, "fg" when the
        // first comes back.
        first.restart().resume();
        assertEquals(List.of("bg", "fg"), heard);

        binding.unbind();
        first.pause().stop();
        assertFalse(foreground.isForeground());
        // After unbind the listener hears nothing more, even though the state switched to
        // background.
        assertEquals(2, heard.size());
    }
}
