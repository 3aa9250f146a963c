package com.nortetia.roav.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DefaultOkHttpEngine extends OkHttpEngine {

    /**
     * Shared limit applied to connect, read and write.
     */
    private static final int TIME_OUT_IN_SECONDS = 30;

    private DefaultOkHttpEngine(OkHttpClientFactory factory) {
        super(factory);
    }

    public static DefaultOkHttpEngine create() {
        // The factory lambda receives an OkHttpClient.Builder and returns the client built with
        // the 30 second timeouts.
        return new DefaultOkHttpEngine(builder -> builder
                .connectTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
                .build());
    }
}
