package com.nortetia.roav.auth.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.nortetia.roav.auth.AuthCallback;

/**
 * Callback of a Google sign-in: the signed-in account.
 */
public abstract class GoogleAuthCallback extends AuthCallback<GoogleSignInAccount> {
}
