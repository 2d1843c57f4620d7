/*
 * Holds a track's identity and metadata with the audio and video streams a resolver found for it.
 * The id is fixed at construction, while the stream type and metadata can change later.
 */
package com.pelnotra.abb.model;

import java.util.ArrayList;

/**
 * A track as the player and the downloads see it: the video id, its metadata and the streams
 * found for it so far.
 */
public class MediaResult {
    /**
     * It can change after construction, and the player and the downloads both branch on it.
     */
    private StreamType streamType;
    private final String videoId;
    private String title;
    private String thumbnailUrl;
    private String uploader;
    private String mediaId;
    private boolean ringtone;
    /**
     * The getters return these lists themselves rather than copies, so callers fill and clear them
     * in place. PlaybackController clears the audio list before each resolution, and both it and
     * DownloadManager read from it afterward.
     */
    private final ArrayList<AudioStream> audioStreams = new ArrayList<>();
    private final ArrayList<VideoStream> videoStreams = new ArrayList<>();

    public MediaResult(StreamType streamType, String videoId, String title) {
        this.streamType = streamType;
        this.videoId = videoId;
        this.title = title;
    }

    public ArrayList<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public ArrayList<VideoStream> getVideoStreams() {
        return videoStreams;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The artist is the uploader set through setUploader, or null if none was set.
     */
    public String getArtist() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    /**
     * Returns the thumbnail URL set through setThumbnailUrl.
     */
    public String getImageUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }
}
