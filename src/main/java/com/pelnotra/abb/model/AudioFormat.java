/*
 * The two stream formats; the player sends MP3 as audio/mpeg and MPEG_4 as audio/mp4.
 */
package com.pelnotra.abb.model;

public enum AudioFormat {
    MP3,
    MPEG_4
}
