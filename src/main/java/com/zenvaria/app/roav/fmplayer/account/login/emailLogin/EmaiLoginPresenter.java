/*
 * Drives the email sign-in screen: on subscribe it fills in the last email used, and on a login
 * request it checks the email format, the password length and the network before posting the
 * credentials to the sessions endpoint. A valid reply is saved to the "account" preferences. The
 * user is then sent to the activity chosen by the saved in-app position, and this screen closes.
 * Failures reach the view through showError. Both request callbacks check the view for null and
 * drop a reply that comes back when no view is set.
 */
package com.zenvaria.app.roav.fmplayer.account.login.emailLogin;

import android.app.Activity;
import android.content.Intent;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.BaseAccountPresenter;
import com.zenvaria.app.roav.fmplayer.account.event.LoginRequest;
import com.zenvaria.app.roav.fmplayer.account.retrieve.RetrievePasswordActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.qc.app.common.event.LoginResponse;
import com.qc.app.common.net.AccountRequestBuilder;
import com.qc.app.common.net.AccountRequestCallback;
import com.qc.app.common.net.AccountResponse;
import com.qc.app.common.net.ResponseError;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.auth.AuthPlatformCaller;
import com.nortetia.roav.base.util.NetWorkUtils;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.string.StringPattern;

public class EmaiLoginPresenter extends BaseAccountPresenter<IEmailLoginView> implements IEmailLoginPresenter {

    /**
     * Inclusive bounds checked in loginEmail: a 7-character password is rejected, 8 and 20 pass,
     * and 21 is rejected.
     */
    private static final int MIN_PWD_LENGTH = 8;
    private static final int MAX_PWD_LENGTH = 20;

    /**
     * Preferences opened under the name "account"; they hold the session fields and the recent
     * email that subscribe reads back.
     */
    private SPHelper mSPHelper;
    private CommonPreferenceUtil preferenceUtil;
    /**
     * Detached in unsubscribe, and only when it is non-null.
     */
    private AuthPlatformCaller mCaller;

    public EmaiLoginPresenter(Activity activity) {
        super(activity);
        mSPHelper = SPHelper.get(activity, "account");
        preferenceUtil = CommonPreferenceUtil.getIntance(mActivity);
    }

    @Override
    public void subscribe(IEmailLoginView view) {
        super.subscribe(view);
        // Reads the key that loginSuccess writes, so a returning user sees the email field already
        // filled.
        view.fillRecentLoginEmail(mSPHelper.getString("recent_login_email"));
    }


    /**
     * The checks run in order and the first failure shows its message and returns. No request is
     * sent unless the email matches the pattern, the password length is in range and a network is
     * connected.
     */
    @Override
    public void loginEmail(String email, String pwd) {
        if (!StringPattern.isEmail(email)) {
            view.showError(mActivity.getString(R.string.account_error_mail_invalid));
            return;
        }

        //密码长度限制
        if (pwd.length() < MIN_PWD_LENGTH || pwd.length() > MAX_PWD_LENGTH) {
            view.showError(mActivity.getString(R.string.account_error_password_invalid));
            return;
        }

        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            view.showError(mActivity.getString(R.string.network_not_available));
            return;
        }
        sendLoginRequest(email, pwd);
    }

    @Override
    public void forgetPwd() {
        // Passes whatever is currently typed in the email field, so the retrieve screen can start
        // from it.
        Intent intent = new Intent(mActivity, RetrievePasswordActivity.class);
        intent.putExtra("email", view.getFillEmail());
        mActivity.startActivity(intent);
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        if (mCaller != null) {
            mCaller.detach();
        }
    }

    /**
     * Lets the activity's onDestroy release this presenter through the interface, using the base
     * class's destroy.
     */
    @Override
    public void destroyData() {
        this.destroy();
    }

    /**
     * Posts a LoginRequest to sessions/ without auth, tagged "email-login" and carrying the system
     * language header. The callback maps the reply onto the view.
     */
    private void sendLoginRequest(String email, String password) {
        sendRequest(new AccountRequestBuilder()
                .extendUrl("sessions/")
                .postJson(new LoginRequest(email, password, getCountryCode()))
                .doNotAuth()
                .header("X-Application-Language", SystemUtil.getSystemLanguage())
                .tag("email-login")
                .build(), new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse response) {
                if (view == null) {
                    return;
                }
                // A null parse result and an invalid result each get a fixed English message; only
                // a valid result goes on to loginSuccess.
                LoginResponse result = response.getIgnoreOutside(LoginResponse.class);
                if (result == null) {
                    view.showError("Unknown response format");
                } else if (!result.isValid()) {
                    view.showError("Invalid sign in data.");
                } else {
                    loginSuccess(result);
                }
            }

            @Override
            public void onError(ResponseError error) {
                if (view == null) {
                    return;
                }
                // An http_code of -2 shows the localized no-network text instead of the server's
                // error string.
                if (error.http_code == -2) {
                    view.showError(mActivity.getString(R.string.network_not_available));
                    return;
                }

                view.showError(error.error);
            }
        });
    }

    /**
     * Stores the session fields and account_type 2 in the same store that subscribe reads, clears
     * the skip flag, then leaves the screen.
     */
    private void loginSuccess(LoginResponse result) {
        mSPHelper.putString("recent_login_email", result.email);
        mSPHelper.putString("email", result.email);
        mSPHelper.putString("auth_token", result.auth_token);
        mSPHelper.putString("token_expires_at", result.token_expires_at);
        mSPHelper.putString("nick_name", result.nick_name);
        mSPHelper.putString("user_id", result.user_id);
        mSPHelper.putInt("account_type", 2);
        // Follows every put and runs before navigation starts.
        mSPHelper.apply();
        preferenceUtil.setSkip(false);
        finish();
    }

    /**
     * Picks the next activity from the saved in-app position: 0 is device connect, 1 is home, 2 is
     * F2 main and 3 is F3 main. After starting that activity this one finishes, and for position 0
     * the app manager's exit(false) also runs.
     */
    private void finish() {
        Intent intent = new Intent();
        switch (preferenceUtil.getInAppPosition()) {
            case 0:
                intent.setClass(mActivity, DeviceConnectActivity.class);
                break;
            case 1:
                intent.setClass(mActivity, HomeActivity.class);
                break;
            case 2:
                intent.setClass(mActivity, F2MainActivity.class);
                break;
            case 3:
                intent.setClass(mActivity, F3MainActivity.class);
                break;
        }
        mActivity.startActivity(intent);
        mActivity.finish();
        if (preferenceUtil.getInAppPosition() == 0) {
            BaseAppManager.getInstance().exit(false);
        }
    }
}
