package com.pelnotra.abb.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Makes the OkHttp clients of the app from one shared builder.
 */
public class HttpClientFactory {
    private static OkHttpClient.Builder builder;

    /**
     * Starts from the given builder, or a new one for null.
     */
    public static void init(OkHttpClient.Builder base) {
        builder = (base != null ? base : new OkHttpClient.Builder())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
    }

    public static OkHttpClient create() {
        if (builder == null)
            init(null);
        return builder.build();
    }
}
