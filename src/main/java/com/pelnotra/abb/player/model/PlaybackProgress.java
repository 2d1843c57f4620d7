/*
 * Wraps one queued media item, passing title and artist through to it and storing the duration the
 * player reports; getUri picks which stream to play. Audio streams are preferred over video ones.
 */
package com.pelnotra.abb.player.model;

import com.pelnotra.abb.model.MediaResult;

/**
 * One track of the play queue: the media it plays and, once the player knows it, its duration.
 */
public class PlaybackProgress {
    /**
     * Stream resolution reports: 0 wait, 1 queue, 2 preparing, 3 converting, 4 ready, -1 load
     * error, -2 error; percent is the step's progress.
     */
    public interface ProgressCallback {
        void update(int state, int percent);
    }

    private final MediaResult media;
    private long durationSeconds;

    public PlaybackProgress(MediaResult media) {
        this.media = media;
    }

    public MediaResult getMedia() {
        return media;
    }

    public String getTitle() {
        return media.getTitle();
    }

    public String getArtist() {
        return media.getArtist();
    }

    /** In seconds; 0 until the player has measured the stream. */
    public long getDuration() {
        return durationSeconds;
    }

    public void setDuration(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    /** The newest stream found (a file path for on-device tracks), or "" while none is. */
    public String getUri() {
        // Audio wins over video. Within a list the last entry is taken, so a track with three
        // audio streams plays the third.
        if (!media.getAudioStreams().isEmpty()) return media.getAudioStreams().get(media.getAudioStreams().size() - 1).url;
        if (!media.getVideoStreams().isEmpty()) return media.getVideoStreams().get(media.getVideoStreams().size() - 1).url;
        // Empty, never null, when the media has neither kind of stream.
        return "";
    }
}
