package com.nortetia.roav.auth.facebook;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nortetia.roav.auth.AuthCallback;
import com.nortetia.roav.auth.AuthLauncher;

/**
 * Facebook login through the Facebook SDK's LoginManager. The login screen is started from a
 * headless fragment on the activity, so the result comes back to this launcher without the
 * activity forwarding onActivityResult.
 */
public class FacebookAuthLauncher extends AuthLauncher<LoginResult> {

    private static final String FRAGMENT_TAG = "FacebookAuthLauncher";

    private final FacebookRegistration mRegistration;
    /**
     * One callback manager per launcher. The LoginManager registration and the result fragment
     * both point at it.
     */
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();

    public FacebookAuthLauncher(Activity activity, FacebookRegistration registration) {
        super(activity);
        mRegistration = registration;
    }

    /**
     * Needs an app id; the SDK is initialised with it on first use.
     */
    @Override
    protected boolean prepare() {
        String appId = mRegistration.appId();
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        // The app id is applied only before the first initialisation. A later, different id does
        // not change an SDK that is already initialised.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        }
        return true;
    }

    @Override
    protected void auth(AuthCallback<LoginResult> callback) {
        super.auth(callback);
        // Registered on every auth after super.auth has set the callback, so the outcome reaches
        // only the latest AuthCallback.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callSuccess(result);
            }

            @Override
            public void onCancel() {
                // A cancel arrives as an error, told apart from a failure only by its message.
                callError(new Exception("Facebook login cancelled"));
            }

            @Override
            public void onError(FacebookException error) {
                callError(error);
            }
        });
        // Logging in with a fragment makes the login screen's result come back to that fragment's
        // onActivityResult.
        LoginManager.getInstance().logIn(resultFragment(), mRegistration.permissions());
    }

    @Override
    protected void detach() {
        // Unregisters first so a late result cannot reach this launcher. The removal allows state
        // loss because detach may run after the activity has saved its state.
        LoginManager.getInstance().unregisterCallback(mCallbackManager);
        FragmentManager fm = mActivity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        super.detach();
    }

    private Fragment resultFragment() {
        FragmentManager fm = mActivity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs the add now so the fragment is attached before logIn starts an activity from
            // it.
            fm.executePendingTransactions();
        }
        // Set on every call because a fragment the system recreates comes back with
        // callbackManager null.
        fragment.callbackManager = mCallbackManager;
        return fragment;
    }

    /**
     * Headless fragment that hands the login screen's result to the SDK's callback manager.
     */
    public static class ResultFragment extends Fragment {
        CallbackManager callbackManager;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Null after recreation until resultFragment runs again. Such a result is dropped.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
