// The device media store's stand-in: a content provider over SQLite for authority "media" (the audio table behind
// MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), which Robolectric lacks; the tests and the launcher register it.
package com.pelnotra.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase database;

    /** An empty media store for the running test (register it in each test). */
    public static MediaStoreStandIn register() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** A music track, as the device's scanner would add it. */
    public static Uri addTrack(String title, String artist, String path, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("_data", path);
        values.put("date_added", dateAdded);
        values.put("is_music", 1);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL DEFAULT '',"
                + " artist TEXT DEFAULT '<unknown>', album TEXT DEFAULT '<unknown>', duration INTEGER, track INTEGER DEFAULT 0,"
                + " artist_id INTEGER DEFAULT 0, album_id INTEGER DEFAULT 0, _data TEXT UNIQUE, is_music INTEGER DEFAULT 0,"
                + " title_key TEXT, date_added INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query("audio", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    /** A row with the same path is replaced; without a duration, it is the file's at 128 kbit/s. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        values = withTitleKey(values);
        String path = values.getAsString("_data");
        // Here the size sets the duration at 16 bytes a millisecond, so a 160000-byte file gets
        // 10000, and a missing file gets 0; on a device the scanner reads the duration from the
        // file.
        if (path != null && !values.containsKey("duration"))
            values.put("duration", new File(path).length() / 16);
        long id = database.insertWithOnConflict("audio", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return changed(ContentUris.withAppendedId(uri, id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return changed(database.update("audio", withTitleKey(values), where(uri, selection), selectionArgs));
    }

    /** The matched rows' files go with them, as on a device. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor rows = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (rows.moveToNext())
                if (rows.getString(0) != null)
                    new File(rows.getString(0)).delete();
        }
        return changed(database.delete("audio", where(uri, selection), selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Always the directory type, even for a single row's URI, for which the device's media
        // store answers an item type.
        return "vnd.android.cursor.dir/audio";
    }

    private <T> T changed(T result) {
        getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        return result;
    }

    // title_key follows title, in lower case.
    private static ContentValues withTitleKey(ContentValues values) {
        values = new ContentValues(values);
        // On a device title_key holds a collation key from MediaStore.Audio.keyFor, not the
        // lower-cased title.
        if (values.getAsString("title") != null)
            values.put("title_key", values.getAsString("title").toLowerCase(Locale.ROOT));
        return values;
    }

    // The selection, narrowed to the row when the URI names one (external/audio/media/ID).
    private static String where(Uri uri, String selection) {
        if (!uri.getPath().startsWith("/external/audio/media"))
            throw new IllegalArgumentException("Unknown URI " + uri);
        if (uri.getPathSegments().size() < 4)
            return selection;
        String row = "_id = " + Long.parseLong(uri.getLastPathSegment());
        return selection == null || selection.isEmpty() ? row : row + " AND (" + selection + ")";
    }
}
