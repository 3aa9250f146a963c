/*
 * Builds OkHttp requests for the account service: every builder starts with the application name
 * and key headers plus the saved auth token header when one is stored, and the chaining methods
 * return this subclass so extendUrl, postJson and doNotAuth can be strung together before build.
 */
package com.qc.app.common.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.utils.storage.SPHelper;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AccountRequestBuilder extends Request.Builder {

    private static final Gson GSON = new Gson();

    public AccountRequestBuilder() {
        super();
        // The token is read here once, so a token saved after construction is not seen by this
        // builder.
        addIdentityHeaders();
    }

    /**
     * Serializes obj with Gson into the JSON body; a null obj yields the text null.
     */
    public AccountRequestBuilder postJson(Object obj) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), GSON.toJson(obj));
        super.post(requestBody);
        return this;
    }

    public AccountRequestBuilder extendUrl(String relative) {
        // Plain concatenation with no separator added, so relative must bring its own leading
        // slash if the domain lacks a trailing one.
        super.url(AppConfig.DOMAIN_ACCOUNT + relative);
        return this;
    }

    /**
     * addHeader appends, so calling this again after construction sends each header twice.
     */
    public AccountRequestBuilder addIdentityHeaders() {
        addHeader("X-Application-Name", AppConfig.DOMAIN_ACCOUNT_ID);
        addHeader("X-Application-Key", AppConfig.DOMAIN_ACCOUNT_KEY);
        addAuthToken();
        return this;
    }

    @Override
    public AccountRequestBuilder get() {
        super.get();
        return this;
    }

    @Override
    public AccountRequestBuilder post(RequestBody body) {
        super.post(body);
        return this;
    }

    /**
     * Drops the token header the constructor may have added, for calls that must go without it.
     */
    public AccountRequestBuilder doNotAuth() {
        removeHeader("X-Application-Token");
        return this;
    }

    @Override
    public Request build() {
        return super.build();
    }

    private void addAuthToken() {
        SPHelper sp = SPHelper.get(ContextUtils.getInstance().getContext(), "account");
        String token = sp.getString("auth_token");
        // An empty or missing stored token leaves the request without the token header.
        if (!TextUtils.isEmpty(token))
            addHeader("X-Application-Token", token);
    }
}
