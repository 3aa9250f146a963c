/*
 * Validates sign-up input, posts it to the registrations endpoint, and on success stores the
 * returned account details and opens the screen chosen by the stored entry position. Checks run in
 * order: email format, then password length, then connectivity. The first failure is shown through
 * the view and stops the request. Server errors and unreadable responses also go to showError.
 */
package com.zenvaria.app.roav.fmplayer.account.register;

import android.app.Activity;
import android.content.Intent;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.BaseAccountPresenter;
import com.zenvaria.app.roav.fmplayer.account.event.SignUpRequest;
import com.zenvaria.app.roav.fmplayer.account.event.SignUpResponse;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.qc.app.common.net.AccountRequestBuilder;
import com.qc.app.common.net.AccountRequestCallback;
import com.qc.app.common.net.AccountResponse;
import com.qc.app.common.net.ResponseError;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.base.util.NetWorkUtils;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.string.StringPattern;

public class SignUpPresenter extends BaseAccountPresenter<ISignUpView> implements ISignUpPresenter {

    /**
     * The bounds are inclusive: lengths 8 through 20 pass, while a 7- or 21-character password is
     * rejected.
     */
    private static final int MIN_PWD_LENGTH = 8;
    private static final int MAX_PWD_LENGTH = 20;

    /**
     * A preference store named "account"; signUpSuccess writes the session fields here.
     */
    private SPHelper mSPHelper;
    /**
     * Supplies the entry position used by finish, and the skip flag.
     */
    private CommonPreferenceUtil preferenceUtil;


    public SignUpPresenter(Activity activity) {
        super(activity);
        mSPHelper = SPHelper.get(activity, "account");
        preferenceUtil = CommonPreferenceUtil.getIntance(mActivity);
    }

    @Override
    public void subscribe(ISignUpView view) {
        super.subscribe(view);
    }

    @Override
    public void signUp(String email, String password, String token) {
        // Because email is checked first, an invalid address with a bad password reports only the
        // address.
        if (!StringPattern.isEmail(email)) {
            view.showError(mActivity.getString(R.string.account_error_mail_invalid));
            return;
        }

        if(password.length() < MIN_PWD_LENGTH || password.length() > MAX_PWD_LENGTH){
            view.showError(mActivity.getString(R.string.account_password_tip));
            return;
        }

        // Connectivity is checked last, so input errors still show while offline.
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            view.showError(mActivity.getString(R.string.network_not_available));
            return;
        }

        sendSignUpRequest(email, password, token);
    }

    @Override
    public void destroyData() {
        // The activity calls this from onDestroy; it delegates to the base presenter's destroy.
        destroy();
    }

    private void sendSignUpRequest(String email, String password, String token) {
        // The request carries the device's country code alongside the credentials; the token may
        // be null, since the activity passes null.
        SignUpRequest request = new SignUpRequest(
                email,
                password,
                token,
                getCountryCode()
        );

        // The request is posted without authentication, with the system language in a header, and
        // tagged "sign-up".
        sendRequest(new AccountRequestBuilder()
                .extendUrl("registrations/")
                .postJson(request)
                .doNotAuth()
                .header("X-Application-Language", SystemUtil.getSystemLanguage())
                .tag("sign-up")
                .build(), new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse response) {
                // Null means the body could not be read as a SignUpResponse; isValid then checks
                // the parsed fields.
                SignUpResponse signUpResponse = response.getIgnoreOutside(SignUpResponse.class);
                if (signUpResponse == null) {
                    view.showError("Unknown response format");
                    return;
                }
                if (!signUpResponse.isValid()) {
                    view.showError("Invalid sign up data.");
                    return;
                }
                signUpSuccess(signUpResponse);
            }

            @Override
            public void onError(ResponseError error) {
                view.showError(error.error);
            }
        });
    }

    /**
     * Writes the session into the account store and commits it with apply before navigating. The
     * same email goes under both email keys, and account type 2 is recorded.
     */
    private void signUpSuccess(SignUpResponse signUpResponse) {
        mSPHelper.putString("recent_login_email", signUpResponse.email);
        mSPHelper.putString("email", signUpResponse.email);
        mSPHelper.putString("auth_token", signUpResponse.auth_token);
        mSPHelper.putString("token_expires_at", signUpResponse.token_expires_at);
        mSPHelper.putString("nick_name", signUpResponse.nick_name);
        mSPHelper.putString("user_id", signUpResponse.user_id);
        mSPHelper.putInt("account_type", 2);
        mSPHelper.apply();
        preferenceUtil.setSkip(false);
        finish();
    }

    /**
     * Maps the entry position to the next screen: 0 is device connection, 1 is home, 2 is
     * F2MainActivity and 3 is F3MainActivity. It then finishes this screen.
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
        // The position is read again here; for 0, the app manager's exit(false) runs after the
        // device connection screen has been started.
        if(preferenceUtil.getInAppPosition() == 0){
            BaseAppManager.getInstance().exit(false);
        }
    }
}
