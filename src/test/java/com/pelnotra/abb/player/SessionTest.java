/*
 * Robolectric test that drives the player through the framework MediaSession of the running
 * BackgroundPlayer, reached by reflection. After a row is tapped, the session callback's skip
 * commands are checked by the song name shown. SessionCallbackAdapter is then checked for index,
 * size and queue item. Seek, pause and stop are checked through the session's playback state and
 * the player view.
 */
package com.pelnotra.abb.player;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.support.v4.media.MediaDescriptionCompat;
import android.view.View;

import com.pelnotra.abb.AppRunner;
import com.pelnotra.abb.R;
import com.pelnotra.abb.player.playback.SessionCallbackAdapter;

import e.b.b.a.PlaylistPlayer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SessionTest extends OnlineTest {
    private void showing(String title) {
        AppRunner.waitFor(() -> text(R.id.song_name).equals(title) ? true : null);
    }

    /** The system's side of the media session: the service's session. */
    private MediaSession session() {
        // BackgroundPlayer's static field "running" holds the service, whose "session" field is
        // read.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(BackgroundPlayer.class, "running"), "session");
    }

    /** The position in seconds that the session's state reports after a seek by its callback. */
    private long seek(MediaSession.Callback callback, long position) {
        callback.onSeekTo(position);
        // The state's position is in milliseconds, so a seek to 150_000 reports 150.
        return ReflectionHelpers.<PlaybackState>getField(session(), "mPlaybackState").getPosition() / 1000;
    }

    @Test
    public void theMediaSessionDrivesThePlayerAndDescribesTheQueue() {
        open();
        loaded();
        tap(list(), 2);
        showing("Sunrise Over the Hills");
        // Two nested mCallback fields lead from the framework session to the callback object that
        // the test calls directly.
        MediaSession.Callback callback = ReflectionHelpers.getField(ReflectionHelpers.getField(session(), "mCallback"), "mCallback");
        callback.onSkipToNext();
        showing("Morning Coffee Blues");
        // Queue index 3 is Summer Rain; the previous item, River Song, is index 2, which
        // getCurrentIndex reports below.
        callback.onSkipToQueueItem(3);
        showing("Summer Rain");
        callback.onSkipToPrevious();
        showing("River Song");

        SessionCallbackAdapter adapter = new SessionCallbackAdapter(main.playerService);
        assertEquals(2, adapter.getCurrentIndex());
        assertEquals(5, adapter.getQueueSize());
        MediaDescriptionCompat description = adapter.getQueueItem(4);
        assertEquals("Summer Nights", description.getMediaDescription().getTitle().toString());
        assertEquals("Acoustic Corner", description.getMediaDescription().getSubtitle().toString());
        // Queue item 4 carries track number 5, one more than its index.
        assertEquals(5, description.getMediaDescription().getExtras().getLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER));

        // Seeking waits for STATE_PLAYING first; after onPause the seek still reports its new
        // position, 30 seconds.
        AppRunner.waitFor(() -> main.playerService.getPlayer().getState() == PlaylistPlayer.STATE_PLAYING ? true : null);
        assertEquals(150, seek(callback, 150_000));
        callback.onPause();
        AppRunner.waitFor(() -> main.playerService.getPlayer().getPlayWhenReady() ? null : true);
        assertEquals(30, seek(callback, 30_000));
        callback.onStop();
        AppRunner.waitFor(() -> main.findViewById(R.id.layout_player_container).getVisibility() == View.GONE ? true : null);
    }
}
