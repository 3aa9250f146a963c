package com.qc.app.library.presenter;

import com.qc.app.library.view.MvpView;

/**
 * Presenter that holds its view between {@link #attachView} and {@link #detachView}; work that
 * finishes after the view has gone checks {@link #isViewAttached()} first.
 */
public class BasePresenter<T extends MvpView> implements Presenter<T> {

    private T mvpView;

    @Override
    public void attachView(T mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void detachView() {
        // Call when the view goes away so the presenter keeps no reference to it; getMvpView then
        // returns null.
        mvpView = null;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }

    /**
     * The attached view, or null once detached.
     */
    public T getMvpView() {
        return mvpView;
    }
}
