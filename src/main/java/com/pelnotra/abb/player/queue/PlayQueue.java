/*
 * Holds the tracks as PlaybackProgress wrappers in list order, plus a current index kept in range.
 * next and previous only compute a neighbouring index, in list order or through the l0 shuffle
 * order, and wrap to the ends when repeat is on. The current position changes only through
 * setIndex, which ignores out-of-range values.
 */
package com.pelnotra.abb.player.queue;

import com.pelnotra.abb.model.MediaResult;
import com.pelnotra.abb.player.model.PlaybackProgress;

import e.b.b.a.i1.l0;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks to play, the current one, and the order under repeat (0 off, 1 one, 2 all) and
 * shuffle. The shuffle order is handed to the player's playlist so both walk it alike.
 */
public class PlayQueue {
    private final ArrayList<PlaybackProgress> tracks = new ArrayList<>();
    private final l0 shuffleOrder;
    private int index, repeatMode;
    private boolean shuffled;

    public PlayQueue(List<MediaResult> items, int startIndex, int repeatMode) {
        for (MediaResult item : items) tracks.add(new PlaybackProgress(item));
        // Clamps startIndex: with 3 tracks, 7 gives 2 and -4 gives 0. With no tracks min gives -1
        // and max lifts it to 0, so getCurrent then returns null.
        index = Math.max(0, Math.min(startIndex, tracks.size() - 1));
        this.repeatMode = repeatMode;
        // Sized from the track count. The list is only filled here, so the two sizes stay equal.
        shuffleOrder = new l0.a(tracks.size());
    }

    public PlaybackProgress getTrack(int index) {
        return index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    public int size() {
        return tracks.size();
    }

    /** The number of tracks. */
    public int getTrackCount() {
        return tracks.size();
    }

    public int indexOf(PlaybackProgress track) {
        return tracks.indexOf(track);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // An out-of-range index is ignored silently and the old current track stays.
        if (getTrack(index) != null) this.index = index;
    }

    public PlaybackProgress getCurrent() {
        return getTrack(index);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
    }

    public l0 getShuffleOrder() {
        return shuffleOrder;
    }

    /** The index after the current one, wrapping unless repeat is off; -1 when there is none. */
    public int next() {
        if (tracks.isEmpty()) return -1;
        // Without shuffle the last track gives -1, e.g. index 2 of 3 tracks. With shuffle the l0
        // order decides, and a negative answer is handled below.
        int next = shuffled ? shuffleOrder.getNextIndex(index) : index + 1 < tracks.size() ? index + 1 : -1;
        // Repeat one (1) and all (2) both wrap here. With 3 tracks the end goes back to 0, or to
        // the shuffle order's first index.
        if (next < 0 && repeatMode != 0) next = shuffled ? shuffleOrder.getFirstIndex() : 0;
        return next;
    }

    /** The index before the current one, wrapping unless repeat is off; -1 when there is none. */
    public int previous() {
        if (tracks.isEmpty()) return -1;
        // Without shuffle, index 0 gives -1.
        int previous = shuffled ? shuffleOrder.getPreviousIndex(index) : index - 1;
        // With repeat on, index 0 of 3 tracks wraps to 2, or to the shuffle order's last index.
        if (previous < 0 && repeatMode != 0) previous = shuffled ? shuffleOrder.getLastIndex() : tracks.size() - 1;
        return previous;
    }
}
