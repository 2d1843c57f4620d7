package com.pelnotra.abb.model;

public enum AudioFormat {
    MP3("mp3"),
    MPEG_4("mp4");

    public final String suffix;

    AudioFormat(String suffix) {
        this.suffix = suffix;
    }
}
