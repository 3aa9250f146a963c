/*
 * Contract for presenters bound to one MvpView subtype through attach and detach.
 */
package com.qc.app.library.presenter;

import com.qc.app.library.view.MvpView;

/**
 * Presenter基类
 */
public interface Presenter<V extends MvpView> {

    public void attachView(V mvpView);

    public void detachView();

}
