/*
 * Reads, renames and deletes local music entries through the MediaStore audio table on external
 * storage, and turns the rows into SearchItem objects of type FILE. Every query goes through
 * queryMedia, which fixes the projection and a base music filter. readTracks depends on the column
 * order of that projection.
 */
package com.pelnotra.abb.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelnotra.abb.AppState;
import com.pelnotra.abb.model.StreamType;

import java.util.ArrayList;

public class MediaStoreUtils {
    /**
     * Columns are read by index and match queryMedia's projection: 0 _id, 1 title, 2 artist, 7
     * album_id, 8 _data. Changing that array means changing these indexes. A null or empty cursor
     * yields an empty list. The cursor is closed here, so callers must not use it afterwards.
     */
    public static ArrayList<SearchUtility.SearchItem> readTracks(Context context, Cursor cursor) {
        final ArrayList<SearchUtility.SearchItem> trackList = new ArrayList<>();

        if (cursor != null)
            if (cursor.moveToFirst())
                do {
                    long mediaId = cursor.getLong(0);
                    String title = cursor.getString(1);
                    String artist = cursor.getString(2);
                    long albumId = cursor.getLong(7);
                    String path = cursor.getString(8);

                    SearchUtility.SearchItem song = new SearchUtility.SearchItem();
                    song.setType(StreamType.FILE)
                            .setTitle(title)
                            .setThumbnailUrl(AlbumArtUtils.getAlbumArtUri(context, albumId))
                            .setPath(path)
                            .setUploader(artist)
                            .setMediaId(mediaId);

                    trackList.add(song);
                }

                while (cursor.moveToNext());

        if (cursor != null)
            cursor.close();

        return trackList;
    }

    public static ArrayList<SearchUtility.SearchItem> getAllTracks(Context context) {
        return readTracks(context, queryTracks(context, null, null));
    }

    /**
     * Selects tracks whose _data starts with AppState's musicDir, newest date_added first. For
     * example, musicDir "/sdcard/Music" gives the argument "/sdcard/Music%".
     */
    public static ArrayList<SearchUtility.SearchItem> getTracksInDirectory(Activity activity) {
        activity.getPreferences(Context.MODE_PRIVATE);
        {
            String musicDir = AppState.getInstance().musicDir;
            String[] selectArgs = {musicDir + "%"};
            String sortOrder = "date_added DESC";
            String selection = "_data LIKE ?";

            Cursor cursor = queryMedia(activity, selection, selectArgs, sortOrder);
            return readTracks(activity, cursor);
        }
    }

    public static Cursor queryTracks(Context context, String selection, String[] selectionArgs) {
        return queryMedia(context, selection, selectionArgs, "title_key");
    }

    private static Cursor queryMedia(Context context, String selection, String[] selectionArgs, String sort) {
        // The base filter is always applied. With "_data LIKE ?" the query becomes "is_music=1 AND
        // title != '' AND _data LIKE ?". A null or empty selection keeps only the base filter.
        String fullSelection = "is_music=1 AND title != ''";
        if (!TextUtils.isEmpty(selection)) fullSelection = fullSelection + " AND " + selection;
        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "artist", "album", "duration", "track", "artist_id", "album_id", "_data"},
                fullSelection, selectionArgs, sort);
    }

    /**
     * Writes only the TITLE column of the row whose _id equals mediaId. If no row matches, nothing
     * changes.
     */
    public static void renameTrack (Context context,String newName,long mediaId) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String selection = "_id =? ";
        String[] selectionArgs = {Long.toString (mediaId)};
        values.put (MediaStore.Audio.AudioColumns.TITLE,newName);
        resolver.update (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,values,selection,selectionArgs);
    }

    public static void deleteTrack (Context context,long mediaId) {
        ContentResolver resolver = context.getContentResolver ();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // mediaId is a long, so the concatenated selection holds only a number, for example "_id =
        // 42".
        String selection = "_id = "+mediaId;
        resolver.delete (uri,selection,null);
    }
}
