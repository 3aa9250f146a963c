/*
 * Holds login reply fields and tells whether the identity and token fields are all filled.
 */
package com.qc.app.common.event;

import android.text.TextUtils;

public class LoginResponse {
    public String user_id;
    public String auth_token;
    public String token_expires_at;

    public String email;
    public String nick_name;

    /**
     * email and nick_name are not checked; a null or empty value counts as missing.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(user_id)
                && !TextUtils.isEmpty(auth_token)
                && !TextUtils.isEmpty(token_expires_at);
    }
}
