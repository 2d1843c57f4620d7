/*
 * An immutable video stream with its format and resolution text. DownloadManager saves the first
 * one's URL.
 */
package com.pelnotra.abb.model;

public class VideoStream {
    public final String url;
    public final AudioFormat format;
    public final String resolution;

    public VideoStream(String url, AudioFormat format, String resolution) {
        this.url = url;
        this.format = format;
        this.resolution = resolution;
    }
}
