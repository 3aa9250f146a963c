/*
 * Lifecycle calls that a car-finder view forwards to its presenter.
 */
package com.nortetia.roav.spectrum.ui.findcar;

public interface IFindCarPresenter {
    void  onDestroy();

    void onVisible();

    void onInvisible();
}
