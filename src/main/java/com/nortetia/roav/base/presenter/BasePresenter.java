package com.nortetia.roav.base.presenter;

import android.os.Handler;
import android.os.Looper;

import com.nortetia.roav.base.ui.IView;
import com.nortetia.roav.base.ui.Transactions;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the view while subscribed and receives EventBus events for that time; the handler posts
 * to the main thread.
 */
public class BasePresenter<V extends IView> implements IPresenter<V> {

    protected final String TAG = getClass().getSimpleName();

    protected V view;

    protected Transactions transactions = new Transactions();

    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void subscribe(V view) {
        this.view = view;
        // EventBus throws if this class has no @Subscribe method, or if subscribe runs twice
        // without unsubscribe.
        EventBus.getDefault().register(this);
    }

    /**
     * Pending posts are dropped and the view is let go, so nothing reaches a view that has gone.
     */
    @Override
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        view = null;
    }
}
