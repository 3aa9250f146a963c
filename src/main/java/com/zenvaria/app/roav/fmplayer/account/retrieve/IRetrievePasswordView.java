/*
 * Contract the presenter uses to show an error message on the screen.
 */
package com.zenvaria.app.roav.fmplayer.account.retrieve;

import com.nortetia.roav.base.ui.IView;

public interface IRetrievePasswordView extends IView<IRetrievePasswordPresenter> {

    void showError(String text);
}
