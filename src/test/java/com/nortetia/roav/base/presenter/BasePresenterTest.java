package com.nortetia.roav.base.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.nortetia.roav.base.ui.IView;
import com.nortetia.roav.base.vo.ErrorVo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasePresenterTest {

    public static class ErrorPresenter extends BasePresenter<IView> {
        int errors;

        @Subscribe
        public void onErrorVo(ErrorVo vo) {
            errors++;
        }
    }

    /** Bus events reach a presenter only while its view is subscribed; unsubscribe lets the view go. */
    @Test
    public void eventsArriveOnlyWhileSubscribed() {
        ErrorPresenter presenter = new ErrorPresenter();
        // A view whose single method returns the presenter.
        IView view = () -> presenter;

        presenter.subscribe(view);
        assertSame(view, presenter.view);
        // EventBus delivers on the posting thread by default, so the count can be checked right
        // after post.
        EventBus.getDefault().post(new ErrorVo("1", "Vo", 10000, "Network Error"));
        assertEquals(1, presenter.errors);

        presenter.unsubscribe();
        // After unsubscribe the presenter must no longer receive events, so the count stays at 1.
        EventBus.getDefault().post(new ErrorVo("2", "Vo", 10000, "Network Error"));
        assertEquals(1, presenter.errors);
        assertNull(presenter.view);
    }
}
