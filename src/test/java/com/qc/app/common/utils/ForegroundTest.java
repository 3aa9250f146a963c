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
     * foreground; stopping the last one goes to the background. Listeners (also through the
     * find-car name) hear each switch once, and not after unbind.
     */
    @Test
    public void followsStartedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Foreground foreground = Foreground.init(app);
        assertSame(foreground, Foreground.get(app));
        assertSame(foreground, FindCarForeground.get(app));
        assertFalse(foreground.isForeground());

        final List<String> heard = new ArrayList<>();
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

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(foreground.isForeground());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.configurationChange(new android.content.res.Configuration());
        assertTrue(foreground.isForeground());
        second.pause().stop();
        assertFalse(foreground.isForeground());
        assertEquals(List.of("fg", "bg"), heard);

        binding.unbind();
        first.start();
        assertTrue(foreground.isForeground());
        assertEquals(2, heard.size());
    }
}
