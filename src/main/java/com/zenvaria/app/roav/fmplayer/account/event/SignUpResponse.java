/*
 * Holds the account fields returned by sign-up. isValid accepts the response only when user_id,
 * auth_token and token_expires_at are all non-empty; email and nick_name are not checked.
 */
package com.zenvaria.app.roav.fmplayer.account.event;

import android.text.TextUtils;

public class SignUpResponse {
    public String user_id;
    public String email;
    public String auth_token;
    public String token_expires_at;
    public String nick_name;

    public boolean isValid() {
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(auth_token) || TextUtils.isEmpty(token_expires_at)) {
            return false;
        }
        return true;
    }
}
