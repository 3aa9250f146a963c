package com.qc.app.common.net;

import com.nortetia.roav.network.OkHttpClientFactory;

import okhttp3.OkHttpClient;

/**
 * Client for the account server: OkHttp's defaults, no extra settings.
 */
public class AccountHttpClientFactory implements OkHttpClientFactory {

    @Override
    public OkHttpClient create(OkHttpClient.Builder builder) {
        // The caller's builder is built as it is, with nothing added.
        return builder.build();
    }
}
