/*
 * Lifecycle callbacks a find-car presenter receives: visible, invisible, destroyed.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

public interface IFindCarPresenter {

    void onVisible();

    void onInvisible();

    void onDestroy();

}
