package com.nortetia.roav.network;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Owns one OkHttpClient, built once by the given factory, and makes the calls sent through it.
 */
public class OkHttpEngine {

    private final OkHttpClient mClient;

    protected OkHttpEngine(OkHttpClientFactory factory) {
        // This is the only client the engine builds. Every call it makes shares it.
        mClient = factory.create(new OkHttpClient.Builder());
    }

    public Call newCall(Request request) {
        return mClient.newCall(request);
    }
}
