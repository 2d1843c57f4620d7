/*
 * Placeholder item that does nothing in each lifecycle override and returns null instead of a
 * period. isForTrack always answers false, so it matches no track, while canReuse always answers
 * true. Playlist.insertEmptyAt inserts it.
 */
package com.pelnotra.abb.player.source;

import com.pelnotra.abb.player.model.PlaybackProgress;

import e.b.b.a.i1.b0;
import e.b.b.a.i1.d0;
import e.b.b.a.i1.o;
import e.b.b.a.l1.h0;

public class EmptySource extends o implements ItemSource {


    @Override
    protected void a(h0 transferListener) {

    }

    @Override
    public boolean isForTrack(PlaybackProgress track) {
        return false;
    }

    @Override
    public boolean canReuse(PlaybackProgress track, boolean expiredAllowed) {
        return true;
    }

    @Override
    protected void b() {

    }

    @Override
    public b0 a(d0.a id, e.b.b.a.l1.e_2 allocator, long startPositionUs) {
        return null;
    }

    @Override
    public void a() {

    }

    @Override
    public void a(b0 mediaPeriod) {

    }
}
