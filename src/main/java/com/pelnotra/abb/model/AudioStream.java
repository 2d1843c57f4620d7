/*
 * An immutable audio stream found for a track. The player multiplies bitrate by 1000 when it
 * builds its source.
 */
package com.pelnotra.abb.model;

public class AudioStream {
    public final String url;
    public final AudioFormat format;
    public final int bitrate;

    public AudioStream(String url, AudioFormat format, int bitrate) {
        this.url = url;
        this.format = format;
        this.bitrate = bitrate;
    }
}
