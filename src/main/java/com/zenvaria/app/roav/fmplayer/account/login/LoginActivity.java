/*
 * Login screen that turns button taps into presenter calls and records each choice as an analytics
 * event under the "Account" category. Each handler checks the presenter first and does nothing
 * while it is null. The event is sent only after the call has been passed on. Activity results go
 * to the presenter so it can save the account type, and destroyData runs after the base class
 * teardown.
 */
package com.zenvaria.app.roav.fmplayer.account.login;

import android.content.Intent;

import butterknife.OnClick;

import com.zenvaria.app.roav.fmplayer.R;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;

public class LoginActivity extends BaseRoavVivaMVPActivity<ILoginPresenter> implements ILoginView {


    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter may be null here, for example if creation never ran, so teardown is
        // skipped rather than throwing.
        if (null == presenter) {
            return;
        }
        presenter.destroyData();
    }

    @Override
    public ILoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @OnClick(R.id.login_facebook)
    void loginFacebook() {
        if (null == presenter) {
            return;
        }
        presenter.loginFacebook();

        Tracker.sendEvent("Account", "Account_FB_Login");
    }

    @OnClick(R.id.skip)
    void skip() {


        // Skipping stores the skip flag as true; loginSuccess in the presenter sets it back to
        // false.
        CommonPreferenceUtil.getIntance(LoginActivity.this).setSkip(true);
        // A separate presenter is built here only to use its finish, which opens the screen for
        // the stored in-app position and closes this activity.
        LoginPresenter settingsPresenter = new LoginPresenter(LoginActivity.this);
        settingsPresenter.finish();
    }

    @OnClick(R.id.login_google)
    void loginGoogle() {

        if (null == presenter) {
            return;
        }
        presenter.loginGoogle();

        Tracker.sendEvent("Account", "Account_Google_Login");
    }

    @OnClick(R.id.login_with_email_tv)
    void openEmailLoginActivity() {
        if (null == presenter) {
            return;
        }
        presenter.loginWithEmail();

        Tracker.sendEvent("Account", "Account_Email_Login");
    }

    @OnClick(R.id.login_sign_up)
    void openSignUpActivity() {

        if (null == presenter) {
            return;
        }
        presenter.signUp();

        Tracker.sendEvent("Account", "Account_Create");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result first; the presenter then checks for its sign-up request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
        if (null == presenter) {
            return;
        }
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the app manager's exit is also called with false.
        BaseAppManager.getInstance().exit(false);
    }
}
