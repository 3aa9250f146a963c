/*
 * Runs Google sign-in for an Activity and reports the account or an error through the base
 * launcher's callSuccess and callError. The constructor builds a GoogleApiClient and registers a
 * result receiver; auth starts TranslucentGoogleLaunchActivity with the sign-in intent's parts,
 * that activity broadcasts the result back, and the receiver turns it into a GoogleSignInResult.
 * detach unregisters the receiver.
 */
package com.nortetia.roav.auth.google;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.nortetia.roav.auth.AuthCallback;
import com.nortetia.roav.auth.AuthLauncher;

public class GoogleAuthLauncher extends AuthLauncher<GoogleSignInAccount>
        implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GoogleAuthLauncher";

    /**
     * Stays null when the client id is empty or the activity is not a FragmentActivity; prepare
     * reports exactly that.
     */
    private GoogleApiClient mGoogleApiClient;

    public GoogleAuthLauncher(Activity activity, GoogleRegistration registration) {
        super(activity);
        String clientId = registration.clientId();
        if (TextUtils.isEmpty(clientId)) {
            Log.e(TAG, "Google auth must have a clientId!");
            // Returning here also skips registering the result receiver, so no sign-in result can
            // arrive for this instance.
            return;
        }
        if (activity instanceof FragmentActivity) {
            GoogleSignInOptions gso;
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .requestIdToken(clientId)
                    .requestEmail()
                    .requestProfile()
                    .requestServerAuthCode(clientId)
                    .build();
            // enableAutoManage ties the client's connection to the FragmentActivity's lifecycle
            // and sends unresolved connection failures to onConnectionFailed, which ignores them.
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .enableAutoManage((FragmentActivity) mActivity, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } else {
            Log.e(TAG, "Google auth must attach a FragmentActivity");
        }
        // The receiver field is already set here because instance field initializers run before
        // the constructor body; registration happens even when no client was built.
        IntentFilter resultFilter = new IntentFilter(TranslucentGoogleLaunchActivity.ACTION_RESULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(mGoogleSignInResultReceiver, resultFilter, 4);//Context.RECEIVER_NOT_EXPORTED
        } else {
            mActivity.registerReceiver(mGoogleSignInResultReceiver, resultFilter);
        }
    }

    @Override
    protected boolean prepare() {
        return mGoogleApiClient != null;
    }

    @Override
    protected void auth(AuthCallback callback) {
        super.auth(callback);

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);

        //由TranslucentGoogleLaunchActivity启动google登录界面，完成之后通过广播将结果返回。
        Intent intent = new Intent(mActivity, TranslucentGoogleLaunchActivity.class);
        // Extras, action and component are copied separately so the helper activity can rebuild an
        // equivalent intent and start it for a result itself.
        intent.putExtras(signInIntent.getExtras());
        intent.putExtra(TranslucentGoogleLaunchActivity.EXTRA_ACTION, signInIntent.getAction());
        intent.putExtra(TranslucentGoogleLaunchActivity.EXTRA_COMPONENT_NAME, signInIntent.getComponent());
        mActivity.startActivity(intent);
    }

    @Override
    protected void detach() {
        mActivity.unregisterReceiver(mGoogleSignInResultReceiver);
        super.detach();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void handleSignInResult(GoogleSignInResult result) {
        // Success needs a non-null result, a successful status and a non-null account; every other
        // case reports one generic exception.
        if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
            callSuccess(result.getSignInAccount());
        } else {
            callError(new Exception("Auth Error!"));
        }
    }

    private BroadcastReceiver mGoogleSignInResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action are ignored, so only the helper activity's result
            // broadcast reaches handleSignInResult.
            if (TranslucentGoogleLaunchActivity.ACTION_RESULT.equals(intent.getAction())) {
                    handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(intent));
            }
        }
    };

}
