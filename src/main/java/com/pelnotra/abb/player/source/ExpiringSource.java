/*
 * Wraps another d0 and forwards every d0 call to it unchanged. It adds a binding to one track and
 * an expiry time in wall-clock milliseconds. The track is matched by reference, so only the exact
 * instance passed to the constructor counts as its track.
 */
package com.pelnotra.abb.player.source;

import android.os.Handler;

import com.pelnotra.abb.player.model.PlaybackProgress;

import e.b.b.a.i1.b0;
import e.b.b.a.i1.c0;
import e.b.b.a.i1.d0;
import e.b.b.a.i1.e0;
import e.b.b.a.l1.h0;

import java.io.IOException;

public class ExpiringSource implements ItemSource{
    private final d0 mediaSource;
    private final PlaybackProgress track;
    private final long expiresAt;

    public ExpiringSource(d0 mediaSource,PlaybackProgress track,long expiresAt){
        this.mediaSource = mediaSource;
        this.track = track;
        this.expiresAt = expiresAt;
    }

    private boolean isExpired() {
        // Uses >=, so a source already counts as expired at the exact expiresAt millisecond.
        return System.currentTimeMillis() >= expiresAt;
    }

    @Override
    public void a(d0.b listener, h0 transferListener) {
        mediaSource.a(listener,transferListener);
    }

    @Override
    public void a() throws IOException {
        mediaSource.a();
    }

    @Override
    public b0 a(d0.a id, e.b.b.a.l1.e_2 allocator, long startPositionUs) {
        return mediaSource.a(id,allocator,startPositionUs);
    }

    @Override
    public void a(b0 mediaPeriod) {
        mediaSource.a(mediaPeriod);
    }

    @Override
    public void a(d0.b listener) {
        mediaSource.a(listener);
    }

    @Override
    public void a(Handler handler, e0 eventListener) {
        mediaSource.a(handler,eventListener);
    }

    @Override
    public void a(e0 eventListener) {
        mediaSource.a(eventListener);
    }


    @Override
    public boolean canReuse(PlaybackProgress track, boolean expiredAllowed) {
        // True for any other track, and for its own track only when expiry is allowed and has
        // passed. With expiresAt 1000 and the clock at 1500, the same track gives true if
        // expiredAllowed is true and false otherwise.
        return track != this.track || (expiredAllowed && isExpired());
    }

    @Override
    public boolean isForTrack(PlaybackProgress track) {
        return this.track == track;
    }

    @Override
    public Object o() {
        return c0.a(this);
    }
}
