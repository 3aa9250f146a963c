/*
 * Runs the login screen's sign-in flows and saves the result. Facebook and Google sign-in go
 * through an AuthPlatformCaller that is created when first needed. Facebook yields an access token
 * directly, while Google yields a server auth code that a form POST first exchanges for an access
 * token. Either token goes to sendThirdLoginRequest, and a valid reply is written to the "account"
 * preferences by loginSuccess before finish opens the next screen. Email login and sign-up only
 * start their own activities. loginType is set at the start of each flow and saved later as
 * account_type.
 */
package com.zenvaria.app.roav.fmplayer.account.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.BaseAccountPresenter;
import com.zenvaria.app.roav.fmplayer.account.event.GoogleAccessToken;
import com.zenvaria.app.roav.fmplayer.account.event.ThirdLoginRequest;
import com.zenvaria.app.roav.fmplayer.account.login.emailLogin.LoginWithEmailActivity;
import com.zenvaria.app.roav.fmplayer.account.register.SignUpActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.event.LoginResponse;
import com.qc.app.common.net.AccountRequestBuilder;
import com.qc.app.common.net.AccountRequestCallback;
import com.qc.app.common.net.AccountResponse;
import com.qc.app.common.net.ResponseError;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.auth.AuthPlatformCaller;
import com.nortetia.roav.auth.facebook.FacebookAuthCallback;
import com.nortetia.roav.auth.google.GoogleAuthCallback;
import com.nortetia.roav.base.util.NetWorkUtils;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.ui.UIKit;

import okhttp3.FormBody;
import okhttp3.Request;

public class LoginPresenter extends BaseAccountPresenter<ILoginView> implements ILoginPresenter {


    /**
     * Request code checked in onActivityResult; on RESULT_OK the current loginType is saved as
     * account_type.
     */
    private static final int REQUEST_CODE_SIGN_UP = 0x10;
    /**
     * Null until the first Facebook or Google login, then reused; unsubscribe detaches it.
     */
    private AuthPlatformCaller mCaller;
    private SPHelper mSPHelper;
    /**
     * Chosen login method: 0 for Facebook, 1 for Google, 2 for email or sign-up. It is saved as
     * account_type.
     */
    private int loginType;
    /**
     * Package name that checkFaceBookExist looks up before a Facebook login.
     */
    private static final String FACE_BOOK_PACKAGE = "com.facebook.katana";
    private CommonPreferenceUtil preferenceUtil;

    public LoginPresenter(Activity activity) {
        super(activity);
        // Account data lives in the preference store named "account"; preferenceUtil holds the
        // skip flag and the in-app position.
        mSPHelper = SPHelper.get(activity, "account");
        preferenceUtil = CommonPreferenceUtil.getIntance(mActivity);
    }

    @Override
    public void subscribe(ILoginView view) {
        super.subscribe(view);
    }

    @Override
    public void loginFacebook() {

        // The network check and the app check both run before loginType or the caller is touched,
        // so a refused attempt leaves earlier state unchanged.
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            UIKit.showToast(mActivity, R.string.network_not_available);
            return;
        }

        // TODO 判断这个方法的准确性
        if (!checkFaceBookExist()) {
            UIKit.showToast(mActivity,mActivity.getString(R.string.has_install_face_book));
            return;
        }

        // Set before auth starts so a later save records Facebook as 0.
        loginType = 0;
        createCallerIfNecessary();
        mCaller.auth(mActivity, "facebook", new FacebookAuthCallback() {
            @Override
            protected void onSuccess(LoginResult result) {
                super.onSuccess(result);
                // A missing result, token object or token string each counts as a failed login.
                if (null == result || null == result.getAccessToken() || null == result.getAccessToken().getToken()) {
                    UIKit.showToast(mActivity, R.string.login_failed);
                    return;
                }
                sendThirdLoginRequest("facebook", result.getAccessToken().getToken());
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                UIKit.showToast(mActivity, mActivity.getString(R.string.login_failed));
            }
        });

    }

    /**
     * Reports whether the Facebook app package is installed. On API 30 and above it uses
     * getPackageInfo; below that it uses getApplicationInfo with GET_UNINSTALLED_PACKAGES. A
     * missing package makes either lookup throw NameNotFoundException, which returns false.
     */
    private boolean checkFaceBookExist() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(FACE_BOOK_PACKAGE, 0);
                if (packageInfo != null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                mActivity.getPackageManager().getApplicationInfo(FACE_BOOK_PACKAGE, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void loginGoogle() {

        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            UIKit.showToast(mActivity, R.string.network_not_available);
            return;
        }

        // Set before auth starts so a later save records Google as 1.
        loginType = 1;

        createCallerIfNecessary();
        mCaller.auth(mActivity, "google", new GoogleAuthCallback() {

            @Override
            protected void onSuccess(GoogleSignInAccount result) {
                super.onSuccess(result);
                // Only the server auth code is used, and the token exchange cannot run without it.
                if (null == result || null == result.getServerAuthCode()) {
                    UIKit.showToast(mActivity, R.string.login_failed);
                    return;
                }
                requestGoogleAccessToken(result.getServerAuthCode());
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                UIKit.showToast(mActivity, mActivity.getString(R.string.login_failed));
            }
        });

    }

    /**
     * Exchanges the one-time Google server auth code for an access token. It posts an
     * authorization_code grant as a form to AppConfig.GOOGLE_TOKEN_URL, with the client and
     * redirect values fixed here.
     */
    private void requestGoogleAccessToken(String authCode) {
        FormBody body = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("client_id", "YOUR_GOOGLE_CLIENT_ID")
                .add("client_secret", "YOUR_GOOGLE_CLIENT_SECRET")
                .add("redirect_uri", "https://localhost/roav_signin")
                .add("code", authCode)
                .build();

        sendRequest(new Request.Builder()
                .url(AppConfig.GOOGLE_TOKEN_URL)
                .post(body)
                .tag("google-access-token")
                .build(), new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse response) {
                super.onSuccess(response);
                // The raw reply body is read into GoogleAccessToken; a missing body or token ends
                // the flow with a toast.
                GoogleAccessToken origin = response.getOrigin(GoogleAccessToken.class);
                if (null == origin || null == origin.access_token) {
                    UIKit.showToast(mActivity, R.string.login_failed);
                    return;
                }
                // request roav login

                sendThirdLoginRequest("google", origin.access_token);

            }

            @Override
            public void onError(ResponseError e) {
                UIKit.showToast(mActivity, R.string.login_failed);
            }
        });
    }

    // 注册
    @Override
    public void signUp() {
        // Sign-up and email login share type 2; this presenter only starts their activities.
        loginType = 2;
        mActivity.startActivity(new Intent(mActivity, SignUpActivity.class));
    }

    // 邮箱登录
    @Override
    public void loginWithEmail() {
        loginType = 2;
        mActivity.startActivity(new Intent(mActivity, LoginWithEmailActivity.class));
    }

    private void createCallerIfNecessary() {
        if (null == mCaller) {
            // One caller is reused across attempts; AuthLauncherFactory picks the launcher for
            // each platform name.
            mCaller = new AuthPlatformCaller(new AuthLauncherFactory());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_SIGN_UP is handled and other codes are ignored. The saved type is
        // whatever the last flow set in loginType.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_UP:
                if (resultCode == Activity.RESULT_OK) {
                    mSPHelper.putInt("account_type", loginType).apply();
                }
                break;
        }
    }

    @Override
    public void destroyData() {
        // Hands teardown to the base class destroy.
        destroy();
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();

        // A null caller means neither social login ran, so there is nothing to detach.
        if (mCaller != null) {
            mCaller.detach();
        }
    }

    private void sendThirdLoginRequest(String thirdParty, String accessToken) {
        // Posts the platform name, its token and the country code as JSON to
        // third_party_sessions/, built with doNotAuth. The request tag becomes auth-facebook or
        // auth-google.
        sendRequest(new AccountRequestBuilder()
                .extendUrl("third_party_sessions/")
                .postJson(new ThirdLoginRequest(thirdParty, accessToken, getCountryCode())).doNotAuth()
                .tag("auth-" + thirdParty)
                .build(), new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse response) {
                // The login fields are read while ignoring the outer response wrapper; a null or
                // invalid result is treated as a failure.
                LoginResponse loginResponse = response.getIgnoreOutside(LoginResponse.class);
                if (null == loginResponse) {
                    UIKit.showToast(mActivity, R.string.login_failed);
                } else if (!loginResponse.isValid()) {
                    UIKit.showToast(mActivity, R.string.login_failed);
                } else {
                    loginSuccess(loginResponse);
                }
            }

            @Override
            public void onError(ResponseError e) {
                AppLogs.d(TAG, "onError " + e.error);
                UIKit.showToast(mActivity, R.string.login_failed);
            }
        });
    }

    private void loginSuccess(LoginResponse loginResponse) {
        // The same email is stored as both recent_login_email and email. All these puts are then
        // saved together by the apply call.
        mSPHelper.putString("recent_login_email", loginResponse.email);
        mSPHelper.putString("email", loginResponse.email);
        mSPHelper.putString("auth_token", loginResponse.auth_token);
        mSPHelper.putString("token_expires_at", loginResponse.token_expires_at);
        mSPHelper.putString("nick_name", loginResponse.nick_name);
        mSPHelper.putString("user_id", loginResponse.user_id);
        mSPHelper.putInt("account_type", loginType);
        mSPHelper.apply();
        // Resets the skip flag that LoginActivity.skip sets, then routes to the next screen.
        preferenceUtil.setSkip(false);
        finish();

    }



    /**
     * Opens the screen for the stored in-app position and closes this activity. Position 1 opens
     * HomeActivity, 2 F2MainActivity, 3 F3MainActivity and 0 DeviceConnectActivity. For position
     * 0, the app manager's exit(false) is also called after the device connect screen is started.
     */
    public void finish() {
        Intent intent = new Intent();
        switch (preferenceUtil.getInAppPosition()) {
            case 1:
                intent.setClass(mActivity, HomeActivity.class);
                break;
            case 2:
                intent.setClass(mActivity, F2MainActivity.class);
                break;
            case 3:
                intent.setClass(mActivity, F3MainActivity.class);
                break;
            case 0:
                intent.setClass(mActivity, DeviceConnectActivity.class);
                break;
        }
        mActivity.startActivity(intent);
        mActivity.finish();

        if (preferenceUtil.getInAppPosition() == 0) {
            BaseAppManager.getInstance().exit(false);
        }
    }


}
