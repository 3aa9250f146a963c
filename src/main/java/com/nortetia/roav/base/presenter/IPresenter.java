package com.nortetia.roav.base.presenter;

import com.nortetia.roav.base.ui.IView;

/**
 * A presenter is attached to its view with subscribe and released with unsubscribe.
 */
public interface IPresenter<V extends IView> {

    void subscribe(V view);

    void unsubscribe();
}
