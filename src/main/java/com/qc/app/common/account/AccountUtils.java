package com.qc.app.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.nortetia.roav.utils.storage.SPHelper;

/**
 * The signed-in account, as the login and sign-up screens store it in the "account" preferences
 * (auth_token, token_expires_at, user_id, email, nick_name, account_type, recent_login_email).
 */
public class AccountUtils {
    private static final String ACCOUNT_SP = "account";
    /**
     * Cleared on logout. "recent_login_email" is not in this list, so only deleteLogout removes
     * it.
     */
    private static final String[] SESSION_KEYS = {"auth_token", "token_expires_at", "user_id", "email", "nick_name"};

    public static boolean isLogin(Context context) {
        // Logout stores "" instead of removing the key, so an empty token means signed out.
        return !TextUtils.isEmpty(SPHelper.get(context, ACCOUNT_SP).getString("auth_token"));
    }

    /** Keeps the stored session on start, unless its token has expired (time in ms since 1970). */
    public static void autoLogin(Context context) {
        String expires = SPHelper.get(context, ACCOUNT_SP).getString("token_expires_at");
        try {
            // An empty expiry means none was stored, and the session stays. The session ends only
            // once the stored time lies before now.
            if (!TextUtils.isEmpty(expires) && Long.parseLong(expires) < System.currentTimeMillis()) {
                logout(context);
            }
        } catch (NumberFormatException ignored) {
            // a server that gives no numeric expiry keeps the session
        }
    }

    /** Ends the session; the e-mail last used stays, for the login screen. */
    public static void logout(Context context) {
        SPHelper sp = SPHelper.get(context, ACCOUNT_SP);
        for (String key : SESSION_KEYS) {
            sp.putString(key, "");
        }
        // account_type 0 together with the emptied token marks the signed-out state.
        sp.putInt("account_type", 0).apply();
    }

    /** After the account is deleted: nothing of it stays. */
    public static void deleteLogout(Context context) {
        logout(context);
        SPHelper.get(context, ACCOUNT_SP).putString("recent_login_email", "").apply();
    }
}
