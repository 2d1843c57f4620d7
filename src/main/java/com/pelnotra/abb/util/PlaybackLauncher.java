/*
 * Hands a queue to BackgroundPlayer, starts that service, calls SearchEventHub.notifyRefreshables
 * and, from MainActivity, may show an ad.
 */
package com.pelnotra.abb.util;

import android.app.Activity;
import android.content.Intent;

import com.pelnotra.abb.AppState;
import com.pelnotra.abb.events.SearchEventHub;
import com.pelnotra.abb.player.BackgroundPlayer;
import com.pelnotra.abb.player.MainActivity;
import com.pelnotra.abb.player.queue.PlayQueue;

/**
 * Starts playing a queue in the background player.
 */
public final class PlaybackLauncher {
    /**
     * shuffle plays the queue in its shuffled order. The player screens bind once refreshed. A
     * launch counts towards the interstitial, which needs the config (so not offline).
     */
    public static void play(Activity activity, PlayQueue queue, boolean shuffle) {
        // Shuffle is only ever switched on here. False keeps whatever the queue already has.
        if (shuffle) queue.setShuffled(true);
        // Stored statically before startService is called, so the queue is in place when the
        // service is asked to start.
        BackgroundPlayer.setQueue(queue);
        activity.startService(new Intent(activity, BackgroundPlayer.class));
        SearchEventHub.notifyRefreshables();
        // Only MainActivity can show the ad, and never in offline mode.
        if (activity instanceof MainActivity && !AppState.getInstance().offlineMode)
            ((MainActivity) activity).showAdIfDue();
    }
}
