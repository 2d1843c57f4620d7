/*
 * Keeps a process-wide, newest-first list of downloads and a set of listeners, both static and
 * guarded by the class lock. startDownload records the item, resolves its stream while copying the
 * resolver's states into the item, then save() streams the file to disk and registers it with the
 * media store. Every change is written into the shared DownloadItem before the listeners are
 * called, so a listener reads status and progress from the item itself. Listeners are called from
 * whatever thread reports the change.
 */
package com.pelnotra.abb.download;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.abb.AppState;
import com.pelnotra.abb.model.StreamType;
import com.pelnotra.abb.util.PermissionUtil;
import com.pelnotra.audio.source.AudioSourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Runs the MP3/MP4 downloads: the stream is resolved as the player does, the file is written
 * into AppState.musicDir and added to the media store. Listeners hear of each item when it is
 * added, on each progress step (onDownloadProgress), when it fails (onDownloadFailed) and when
 * it is finished (onDownloadCompleted).
 */
public class DownloadManager {
    /**
     * Newest first: startDownload inserts at index 0. Items are never removed here.
     */
    private static final ArrayList<DownloadItem> downloads = new ArrayList<>();
    private static final ArrayList<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onDownloadAdded(DownloadItem item);

        void onDownloadFailed(DownloadItem item);

        void onDownloadsLoaded(ArrayList<DownloadItem> downloads);

        void onDownloadProgress(DownloadItem item);

        void onDownloadCompleted(DownloadItem item);
    }

    /**
     * Adding the same listener twice has no effect, so it is never called twice for one event.
     */
    public static synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener gets its own copy of the list, so changing it does not touch the manager's
     * state.
     */
    public static synchronized void requestDownloads() {
        for (Listener listener : new ArrayList<>(listeners))
            listener.onDownloadsLoaded(new ArrayList<>(downloads));
    }

    /**
     * Starts the download behind the storage permission; while it is asked for, the item waits
     * in AppState.pendingDownload for the activity's onRequestPermissionsResult.
     */
    public static void start(DownloadItem item, Activity activity) {
        // When the check passes, the download starts at once; otherwise only the item is parked.
        if (PermissionUtil.checkPermission(activity, 1)) {
            startDownload(item, activity);
        } else {
            // This is a single field, so a second download started while permission is pending
            // replaces the first.
            AppState.getInstance().pendingDownload = item;
        }
    }

    public static void startDownload(DownloadItem item, Context context) {
        // The application context is kept for save(), which runs after the resolver finishes and
        // may outlive the activity passed in.
        Context appContext = context.getApplicationContext();
        synchronized (DownloadManager.class) {
            downloads.add(0, item);
        }
        each(listener -> listener.onDownloadAdded(item));
        // The resolver's states 0 to 4 are copied into the item; negative states are skipped,
        // since failure arrives through the error callback, which calls fail().
        AudioSourceManager.resolveSource(context, item.media, item.media.getStreamType(), (state, percent) -> {
            if (state < 0) return;
            item.status = state;
            item.progress = percent;
            each(listener -> listener.onDownloadProgress(item));
        }).b(f.a.v.a.b()).subscribe(media -> {
            try {
                save(appContext, item);
                // Status 7 and 100 percent mark the item finished only after the file is written
                // and inserted into the media store.
                item.status = 7;
                item.progress = 100;
                each(listener -> listener.onDownloadCompleted(item));
            } catch (IOException e) {
                e.printStackTrace();
                fail(item);
            }
        }, error -> fail(item));
    }

    private static void fail(DownloadItem item) {
        item.status = -1;
        each(listener -> listener.onDownloadFailed(item));
    }

    /**
     * The listeners are copied under the lock and then called without it, so a listener may add or
     * remove listeners during its callback without a ConcurrentModificationException.
     */
    private static void each(ListenerCall call) {
        ArrayList<Listener> current;
        synchronized (DownloadManager.class) {
            current = new ArrayList<>(listeners);
        }
        for (Listener listener : current)
            call.on(listener);
    }

    private interface ListenerCall {
        void on(Listener listener);
    }

    /**
     * Writes the resolved stream into the music folder, reporting the percent, then adds the
     * file to the media store.
     */
    private static void save(Context context, DownloadItem item) throws IOException {
        // A video download takes the first video stream and saves it as .mp4; any other stream
        // type takes the first audio stream and saves it as .mp3.
        boolean video = item.media.getStreamType() == StreamType.VIDEO_STREAM;
        if (video ? item.media.getVideoStreams().isEmpty() : item.media.getAudioStreams().isEmpty())
            throw new IOException("No stream found for " + item.media.getVideoId());
        String url = video ? item.media.getVideoStreams().get(0).url : item.media.getAudioStreams().get(0).url;
        File dir = new File(AppState.getInstance().musicDir);
        dir.mkdirs();
        // Characters that file systems reject are replaced, so "AC/DC: Live?" becomes "AC_DC_
        // Live_.mp3". A file with the same name is overwritten.
        File file = new File(dir, item.media.getTitle().replaceAll("[\\\\/:*?\"<>|]", "_") + (video ? ".mp4" : ".mp3"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // length is -1 when the server sends no length; the percent then stays 0 for the whole
            // write.
            long length = connection.getContentLengthLong(), written = 0;
            byte[] buffer = new byte[16384];
            item.status = 5;
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
                written += read;
                // For example, 1,000,000 of 4,000,000 bytes gives 25. Listeners hear only when the
                // whole percent changes, so there are at most 101 progress events per file.
                int percent = length > 0 ? (int) (written * 100 / length) : 0;
                if (percent != item.progress) {
                    item.progress = percent;
                    each(listener -> listener.onDownloadProgress(item));
                }
            }
        } finally {
            // The connection is closed whether the copy finishes or throws; an IOException still
            // reaches startDownload, which marks the item failed.
            connection.disconnect();
        }
        // Status 6 keeps the last written percent while the media store entry is made.
        item.status = 6;
        each(listener -> listener.onDownloadProgress(item));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.AudioColumns.TITLE, item.media.getTitle());
        values.put(MediaStore.Audio.AudioColumns.ARTIST, item.media.getArtist());
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        // The media store's DATE_ADDED is in seconds, so the milliseconds are divided by 1000.
        values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, video ? "video/mp4" : "audio/mpeg");
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }
}
