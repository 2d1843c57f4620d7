/*
 * Lets the media session drive playback and read the queue by position, one MediaDescriptionCompat
 * per index, without holding the player itself.
 */
package com.pelnotra.abb.player.session;

import android.support.v4.media.MediaDescriptionCompat;

/**
 * What the media session asks of the player: its controls and its queue.
 */
public interface MediaSessionCallback {
    void skipToQueueItem(int id);

    int getCurrentIndex();

    void onPause();

    void onSkipToNext();

    void onSkipToPrevious();

    void onStop();

    int getQueueSize();

    MediaDescriptionCompat getQueueItem(int index);
}
