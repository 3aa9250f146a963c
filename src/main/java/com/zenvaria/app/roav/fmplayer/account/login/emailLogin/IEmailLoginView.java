/*
 * What the email login presenter needs from its screen: showing errors, filling in an email and
 * returning the typed one.
 */
package com.zenvaria.app.roav.fmplayer.account.login.emailLogin;

import com.nortetia.roav.base.ui.IView;

public interface IEmailLoginView extends IView<IEmailLoginPresenter> {

    void showError(String errorMsg);

    void fillRecentLoginEmail(String recentLoginEmail);

    String getFillEmail();
}
