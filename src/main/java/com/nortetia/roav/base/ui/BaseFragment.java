package com.nortetia.roav.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortetia.roav.base.presenter.IPresenter;

/**
 * Fragment that shows the layout from getLayout and, when createPresenter gives one, keeps its
 * presenter subscribed while the view exists.
 */
public abstract class BaseFragment<P extends IPresenter> extends Fragment implements IView<P> {

    protected final String TAG = getClass().getSimpleName();

    protected Handler handler = new Handler(Looper.getMainLooper());

    protected P presenter;

    protected abstract int getLayout();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once per fragment instance, so it outlives view recreation and is subscribed again
        // in each onViewCreated.
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            // Subscribed only once the view exists, so the presenter's first callbacks can use it.
            // The pairing unsubscribe is in onDestroyView.
            presenter.subscribe(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    /**
     * Posts still waiting when the fragment goes are dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears only this fragment's handler. The presenter clears its own in unsubscribe.
        handler.removeCallbacksAndMessages(null);
    }
}
