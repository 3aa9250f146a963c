/*
 * Lists the actions the login screen hands to its presenter: the four sign-in choices, activity
 * results, and teardown when the screen is destroyed.
 */
package com.zenvaria.app.roav.fmplayer.account.login;

import android.content.Intent;

import com.nortetia.roav.base.presenter.IPresenter;

public interface ILoginPresenter extends IPresenter<ILoginView> {

    void loginFacebook();

    void loginGoogle();

    void signUp();

    void loginWithEmail();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void destroyData();
}
