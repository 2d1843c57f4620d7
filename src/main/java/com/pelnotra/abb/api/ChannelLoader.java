/*
 * A single shared instance sends each search query to the service's search method and returns its
 * result unchanged.
 */
package com.pelnotra.abb.api;

import com.pelnotra.app.data.model.SearchResponse;

import f.a.l;

/**
 * The search service of proxy mode: the query goes to the service, which answers the items.
 */
public class ChannelLoader {
    public static final ChannelLoader service = new ChannelLoader();

    public l<SearchResponse> load(String query) {
        return l.a(ApiClient.musicApi.search(query));
    }
}
