/*
 * Declares how a presenter reports sign-up problems back to its screen.
 */
package com.zenvaria.app.roav.fmplayer.account.register;

import com.nortetia.roav.base.ui.IView;

public interface ISignUpView extends IView<ISignUpPresenter> {

    void showError(String errorMsg);

    void showPasswordTip();
}
