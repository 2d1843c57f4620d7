/*
 * What a track is: an audio stream, a video stream, or a file on the device. FILE tracks skip the
 * extractors and never expire in the player.
 */
package com.pelnotra.abb.model;

public enum StreamType {
    AUDIO_STREAM,
    VIDEO_STREAM,
    FILE
}
