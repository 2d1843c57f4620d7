/*
 * Builds media store album art URIs by appending an album id to one fixed content URI.
 */
package com.pelnotra.abb.util;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

public class AlbumArtUtils {
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * The media store's album art URI of the album, for the image loader.
     */
    public static String getAlbumArtUri(Context context, long albumId) {
        // For album id 5 this is the base URI with /5 appended. The context argument is not used.
        return ContentUris.withAppendedId(albumArtUri, albumId).toString();
    }
}
