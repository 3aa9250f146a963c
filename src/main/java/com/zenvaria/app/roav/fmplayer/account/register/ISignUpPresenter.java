/*
 * Declares the sign-up actions a screen can ask of its presenter.
 */
package com.zenvaria.app.roav.fmplayer.account.register;

import com.nortetia.roav.base.presenter.IPresenter;

public interface ISignUpPresenter extends IPresenter<ISignUpView> {

    void signUp(String email, String password, String token);

    void destroyData();

}
