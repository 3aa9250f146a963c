package com.zenvaria.app.roav.fmplayer_f2.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.config.ChargerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NormalFindViewTest {

    /**
     * The find-car panel (F2, F3, Spectrum) shows the drive-state texts while in the car
     * and the distance once parked, never the other state's.
     */
    @Test
    public void eachStateShowsItsOwnTexts() {
        // A bare activity hosts each panel in turn.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View[] panels = {new NormalFindView(activity, null),
                new com.zenvaria.app.roav.fmplayer_f3.widget.NormalFindView(activity, null),
                new com.nortetia.roav.spectrum.ui.view.NormalFindView(activity, null)};
        for (View panel : panels) {
            // isShown is true only for views attached to a window with every ancestor visible, so
            // each panel is set as content first.
            activity.setContentView(panel);
            setState(panel, ChargerState.IN_CAR);
            assertFalse(shown(panel, R.id.drive_state).isEmpty());
            // shown() returns null for a hidden view. assertNull therefore means not on screen.
            assertNull(shown(panel, R.id.current_distance));

            setState(panel, ChargerState.PARKING_FIND_GPS_NORMAL);
            assertNull(shown(panel, R.id.drive_state));
            assertNull(shown(panel, R.id.drive_state_explain));
            // If the distance were hidden, shown() would give null and isEmpty would throw instead
            // of failing cleanly.
            assertFalse(shown(panel, R.id.current_distance).isEmpty());
        }
    }

    /**
     * The three panel classes are unrelated types here, so each needs its own cast to reach
     * setState.
     */
    private static void setState(View panel, int state) {
        if (panel instanceof NormalFindView) ((NormalFindView) panel).setState(state);
        else if (panel instanceof com.zenvaria.app.roav.fmplayer_f3.widget.NormalFindView) ((com.zenvaria.app.roav.fmplayer_f3.widget.NormalFindView) panel).setState(state);
        else ((com.nortetia.roav.spectrum.ui.view.NormalFindView) panel).setState(state);
    }

    /** The text of that view if it is on screen, else null. */
    private static String shown(View panel, int id) {
        // The F2 ids are used for all three panels. A layout without the id makes findViewById
        // return null and this throws.
        TextView view = panel.findViewById(id);
        return view.isShown() ? view.getText().toString() : null;
    }
}
