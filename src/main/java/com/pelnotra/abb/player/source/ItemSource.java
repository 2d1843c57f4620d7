package com.pelnotra.abb.player.source;

import com.pelnotra.abb.player.model.PlaybackProgress;

import e.b.b.a.i1.d0;

/**
 * Implementations compare tracks by reference, so equal but distinct objects never match.
 */
public interface ItemSource extends d0 {
    boolean canReuse(PlaybackProgress track,boolean expiredAllowed);

    boolean isForTrack(PlaybackProgress track);
}
