package com.qc.app.library.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.qc.app.library.utils.eventbus.EventCenter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseLazyFragmentTest {

    /** A tab page that records what the base class tells it. */
    public static class Page extends BaseLazyFragment {
        final List<String> calls = new ArrayList<>();

        @Override protected void onFirstUserVisible() { calls.add("first"); }
        @Override protected void onUserVisible() { calls.add("visible"); }
        @Override protected void onUserInvisible() { calls.add("invisible"); }
        @Override protected int getContentViewLayoutID() { return 0; }
        @Override protected View getLoadingTargetView() { return null; }
        @Override protected void initViewsAndEvents() { }
        /**
         * true registers the page on the default EventBus for as long as it lives.
         */
        @Override protected boolean isBindEventBusHere() { return true; }
        @Override protected void onEventComming(EventCenter eventCenter) { calls.add("event " + eventCenter.getEventCode()); }
    }

    /**
     * The pager resumes only the current page (the tab screens' duration tracking rests on this):
     * first view, leaving and coming back are reported in pairs, and bus events reach the page
     * until it is destroyed.
     */
    @Test
    public void reportsVisibilityAsThePagerMovesAndDeliversEvents() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        // Added without a cap, the page reaches RESUMED, which reports "first".
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();

        // Capping at STARTED pauses the page and reports "invisible". Raising the cap back to
        // RESUMED reports "visible".
        activity.getSupportFragmentManager().beginTransaction()
                .setMaxLifecycle(page, Lifecycle.State.STARTED).commitNow();
        activity.getSupportFragmentManager().beginTransaction()
                .setMaxLifecycle(page, Lifecycle.State.RESUMED).commitNow();
        EventBus.getDefault().post(new EventCenter<>(18));
        // Removing the page reports "invisible" once more. It also unregisters it, so event 19 is
        // never recorded.
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        EventBus.getDefault().post(new EventCenter<>(19));

        assertEquals(List.of("first", "invisible", "visible", "event 18", "invisible"), page.calls);
    }
}
