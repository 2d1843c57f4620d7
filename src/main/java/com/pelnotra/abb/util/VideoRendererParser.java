/*
 * Reads one videoRenderer JSON object through the core JSON types and fills a
 * SearchUtility.SearchItem. The id is required; the other texts take whatever
 * SearchUtility.getText returns.
 */
package com.pelnotra.abb.util;

import com.pelnotra.abb.core.ValueUtils;
import com.pelnotra.abb.core.lib.json.impl.JsonArray;
import com.pelnotra.abb.core.lib.json.impl.JsonObject;
import com.pelnotra.abb.exceptions.ParseException;
import com.pelnotra.abb.exceptions.ApiException;

/**
 * Turns one videoRenderer of a search page into a SearchItem: its videoId, title, channel
 * (ownerText, else longBylineText), lengthText and the last (largest) thumbnail.
 */
public class VideoRendererParser {
    private final JsonObject videoRenderer;

    public VideoRendererParser(JsonObject videoRenderer) {
        this.videoRenderer = videoRenderer;
    }

    public SearchUtility.SearchItem parse() throws ApiException, ParseException {
        SearchUtility.SearchItem item = new SearchUtility.SearchItem();
        item.id = videoRenderer.getString("videoId");
        // A missing or empty id rejects the whole item before any other field is read.
        if (ValueUtils.isNullOrEmpty(item.id))
            throw new ParseException("Video without an id");
        item.setTitle(SearchUtility.getText(videoRenderer.getObject("title")));
        String uploader = SearchUtility.getText(videoRenderer.getObject("ownerText"));
        // The byline is used only when ownerText gives null; an empty ownerText text is kept as it
        // is.
        item.setUploader(uploader != null ? uploader : SearchUtility.getText(videoRenderer.getObject("longBylineText")));
        item.duration = SearchUtility.getText(videoRenderer.getObject("lengthText"));
        JsonArray thumbnails = videoRenderer.getObject("thumbnail").getArray("thumbnails");
        // Reads the last entry, so the thumbnails array must hold at least one.
        item.setThumbnailUrl(thumbnails.getObjectAt(thumbnails.size() - 1).getString("url"));
        return item;
    }
}
