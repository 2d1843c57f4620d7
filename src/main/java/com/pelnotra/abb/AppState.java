/*
 * Holds the single shared AppState that EntryActivity fills at start and other screens read.
 * buildUrl builds the extractor's info URL from the stored base URL.
 */
package com.pelnotra.abb;

import com.pelnotra.abb.download.DownloadItem;
import com.pelnotra.abb.model.StreamType;
import com.pelnotra.abb.network.response.TubResponse;
import com.pelnotra.app.data.model.MainResponse;

/**
 * Process-wide state: the config loaded at start (null until then), offline mode when it could
 * not be loaded, the download waiting for the storage permission, the folder downloads go to and
 * the record service's cached profile.
 */
public class AppState {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppState instance;

    public MainResponse serverConfig;
    public boolean offlineMode;
    public DownloadItem pendingDownload;
    public String musicDir;
    public TubResponse userProfile;
    /**
     * The service base URL, ending in "/"; EntryActivity reads it from the settings.
     */
    public String baseUrl;

    public static AppState getInstance() {
        if (instance == null)
            instance = new AppState();
        return instance;
    }

    /**
     * The info URL of the "api" extractor: with redirect set the service answers where the file
     * can be fetched instead of the file itself.
     */
    public static String buildUrl(StreamType streamType, String videoId, boolean redirect) {
        // Needs baseUrl to be set first. Example: with base B, id x, an audio stream and redirect
        // false, the result is B + "api?v=x&type=mp3&redirect=0". Any type other than VIDEO_STREAM
        // maps to mp3.
        return getInstance().baseUrl + "api?v=" + videoId
                + "&type=" + (streamType == StreamType.VIDEO_STREAM ? "mp4" : "mp3")
                + "&redirect=" + (redirect ? 1 : 0);
    }
}
