/*
 * Declares the player's control surface: transport commands, repeat and shuffle toggles, seeking,
 * and access to the playlist player, the current track and the queue.
 */
package com.pelnotra.abb.player;

import com.pelnotra.abb.player.model.PlaybackProgress;
import com.pelnotra.abb.player.queue.PlayQueue;

import e.b.b.a.PlaylistPlayer;

/**
 * The player as the activities and the media session drive it.
 */
public interface PlayerService {
    PlaylistPlayer getPlayer();

    PlaybackProgress getCurrentTrack();

    PlayQueue getQueue();

    void playTrack(PlaybackProgress track);

    void togglePlayPause();

    void pause();

    void stop();

    void skipToNext();

    void skipToPrevious();

    void toggleRepeatMode();

    void toggleShuffle();

    /**
     * Takes milliseconds, while PlaybackProgress keeps durations in seconds.
     */
    void seekTo(long positionMillis);
}
