/*
 * One shared instance. setClient swaps the OkHttp client for all later calls. get turns each
 * answer into an HttpResponse with the body as text, and closes the OkHttp response before
 * returning.
 */
package com.pelnotra.abb.core;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The search pages' HTTP client: GET with headers, following redirects, over the OkHttp client
 * that MainActivity sets (a plain one until then).
 */
public class HttpClient {
    private static HttpClient instance;
    /**
     * Used until setClient replaces it. A call reads the field when it starts, so a running call
     * keeps the client it started with.
     */
    private OkHttpClient client = new OkHttpClient();

    public static HttpClient getInstance() {
        if (instance == null)
            instance = new HttpClient();
        return instance;
    }

    public static void setClient(OkHttpClient client) {
        getInstance().client = client;
    }

    public HttpResponse get(String url) throws IOException {
        return get(url, Collections.emptyMap());
    }

    public HttpResponse get(String url, Map<String, List<String>> headers) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        // Each value in a header's list is added on its own, so one header name can be sent
        // several times.
        for (Map.Entry<String, List<String>> header : headers.entrySet())
            for (String value : header.getValue())
                request.addHeader(header.getKey(), value);
        try (Response response = client.newCall(request.build()).execute()) {
            // The URL comes from the final request, so after redirects it differs from the
            // argument. Non-2xx statuses are returned, not thrown; only a failed call raises
            // IOException.
            return new HttpResponse(response.code(), response.message(), response.request().url().toString(),
                    response.headers().toMultimap(), response.body() == null ? "" : response.body().string());
        }
    }
}
