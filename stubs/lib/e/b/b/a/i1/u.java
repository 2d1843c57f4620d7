// Stand-in for the media player library's ConcatenatingMediaSource: the playlist of sources; the player prepares each child as it reaches it.
package e.b.b.a.i1;

import android.os.Handler;

import e.b.b.a.l1.e_2;
import e.b.b.a.l1.h0;

import java.util.ArrayList;

public class u extends o {
    private final ArrayList<d0> sources = new ArrayList<>();
    private l0 shuffleOrder;

    /** Whether the list plays as one item is not told apart here: each child is an item. */
    public u(boolean atomic, l0 shuffleOrder) {
        this.shuffleOrder = shuffleOrder;
    }

    public synchronized d0 a(int index) {
        return sources.get(index);
    }

    public synchronized int c() {
        return sources.size();
    }

    public synchronized int indexOf(d0 source) {
        return sources.indexOf(source);
    }

    public synchronized l0 getShuffleOrder() {
        return shuffleOrder;
    }

    /** The order must have one entry per source. */
    public void setShuffleOrder(l0 shuffleOrder) {
        synchronized (this) {
            this.shuffleOrder = shuffleOrder;
        }
        refreshSourceInfo();
    }

    public void a(d0 source) {
        a(c(), source);
    }

    public void a(int index, d0 source) {
        synchronized (this) {
            sources.add(index, source);
            shuffleOrder = shuffleOrder.cloneAndInsert(index);
        }
        refreshSourceInfo();
    }

    public void b(int index) {
        synchronized (this) {
            sources.remove(index);
            shuffleOrder = shuffleOrder.cloneAndRemove(index);
        }
        refreshSourceInfo();
    }

    public void a(int from, int to) {
        synchronized (this) {
            sources.add(to, sources.remove(from));
            shuffleOrder = shuffleOrder.cloneAndRemove(from).cloneAndInsert(to);
        }
        refreshSourceInfo();
    }

    public void a(int index, Handler handler, Runnable onDone) {
        b(index);
        // The removal is already done when onDone is posted; the library applies it on its
        // playback thread first.
        if (onDone != null) handler.post(onDone);
    }

    @Override
    protected void a(h0 transferListener) {
        refreshSourceInfo();
    }

    /** Nothing of its own to free: the player releases the children it prepared. */
    @Override
    protected void b() {
    }

    /** The children's errors reach the player from the child it plays. */
    @Override
    public void a() {
    }

    @Override
    public b0 a(d0.a id, e_2 allocator, long startPositionUs) {
        // The library's concatenating source hands out its children's periods itself; here the
        // player must ask the child.
        throw new UnsupportedOperationException("the player takes periods from the children");
    }

    @Override
    public void a(b0 period) {
        throw new UnsupportedOperationException("the player releases periods at the children");
    }
}
