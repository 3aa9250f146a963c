/*
 * Maps a platform name to the launcher that runs its sign-in. "facebook" gets a Facebook launcher
 * that asks for the public_profile and email permissions with a fixed app id. "google" gets a
 * Google launcher whose client id comes from a lambda.
 */
package com.zenvaria.app.roav.fmplayer.account.login;

import android.app.Activity;

import com.nortetia.roav.auth.AbstractAuthLauncherFactory;
import com.nortetia.roav.auth.AuthLauncher;
import com.nortetia.roav.auth.facebook.FacebookAuthLauncher;
import com.nortetia.roav.auth.facebook.FacebookRegistration;
import com.nortetia.roav.auth.google.GoogleAuthLauncher;

import java.util.Arrays;
import java.util.Collection;

public final class AuthLauncherFactory extends AbstractAuthLauncherFactory {

    @Override
    protected AuthLauncher createLauncher(String platform, Activity activity) {
        if ("facebook".equals(platform)) {
            return new FacebookAuthLauncher(activity, new FacebookRegistration() {
                @Override
                public Collection<String> permissions() {
                    return Arrays.asList("public_profile", "email");
                }

                @Override
                public String appId() {
                    return "YOUR_FACEBOOK_APP_ID";
                }
            });
        } else if ("google".equals(platform)) {
            return new GoogleAuthLauncher(activity, () -> "YOUR_GOOGLE_CLIENT_ID");
        }
        // Any other name, including null, yields no launcher; calling equals on the literal keeps
        // a null platform from throwing.
        return null;
    }
}
