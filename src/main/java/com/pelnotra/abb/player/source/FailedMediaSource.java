/*
 * Stands in for a track whose loading failed, holding the LoadException behind it. Its a() throws
 * an IOException wrapping that exception, the a(h0) override only logs it, and period creation
 * returns null, so the failure surfaces as an I/O error instead of as playback.
 */
package com.pelnotra.abb.player.source;

import android.util.Log;

import com.pelnotra.abb.player.model.PlaybackProgress;

import e.b.b.a.i1.b0;
import e.b.b.a.i1.d0;
import e.b.b.a.i1.o;
import e.b.b.a.l1.h0;

import java.io.IOException;

public class FailedMediaSource extends o implements ItemSource {
    /**
     * Appends the identity hash in hex so log lines from different instances can be told apart.
     */
    private final String tag = "FailedMediaSource@" + Integer.toHexString(hashCode());
    private final LoadException error;
    private final PlaybackProgress track;
    private final long expiresAt;

    public FailedMediaSource(PlaybackProgress track, LoadException error) {
        this.track = track;
        this.error = error;
        // With expiresAt at Long.MAX_VALUE the wall clock cannot reach it, so isExpired stays
        // false and canReuse reduces to whether the track differs.
        expiresAt = Long.MAX_VALUE;
    }

    private boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    @Override
    public void a() throws IOException {
        throw new IOException(error);
    }

    @Override
    protected void a(h0 transferListener) {
        Log.e(tag, "Loading failed source: ", error);
    }

    @Override
    public boolean canReuse(PlaybackProgress track, boolean expiredAllowed) {
        return track != this.track || isExpired();
    }

    @Override
    public boolean isForTrack(PlaybackProgress track) {
        return this.track == track;
    }

    @Override
    public void a(b0 mediaPeriod) {}

    @Override
    protected void b() {}

    @Override
    public b0 a(d0.a id, e.b.b.a.l1.e_2 allocator, long startPositionUs) {
        return null;
    }

    /**
     * The constructors are package-private, so code elsewhere builds one through
     * MessageLoadException for a text message or through CauseLoadException for a wrapped cause.
     */
    public static class LoadException extends Exception {
        LoadException(String message){
            super(message);
        }

        LoadException(Throwable error){
            super(error);
        }

    }

    public static final class MessageLoadException extends LoadException {
        public MessageLoadException(String message) {
            super(message);
        }
    }

    public static final class CauseLoadException extends LoadException {
        public CauseLoadException(Throwable error) {
            super(error);
        }
    }
}
