/*
 * Forwards media session callbacks to the PlayerService and answers queue queries from its current
 * queue. Every queue-reading method first checks for a missing queue and then returns -1 or null,
 * or does nothing, so callers must read -1 as no queue rather than as an empty one. getQueueItem
 * turns one queued track into a session description with a metadata bundle.
 */
package com.pelnotra.abb.player.playback;

import android.media.MediaMetadata;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;

import com.pelnotra.abb.player.model.PlaybackProgress;
import com.pelnotra.abb.player.PlayerService;
import com.pelnotra.abb.player.session.MediaSessionCallback;

public class SessionCallbackAdapter implements MediaSessionCallback {
    private final PlayerService player;

    public SessionCallbackAdapter(PlayerService player){
        this.player = player;
    }

    @Override
    public void skipToQueueItem(int id) {
        if(player.getQueue() == null) return;

        player.playTrack(player.getQueue().getTrack(id));
    }

    @Override
    public int getCurrentIndex() {
        if(player.getQueue() == null) return -1;

        return player.getQueue().getIndex();
    }

    @Override
    public void onPause() {
        player.pause();
    }

    @Override
    public void onSkipToNext() {
        player.skipToNext();
    }

    @Override
    public void onSkipToPrevious() {
        player.skipToPrevious();
    }

    @Override
    public void onStop() {
        player.stop();
    }

    @Override
    public int getQueueSize() {
        if(player.getQueue() == null) return -1;

        return player.getQueue().size();
    }

    @Override
    public MediaDescriptionCompat getQueueItem(int index) {

        // Returns early on a missing queue or an index with no track, so the code below always has
        // a track to read.
        if(player.getQueue() == null || player.getQueue().getTrack(index) == null) return null;
        PlaybackProgress track = player.getQueue().getTrack(index);

        MediaDescriptionCompat.b builder = new MediaDescriptionCompat.b();
        builder.a(String.valueOf(index));

        builder.c(track.getTitle());

        builder.b(track.getArtist());

        Bundle metadata = new Bundle();
        metadata.putString(MediaMetadata.METADATA_KEY_TITLE, track.getTitle());
        metadata.putString(MediaMetadata.METADATA_KEY_ARTIST, track.getArtist());

        // Duration is scaled by 1000 before storing, so a track reporting 215 is stored as 215000,
        // and the 1000L literal forces the multiply into long arithmetic.
        metadata.putLong(MediaMetadata.METADATA_KEY_DURATION, track.getDuration() * 1000L);
        // Track numbers are one-based while queue indexes start at zero, so index 0 is reported as
        // track 1.
        metadata.putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, index + 1);
        metadata.putLong(MediaMetadata.METADATA_KEY_NUM_TRACKS, player.getQueue().getTrackCount());

        builder.a(metadata);

        Uri uri = Uri.parse(track.getUri());
        if (uri != null) {
            builder.a(uri);
        }

        return builder.a();
    }
}
