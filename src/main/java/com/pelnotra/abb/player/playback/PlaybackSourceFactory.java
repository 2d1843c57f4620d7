/*
 * Declares the contract for building sources: create a source from a track and its media result,
 * receive format, track and source change notices, report staleness against a timeout, and release
 * or reset.
 */
package com.pelnotra.abb.player.playback;

import com.pelnotra.abb.player.model.PlaybackProgress;

import com.pelnotra.abb.model.MediaResult;

import e.b.b.a.i1.d0;

public interface PlaybackSourceFactory {
    d0 createSource(PlaybackProgress track,MediaResult media);
    void release();
    void onFormatChanged(MediaResult media, int streamPosition, int sampleRate);

    void onTrackChanged(PlaybackProgress track);

    void onSourceChanged(d0 mediaSource);

    boolean isStale(long timeoutMillis);

    void reset();
}
