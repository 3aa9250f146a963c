package com.nortetia.roav.base.ui;

import com.nortetia.roav.base.presenter.IPresenter;

/**
 * A view builds the presenter that drives it.
 */
public interface IView<P extends IPresenter> {

    /**
     * May return null, and BaseFragment then runs without a presenter.
     */
    P createPresenter();
}
