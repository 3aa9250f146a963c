/*
 * Operations the email login screen calls on its presenter: login, password recovery and teardown.
 */
package com.zenvaria.app.roav.fmplayer.account.login.emailLogin;

import com.nortetia.roav.base.presenter.IPresenter;

public interface IEmailLoginPresenter extends IPresenter<IEmailLoginView> {

    void loginEmail(String email, String pwd);

    void forgetPwd();

    void destroyData();
}
