package com.nortetia.roav.spectrum.base;

import android.os.Bundle;

import com.nortetia.roav.base.presenter.IPresenter;

/**
 * BaseRoavVivaActivity for screens driven by a presenter: the presenter from createPresenter is
 * subscribed with this screen as its view after the layout is up, and unsubscribed on destroy.
 * The screen class must implement the view interface its presenter expects.
 */
public abstract class BaseRoavVivaMVPActivity<P extends IPresenter> extends BaseRoavVivaActivity {

    protected P presenter;

    public abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so the layout is up before the presenter receives its
        // view.
        presenter = createPresenter();
        if (presenter != null) {
            // Throws ClassCastException if the screen class does not implement IView.
            presenter.subscribe((com.nortetia.roav.base.ui.IView) this);
        }
    }

    /**
     * Views are found by ButterKnife after initViews, so there is nothing to do here.
     */
    @Override
    protected void initViews() {
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // The presenter lets go of the view before the activity tears down.
            presenter.unsubscribe();
        }
        super.onDestroy();
    }
}
