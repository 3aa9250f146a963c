package com.nortetia.roav.auth.facebook;

import com.facebook.login.LoginResult;
import com.nortetia.roav.auth.AuthCallback;

/**
 * Callback of a Facebook login: the SDK's login result with its access token.
 */
public abstract class FacebookAuthCallback extends AuthCallback<LoginResult> {
}
