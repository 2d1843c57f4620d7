/*
 * Runs playback in a service that lives on after the screens that started it. A queue handed in
 * through setQueue goes to a PlaybackController, whose change callback rebuilds the media
 * session's queue and state each time. Session buttons, bound screens (through PlayerBinder) and
 * the close broadcast all act through the binder, so there is one path to the controller. The
 * static running field links the static setQueue to the live instance.
 */
package com.pelnotra.abb.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;

import com.pelnotra.abb.player.model.PlaybackProgress;
import com.pelnotra.abb.player.playback.SessionCallbackAdapter;
import com.pelnotra.abb.player.queue.PlayQueue;

import e.b.b.a.PlaylistPlayer;

import java.util.ArrayList;

/**
 * The service that plays the queue handed to it, keeps a media session in step with it and stops
 * on the player's close broadcast.
 */
public class BackgroundPlayer extends Service {
    /**
     * Broadcasting this action stops the service through binder.stop(), like a screen's stop
     * button.
     */
    public static final String ACTION_CLOSE = "com.pelnotra.abb.player.BackgroundPlayer.CLOSE";
    /**
     * Only these actions are advertised to the system. Each has a callback below.
     */
    private static final long SESSION_ACTIONS = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
            | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
            | PlaybackState.ACTION_STOP | PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_SKIP_TO_QUEUE_ITEM;
    /**
     * A queue handed over before the service exists waits here; it is taken and cleared on first
     * play, so each queue starts only once.
     */
    private static PlayQueue pendingQueue;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so a
     * newer service is never unlinked by an older one.
     */
    private static BackgroundPlayer running;

    private final PlayerBinder binder = new PlayerBinder();
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            binder.stop();
        }
    };
    private PlaybackController controller;
    private SessionCallbackAdapter sessionCallback;
    private MediaSession session;

    /** Hands a queue to the service: played at once if it runs, otherwise when it starts. */
    public static void setQueue(PlayQueue queue) {
        pendingQueue = queue;
        if (running != null) running.playPendingQueue();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        // updateSession is the controller's change callback, so every state, track or queue-detail
        // change rewrites the session.
        controller = new PlaybackController(this, this::updateSession);
        sessionCallback = new SessionCallbackAdapter(binder);
        session = new MediaSession(this, "BackgroundPlayer");
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                if (binder.getPlayer() != null) binder.getPlayer().play();
            }

            @Override
            public void onPause() {
                sessionCallback.onPause();
            }

            @Override
            public void onSkipToNext() {
                sessionCallback.onSkipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                sessionCallback.onSkipToPrevious();
            }

            @Override
            public void onStop() {
                sessionCallback.onStop();
            }

            @Override
            public void onSkipToQueueItem(long id) {
                sessionCallback.skipToQueueItem((int) id);
            }

            @Override
            public void onSeekTo(long position) {
                binder.seekTo(position);
            }
        });
        session.setActive(true);
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(closeReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(closeReceiver, filter);
        // Plays a queue that setQueue stored before the service was created.
        playPendingQueue();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        playPendingQueue();
        // Once the system kills the service, it is not recreated; a new queue must be handed in.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (running == this) running = null;
        unregisterReceiver(closeReceiver);
        // Releasing the controller also clears its listeners and any stream resolution under way.
        controller.release();
        session.release();
        super.onDestroy();
    }

    private void playPendingQueue() {
        PlayQueue queue = pendingQueue;
        pendingQueue = null;
        if (queue != null) controller.play(queue);
    }

    /** The session's queue from the adapter's items, and its state from the player's. */
    private void updateSession() {
        ArrayList<MediaSession.QueueItem> items = new ArrayList<>();
        // Queue ids are positions in the queue, and a null description is skipped without
        // renumbering, so onSkipToQueueItem's id still maps back to a position.
        for (int i = 0; i < sessionCallback.getQueueSize(); i++) {
            MediaDescriptionCompat description = sessionCallback.getQueueItem(i);
            if (description != null) items.add(new MediaSession.QueueItem(description.getMediaDescription(), i));
        }
        session.setQueue(items);
        PlaylistPlayer player = controller.getPlayer();
        int playerState = player == null ? 0 : player.getState();
        // The order matters: an error wins over any player state, ended maps to stopped, and any
        // state not listed, such as preparing, shows as buffering.
        int state = player == null ? PlaybackState.STATE_NONE : player.getError() != null ? PlaybackState.STATE_ERROR
                : playerState == PlaylistPlayer.STATE_PLAYING ? PlaybackState.STATE_PLAYING
                : playerState == PlaylistPlayer.STATE_PAUSED ? PlaybackState.STATE_PAUSED
                : playerState == PlaylistPlayer.STATE_ENDED ? PlaybackState.STATE_STOPPED : PlaybackState.STATE_BUFFERING;
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(SESSION_ACTIONS)
                .setActiveQueueItemId(sessionCallback.getCurrentIndex())
                .setState(state, player == null ? 0 : player.getCurrentPosition(), 1f)
                .build());
    }

    /** What a bound activity gets: the player's controls, and attach/detach for its listener; every attached one hears the player. */
    public class PlayerBinder extends com.pelnotra.abb.player.PlayerBinder implements PlayerService {
        /**
         * The new listener is immediately sent the current track, its state and the position by
         * the controller.
         */
        public void attach(PlaybackController.PlaybackListener listener) {
            controller.addListener(listener);
        }

        public void detach(PlaybackController.PlaybackListener listener) {
            // The controller's listener list tolerates removal while it is being iterated.
            controller.getListeners().remove(listener);
        }

        @Override
        public PlayerService getService() {
            return this;
        }

        @Override
        public PlaylistPlayer getPlayer() {
            return controller.getPlayer();
        }

        @Override
        public PlaybackProgress getCurrentTrack() {
            return controller.getCurrentTrack();
        }

        @Override
        public PlayQueue getQueue() {
            return controller.getQueue();
        }

        @Override
        public void playTrack(PlaybackProgress track) {
            // A track not in the queue, or a missing queue, is ignored.
            int index = getQueue() == null ? -1 : getQueue().indexOf(track);
            if (index < 0) return;
            getPlayer().seekTo(index, 0);
            getPlayer().play();
        }

        @Override
        public void togglePlayPause() {
            PlaylistPlayer player = getPlayer();
            if (player == null) return;
            // Playback pauses only while it is running normally; after an error or at the end, the
            // same button calls play() instead.
            if (player.getPlayWhenReady() && player.getError() == null && player.getState() != PlaylistPlayer.STATE_ENDED) player.pause();
            else player.play();
        }

        @Override
        public void pause() {
            if (getPlayer() != null) getPlayer().pause();
        }

        /** Ends playback and the service; every attached screen hears onServiceStopped. */
        @Override
        public void stop() {
            // A copy is taken first because controller.release() clears the listener list, and
            // without it no screen would hear onServiceStopped.
            ArrayList<PlaybackController.PlaybackListener> listeners = new ArrayList<>(controller.getListeners());
            controller.release();
            // Once the controller is released, getPlayer() is null, so the session shows
            // STATE_NONE.
            updateSession();
            for (PlaybackController.PlaybackListener listener : listeners) listener.onServiceStopped();
            stopSelf();
        }

        @Override
        public void skipToNext() {
            int next = getQueue() == null ? -1 : getQueue().next();
            // A negative index from next() means there is no next track, and nothing happens.
            if (next >= 0) getPlayer().seekTo(next, 0);
        }

        /** The previous track, or the current one from its start when there is none. */
        @Override
        public void skipToPrevious() {
            if (getQueue() == null) return;
            int previous = getQueue().previous();
            getPlayer().seekTo(previous >= 0 ? previous : getQueue().getIndex(), 0);
        }

        @Override
        public void toggleRepeatMode() {
            if (getQueue() == null) return;
            // Cycles through three modes: 0 goes to 1, 1 to 2, and 2 back to 0.
            getQueue().setRepeatMode((getQueue().getRepeatMode() + 1) % 3);
            controller.applyModes();
        }

        @Override
        public void toggleShuffle() {
            if (getQueue() == null) return;
            getQueue().setShuffled(!getQueue().isShuffled());
            controller.applyModes();
        }

        @Override
        public void seekTo(long positionMillis) {
            if (getPlayer() != null) getPlayer().seekTo(positionMillis);
            // The session is updated right away so its position follows the seek, even when no
            // player exists.
            updateSession();
        }
    }
}
