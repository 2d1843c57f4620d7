/*
 * A holder filled once by HttpClient.get. Only getHeader does any work, scanning the header
 * entries.
 */
package com.pelnotra.abb.core;

import java.util.List;
import java.util.Map;

/**
 * A finished request: its status, the URL it ended on after redirects, its headers and body.
 */
public class HttpResponse {
    private final int statusCode;
    private final String statusMessage;
    private final String url;
    /**
     * The map is stored as given and not copied, so names keep the case the client gave them;
     * getHeader compares ignoring case to cope with this.
     */
    private final Map<String, List<String>> headers;
    private final String body;

    public HttpResponse(int statusCode, String statusMessage, String url, Map<String, List<String>> headers, String body) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    /**
     * The first value of the header, its name compared ignoring case, or null.
     */
    public String getHeader(String name) {
        // Entries are scanned in map order and the first match wins, skipping names that map to an
        // empty list. Example: Content-Type mapped to [a, b] and the name "content-type" give a.
        for (Map.Entry<String, List<String>> entry : headers.entrySet())
            if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty())
                return entry.getValue().get(0);
        return null;
    }
}
