package com.nortetia.roav.network;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttpClient an engine sends with, from a fresh builder.
 */
public interface OkHttpClientFactory {
    /**
     * The builder is new and unset, so every client setting comes from the factory.
     */
    OkHttpClient create(OkHttpClient.Builder builder);
}
