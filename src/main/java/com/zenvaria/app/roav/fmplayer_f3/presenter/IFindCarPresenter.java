/*
 * Declares the visible, invisible and destroy lifecycle callbacks a presenter implements.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

public interface IFindCarPresenter {

    void onInvisible();

    void onDestroy();

    void onVisible();
}
