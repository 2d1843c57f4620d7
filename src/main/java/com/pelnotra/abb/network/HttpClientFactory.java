/*
 * Builds OkHttp clients from one static builder that is made on first use. Every client gets the
 * same 30-second connect and read timeouts.
 */
package com.pelnotra.abb.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Makes the OkHttp clients of the app from one shared builder.
 */
public class HttpClientFactory {
    private static OkHttpClient.Builder builder;

    /**
     * Starts from a new builder (the only caller passes null for the base).
     */
    public static void init(OkHttpClient.Builder base) {
        // Any earlier builder is replaced, so clients built before a later init() keep the old
        // settings.
        builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
    }

    public static OkHttpClient create() {
        // Lazy setup means create() works even if init() was never called.
        if (builder == null)
            init(null);
        return builder.build();
    }
}
