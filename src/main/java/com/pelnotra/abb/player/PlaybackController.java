/*
 * Turns a PlayQueue into a Playlist of sources played by one PlaylistPlayer, filling each slot
 * lazily when the player reaches that track. The player calls back through the
 * PlaylistPlayer.Listener methods. onTrackChanged starts resolve(), which hands its result through
 * place() to onSourceChanged, and that swaps the source into the playlist. A single current-track
 * state (trackState and trackProgress) is broadcast to the listeners. Reports for any track other
 * than the current one are dropped. play() must come before applyModes() and the binder's
 * controls, because queue and playlist are null until then.
 */
package com.pelnotra.abb.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.pelnotra.abb.model.AudioFormat;
import com.pelnotra.abb.model.AudioStream;
import com.pelnotra.abb.model.MediaResult;
import com.pelnotra.abb.model.StreamType;
import com.pelnotra.abb.player.model.PlaybackProgress;
import com.pelnotra.abb.player.playback.LanguageTrackSelector;
import com.pelnotra.abb.player.playback.PlaybackSourceFactory;
import com.pelnotra.abb.player.queue.PlayQueue;
import com.pelnotra.abb.player.source.EmptySource;
import com.pelnotra.abb.player.source.ExpiringSource;
import com.pelnotra.abb.player.source.FailedMediaSource;
import com.pelnotra.abb.player.source.ItemSource;
import com.pelnotra.abb.player.source.Playlist;
import com.pelnotra.audio.source.AudioSourceManager;

import e.b.b.a.PlaylistPlayer;
import e.b.b.a.i1.ProgressiveSource;
import e.b.b.a.i1.d0;
import e.b.b.a.m0;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a queue: one playlist slot per track, each an EmptySource until the track's stream is
 * resolved (when the player reaches it), then its source in an ExpiringSource, or a
 * FailedMediaSource when no stream was found. Runs on the main thread.
 */
public class PlaybackController implements PlaybackSourceFactory, PlaylistPlayer.Listener {
    /** What a player screen hears; states as PlaylistPlayer and PlaybackProgress.ProgressCallback give them. */
    public interface PlaybackListener {
        /**
         * repeatMode and shuffleMode come from the queue, not the player.
         */
        void onPlaybackStateChanged(int playbackState, int repeatMode, boolean shuffleMode, m0 error);

        void onProgressUpdated(int progressMillis, int durationMillis, int bufferedPercent);

        void onTrackChanged(MediaResult media);

        void onTrackStateChanged(MediaResult media, int streamState, int progress);

        void onServiceStopped();
    }

    /**
     * Tag for this class's log lines.
     */
    private static final String TAG = "PlaybackController";
    /** How long a resolved remote stream URL is trusted before the track is resolved again. */
    private static final long STREAM_LIFETIME_MS = 60 * 60 * 1000L;

    private final Context context;
    private final Runnable onChange;
    /**
     * Posts resolver progress back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The player reports back to this controller, which is passed as its listener.
     */
    private final PlaylistPlayer player = new PlaylistPlayer(
            new LanguageTrackSelector(definition -> () -> definition.group.a(definition.tracks[0])), this);
    private PlayQueue queue;
    private Playlist playlist;
    private final List<PlaybackListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Only one resolution runs at a time; a new one, or reset(), disposes the old one.
     */
    private Disposable resolving;
    /**
     * Stream states run from 0 to 4 (4 with 100 means ready); -1 marks a failed slot and -2 a
     * player error. The starting value means ready.
     */
    private int trackState = 4, trackProgress = 100;
    /**
     * Updated on every state change and while playing; isStale() measures idle time from it.
     */
    private long lastActiveAt = SystemClock.uptimeMillis();

    /** onChange runs whenever the state, the track or the queue's details change. */
    public PlaybackController(Context context, Runnable onChange) {
        this.context = context;
        this.onChange = onChange;
    }

    /** Null while nothing is queued. */
    public PlaylistPlayer getPlayer() {
        return queue == null ? null : player;
    }

    public PlayQueue getQueue() {
        return queue;
    }

    public PlaybackProgress getCurrentTrack() {
        return queue == null ? null : queue.getCurrent();
    }

    public List<PlaybackListener> getListeners() {
        return listeners;
    }

    /** A new listener is shown the current track, its state and the position at once. */
    public void addListener(PlaybackListener listener) {
        // Nothing is replayed while the queue is empty.
        listeners.add(listener);
        PlaybackProgress track = getCurrentTrack();
        if (track == null) return;
        listener.onTrackChanged(track.getMedia());
        listener.onTrackStateChanged(track.getMedia(), trackState, trackProgress);
        // This goes to every listener, not only the new one, and also runs onChange.
        onStateChanged(player.getState(), player.getError());
        onProgress(player.getCurrentPosition(), player.getDuration(), player.getBufferedPercentage());
    }

    public void play(PlayQueue queue) {
        // Drops any earlier queue and resolution before taking the new queue.
        reset();
        this.queue = queue;
        playlist = new Playlist();
        // One placeholder per track keeps playlist positions equal to queue positions, which
        // onSourceChanged relies on.
        for (int i = 0; i < queue.size(); i++) playlist.add(new EmptySource());
        // The queue's shuffle order is given to the playlist, so queue and player agree on which
        // track comes next.
        playlist.getSources().setShuffleOrder(queue.getShuffleOrder());
        player.prepare(playlist.getSources(), queue.getIndex());
        // applyModes() needs the queue, so it comes after the field is set.
        applyModes();
        player.play();
    }

    /** Hands the queue's repeat mode and shuffle to the player and tells the listener. */
    public void applyModes() {
        player.setRepeatMode(queue.getRepeatMode());
        player.setShuffleModeEnabled(queue.isShuffled());
        onStateChanged(player.getState(), player.getError());
    }

    @Override
    public void onStateChanged(int state, m0 error) {
        // Any state change, even with no queue, counts as activity for isStale().
        lastActiveAt = SystemClock.uptimeMillis();
        if (queue == null) return;
        // A player error marks the current track -2 once. When a later state is playing or paused
        // without an error, the track is marked ready (4, 100) again.
        if (error != null && trackState >= 0) reportTrackState(queue.getCurrent(), -2, 0);
        else if (error == null && trackState == -2 && (state == PlaylistPlayer.STATE_PLAYING || state == PlaylistPlayer.STATE_PAUSED)) reportTrackState(queue.getCurrent(), 4, 100);
        for (PlaybackListener listener : listeners) listener.onPlaybackStateChanged(state, queue.getRepeatMode(), queue.isShuffled(), error);
        onChange.run();
    }

    @Override
    public void onIndexChanged(int index) {
        if (queue == null) return;
        // The queue follows the player's index, so getCurrentTrack() and reportTrackState() see
        // the new track.
        queue.setIndex(index);
        onTrackChanged(queue.getCurrent());
    }

    @Override
    public void onProgress(long positionMs, long durationMs, int bufferedPercent) {
        PlaybackProgress track = getCurrentTrack();
        if (track == null) return;
        if (player.getState() == PlaylistPlayer.STATE_PLAYING) lastActiveAt = SystemClock.uptimeMillis();
        // The duration is kept in whole seconds; 215400 ms stores 215, and onChange runs only when
        // the seconds value changes, not on every tick.
        if (durationMs > 0 && track.getDuration() != durationMs / 1000) {
            track.setDuration(durationMs / 1000);
            onChange.run();
        }
        for (PlaybackListener listener : listeners) listener.onProgressUpdated((int) positionMs, (int) durationMs, bufferedPercent);
    }

    /** The player reached a track: shown to the listener, its stream resolved unless its slot holds a usable source. */
    @Override
    public void onTrackChanged(PlaybackProgress track) {
        if (track == null) return;
        for (PlaybackListener listener : listeners) listener.onTrackChanged(track.getMedia());
        onChange.run();
        // The slot at the track's queue position decides what happens next.
        ItemSource source = playlist.getSource(queue.indexOf(track));
        // A resolution runs when the slot is missing or canReuse(track, true) answers true.
        // Otherwise a failed slot reports -1, and any other slot reports ready.
        if (source == null || source.canReuse(track, true)) resolve(track);
        else if (source instanceof FailedMediaSource) reportTrackState(track, -1, 0);
        else reportTrackState(track, 4, 100);
    }

    /** An on-device file has its path; other tracks go through the extractors for an audio stream. */
    private void resolve(PlaybackProgress track) {
        // A resolution still running for an earlier track is cancelled.
        if (resolving != null) resolving.dispose();
        resolving = null;
        MediaResult media = track.getMedia();
        // State 0 is shown while the stream is being looked up.
        reportTrackState(track, 0, 0);
        // A device file is placed directly, with no lookup.
        if (media.getStreamType() == StreamType.FILE) {
            place(track, media);
            return;
        }
        // Streams from an earlier resolution are dropped, so an expired URL is not picked up
        // again.
        media.getAudioStreams().clear();
        // Progress from the resolver is posted to the main thread, and reportTrackState drops it
        // if the track is no longer current.
        resolving = AudioSourceManager.resolveSource(context, media, StreamType.AUDIO_STREAM,
                        (state, percent) -> handler.post(() -> reportTrackState(track, state, percent)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> place(track, result), error -> {
                    Log.e(TAG, "Resolving " + media.getTitle() + " failed", error);
                    // A resolver error still fills the slot, with a failed source, so the player
                    // can move past it.
                    onSourceChanged(new FailedMediaSource(track, new FailedMediaSource.CauseLoadException(error)));
                });
    }

    private void place(PlaybackProgress track, MediaResult media) {
        // An empty stream list fills the slot with a failed source, as a resolver error does.
        if (media.getAudioStreams().isEmpty()) {
            onSourceChanged(new FailedMediaSource(track, new FailedMediaSource.MessageLoadException("No stream found for " + media.getTitle())));
            return;
        }
        // A device file never expires; a remote URL is used for one hour (3,600,000 ms), after
        // which the track is resolved again.
        long expiresAt = media.getStreamType() == StreamType.FILE ? Long.MAX_VALUE : System.currentTimeMillis() + STREAM_LIFETIME_MS;
        onSourceChanged(new ExpiringSource(createSource(track, media), track, expiresAt));
    }

    /** The newest audio stream, played progressively. */
    @Override
    public d0 createSource(PlaybackProgress track, MediaResult media) {
        AudioStream stream = media.getAudioStreams().get(media.getAudioStreams().size() - 1);
        // Any format other than MP3 is sent as audio/mp4.
        String mimeType = stream.format == AudioFormat.MP3 ? "audio/mpeg" : "audio/mp4";
        // The bitrate is passed multiplied by 1000, so 128 becomes 128000.
        return new ProgressiveSource(stream.url, new e.b.b.a.d0(mimeType, stream.bitrate * 1000, null));
    }

    /** Puts a track's source into its playlist slot; the track's state is told once the old one is out. */
    @Override
    public void onSourceChanged(d0 mediaSource) {
        // A source that arrives after reset() or stop() is dropped, because the queue is null
        // then.
        if (queue == null || !(mediaSource instanceof ItemSource)) return;
        ItemSource source = (ItemSource) mediaSource;
        boolean failed = source instanceof FailedMediaSource;
        // The slot is found by asking the source which track it belongs to, so the result lands in
        // the right place even if the player has moved on.
        for (int i = 0; i < queue.size(); i++) {
            PlaybackProgress track = queue.getTrack(i);
            if (source.isForTrack(track)) {
                // The state is reported on the handler once the swap is done. reportTrackState
                // ignores it unless the track is still current.
                playlist.insertAt(i, source, handler, () -> reportTrackState(track, failed ? -1 : 4, failed ? 0 : 100));
                return;
            }
        }
    }

    @Override
    public void onFormatChanged(MediaResult media, int streamPosition, int sampleRate) {
        Log.d(TAG, media.getTitle() + ": stream " + streamPosition + " at " + sampleRate + " Hz");
    }

    /** True when nothing has played or changed for timeoutMillis. */
    @Override
    public boolean isStale(long timeoutMillis) {
        // For example, with a timeout of 600000 ms, a paused player last active 700000 ms ago is
        // stale. A playing player never is.
        return player.getState() != PlaylistPlayer.STATE_PLAYING && SystemClock.uptimeMillis() - lastActiveAt >= timeoutMillis;
    }

    /** Drops the queue, its playlist and any resolution under way. */
    @Override
    public void reset() {
        if (resolving != null) resolving.dispose();
        resolving = null;
        // After this, getPlayer() returns null until play() sets a new queue.
        player.release();
        queue = null;
        playlist = null;
        // The track state returns to ready, so the next queue starts from a neutral state.
        trackState = 4;
        trackProgress = 100;
    }

    @Override
    public void release() {
        reset();
        // Unlike reset(), this also drops the listeners. BackgroundPlayer.PlayerBinder.stop()
        // copies them beforehand for that reason.
        listeners.clear();
    }

    private void reportTrackState(PlaybackProgress track, int state, int progress) {
        // Reports about any track other than the current one, such as late progress from an
        // earlier resolution, are ignored.
        if (track == null || track != getCurrentTrack()) return;
        trackState = state;
        trackProgress = progress;
        for (PlaybackListener listener : listeners) listener.onTrackStateChanged(track.getMedia(), state, progress);
    }
}
