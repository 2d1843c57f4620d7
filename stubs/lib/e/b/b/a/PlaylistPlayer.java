// Stand-in for the media player library's player: renders nothing; walks a concatenated source by a clock on the main Looper.
package e.b.b.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import e.b.b.a.i1.b0;
import e.b.b.a.i1.d0;
import e.b.b.a.i1.e0;
import e.b.b.a.i1.l0;
import e.b.b.a.i1.n0;
import e.b.b.a.i1.o0;
import e.b.b.a.i1.u;
import e.b.b.a.k1.d_2;
import e.b.b.a.k1.j_2;

import java.io.IOException;

public final class PlaylistPlayer {
    /** The state codes the app reads; loading is any other. */
    public static final int STATE_LOADING = 122, STATE_PLAYING = 124, STATE_PAUSED = 126, STATE_ENDED = 128;
    public static final int REPEAT_ONE = 1, REPEAT_ALL = 2;
    private static final long TICK_MS = 500;

    /** Called on the main Looper. */
    public interface Listener {
        void onStateChanged(int state, m0 error);

        void onIndexChanged(int index);

        void onProgress(long positionMs, long durationMs, int bufferedPercent);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final d_2 trackSelector;
    private final Listener listener;
    private final d0.b playlistListener = source -> onPlaylistChanged();
    private final Runnable tick = this::onTick;
    private u playlist;
    private Item current;
    private int index = -1, repeatMode, bufferedPercent, reportedState;
    private long positionMs, durationMs, lastTickMs;
    private boolean playWhenReady, shuffle, ready, ended;
    private m0 error, reportedError;

    public PlaylistPlayer(d_2 trackSelector, Listener listener) {
        this.trackSelector = trackSelector;
        this.listener = listener;
    }

    /** One prepared child of the playlist: hears its source's news while it is the current one. */
    private final class Item implements d0.b, e0 {
        final d0 source;
        b0 period;

        Item(d0 source) {
            this.source = source;
        }

        @Override
        public void onSourceInfoRefreshed(d0 refreshed) {
            if (this == current && period == null) onItemPrepared(this);
        }

        @Override
        public void onLoadProgress(d0 loading, long loadedBytes, long totalBytes) {
            if (this == current && totalBytes > 0) bufferedPercent = (int) (loadedBytes * 100 / totalBytes);
        }
    }

    public void prepare(u playlist, int startIndex) {
        release();
        this.playlist = playlist;
        playlist.a(playlistListener, null);
        load(startIndex, 0);
    }

    public void release() {
        handler.removeCallbacks(tick);
        releaseCurrent();
        if (playlist != null) playlist.a(playlistListener);
        playlist = null;
        index = -1;
    }

    public void play() {
        // The library's player stays ended when asked to play; here play restarts the item from 0,
        // and after an error it reloads the item at the last position without a new prepare.
        if (ended) seekTo(0);
        if (error != null) load(index, positionMs);
        updatePosition();
        playWhenReady = true;
        report();
    }

    public void pause() {
        updatePosition();
        playWhenReady = false;
        report();
    }

    public void seekTo(long positionMs) {
        updatePosition();
        this.positionMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        ended = false;
        report();
    }

    public void seekTo(int index, long positionMs) {
        if (index == this.index && current != null) seekTo(positionMs);
        else load(index, positionMs);
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setShuffleModeEnabled(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public int getState() {
        if (ended) return STATE_ENDED;
        // An error reads as paused here, where the library's player drops to its idle state.
        if (error != null) return STATE_PAUSED;
        if (!ready) return STATE_LOADING;
        return playWhenReady ? STATE_PLAYING : STATE_PAUSED;
    }

    public m0 getError() {
        return error;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        updatePosition();
        return positionMs;
    }

    /** In milliseconds; 0 while unknown. */
    public long getDuration() {
        return durationMs;
    }

    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    private void load(int newIndex, long startMs) {
        releaseCurrent();
        int size = playlist == null ? 0 : playlist.c();
        int previousIndex = index;
        index = size == 0 ? -1 : Math.max(0, Math.min(newIndex, size - 1));
        positionMs = startMs;
        durationMs = 0;
        bufferedPercent = 0;
        ready = false;
        ended = false;
        error = null;
        if (index >= 0) {
            current = new Item(playlist.a(index));
            current.source.a(handler, current);
            current.source.a((d0.b) current, null);
        }
        if (index != previousIndex) listener.onIndexChanged(index);
        report();
    }

    private void releaseCurrent() {
        if (current == null) return;
        Item item = current;
        current = null;
        if (item.period != null) item.source.a(item.period);
        item.source.a((e0) item);
        item.source.a((d0.b) item);
    }

    /** The playlist changed: follow the current child where it moved, or load what now stands at its place. */
    private void onPlaylistChanged() {
        if (current != null) {
            int found = playlist.indexOf(current.source);
            if (found >= 0) {
                if (found != index) listener.onIndexChanged(index = found);
                return;
            }
        }
        if (index >= 0) load(index, positionMs);
    }

    /** Runs the track selector over the period's tracks; the duration is the content length at the chosen bitrate. */
    private void onItemPrepared(Item item) {
        item.period = item.source.a(new d0.a(index), null, positionMs * 1000);
        if (item.period == null) return;
        o0 groups = item.period.getTrackGroups();
        int[][] formatSupport = new int[groups.b][];
        for (int group = 0; group < groups.b; group++) {
            n0 tracks = groups.a(group);
            formatSupport[group] = new int[tracks.b];
            for (int track = 0; track < tracks.b; track++) {
                String mimeType = tracks.a(track).sampleMimeType;
                boolean playable = mimeType != null && (mimeType.startsWith("audio/") || mimeType.startsWith("video/"));
                formatSupport[group][track] = playable ? d_2.FORMAT_HANDLED : d_2.FORMAT_UNSUPPORTED_TYPE;
            }
        }
        j_2 selection = trackSelector.selectTracks(groups, formatSupport);
        if (selection == null) {
            fail(new IOException("No playable track"));
            return;
        }
        long length = item.period.getContentLength();
        int bitrate = selection.getSelectedFormat().bitrate;
        // The duration is estimated from the size and the chosen track's bitrate, not read from
        // the media: 4,000,000 bytes at 128,000 bits per second give 4,000,000 * 8000 / 128,000 =
        // 250,000 ms.
        durationMs = length > 0 && bitrate > 0 ? length * 8000 / bitrate : 0;
        ready = true;
        lastTickMs = SystemClock.uptimeMillis();
        report();
    }

    private void fail(Exception cause) {
        error = new m0(cause);
        ready = false;
        report();
    }

    private void updatePosition() {
        long now = SystemClock.uptimeMillis();
        // The position is only a clock, with nothing decoded: time counts while the item is ready,
        // playing and not ended.
        if (ready && playWhenReady && !ended) positionMs += now - lastTickMs;
        lastTickMs = now;
    }

    private void onTick() {
        if (current != null && !ready && error == null) {
            try {
                current.source.a();
            } catch (IOException e) {
                fail(e);
                return;
            }
        }
        updatePosition();
        // An item ends when the clock passes the estimated duration, checked on each 500 ms tick,
        // not when the stream runs out.
        if (ready && durationMs > 0 && positionMs >= durationMs) {
            onItemEnded();
            return;
        }
        report();
    }

    /** At the end of an item: the same one again (repeat one), the next under shuffle and repeat, or the end. */
    private void onItemEnded() {
        int size = playlist.c();
        int next;
        if (repeatMode == REPEAT_ONE) {
            next = index;
        } else if (shuffle) {
            l0 order = playlist.getShuffleOrder();
            next = order.getNextIndex(index);
            if (next < 0 && repeatMode == REPEAT_ALL) next = order.getFirstIndex();
        } else {
            next = index + 1 < size ? index + 1 : repeatMode == REPEAT_ALL ? 0 : -1;
        }
        if (next < 0) {
            positionMs = durationMs;
            ended = true;
            report();
        } else {
            seekTo(next, 0);
        }
    }

    /** Tells the listener of a new state and of the position; keeps the clock running while there is something to wait for. */
    private void report() {
        int state = getState();
        if (state != reportedState || error != reportedError) {
            reportedState = state;
            reportedError = error;
            listener.onStateChanged(state, error);
        }
        listener.onProgress(positionMs, durationMs, bufferedPercent);
        handler.removeCallbacks(tick);
        boolean waiting = current != null && !ready && error == null;
        if (waiting || state == STATE_PLAYING) handler.postDelayed(tick, TICK_MS);
    }
}
