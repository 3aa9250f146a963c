package com.qc.app.library.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.qc.app.library.utils.eventbus.EventCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the F2/F3 tab pages. A page counts as seen by the user while it is resumed (the pager
 * resumes only the current page): the first time it calls {@link #onFirstUserVisible()}, later
 * times {@link #onUserVisible()}, and {@link #onUserInvisible()} when it stops being the current
 * page. It inflates its layout, sets up its views and, if it asks, gets EventBus messages.
 */
public abstract class BaseLazyFragment extends Fragment {

    /** The host activity's context, set when the page is attached. */
    protected Context mContext;

    /**
     * Kept per instance, so a recreated fragment starts with onFirstUserVisible again.
     */
    private boolean firstVisible = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists and unregistered only in onDestroy, so onEventComming
        // can run while the page has no views.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With id 0 the view comes from Fragment's own onCreateView.
        if (getContentViewLayoutID() != 0) {
            return inflater.inflate(getContentViewLayoutID(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView is already set here, so findViewById below works inside initViewsAndEvents.
        initViewsAndEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstVisible) {
            firstVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also runs when the host activity pauses, not only when another page becomes current.
        onUserInvisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isBindEventBusHere must answer as it did in onCreate so register and unregister pair up.
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Delivers EventBus messages to {@link #onEventComming} on the main thread. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComming(eventCenter);
        }
    }

    /** A view of this page's layout, or null before the layout exists. */
    protected <T extends View> T findViewById(int id) {
        View root = getView();
        return root == null ? null : root.<T>findViewById(id);
    }

    /** The first time the user sees the page; the views exist. */
    protected void onFirstUserVisible() {
    }

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    protected abstract int getContentViewLayoutID();

    /** The view that a loading, empty or error layout would take the place of (may be null). */
    protected abstract View getLoadingTargetView();

    protected abstract void initViewsAndEvents();

    /** Whether this page gets EventBus messages through {@link #onEventComming}. */
    protected abstract boolean isBindEventBusHere();

    protected abstract void onEventComming(EventCenter eventCenter);
}
