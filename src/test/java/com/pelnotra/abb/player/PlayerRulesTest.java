/*
 * Unit tests of the player's rules without the screen. They cover when a media source may be
 * reused for a track and how the playlist treats out-of-range indices and repeated placeholders.
 * They also cover which entry the language selector picks, and how the play queue moves under
 * repeat and shuffle. Each test builds its objects directly, and only the playlist needs a
 * main-looper Handler.
 */
package com.pelnotra.abb.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.pelnotra.abb.model.MediaResult;
import com.pelnotra.abb.model.StreamType;
import com.pelnotra.abb.player.model.PlaybackProgress;
import com.pelnotra.abb.player.playback.LanguageTrackSelector;
import com.pelnotra.abb.player.queue.PlayQueue;
import com.pelnotra.abb.player.source.EmptySource;
import com.pelnotra.abb.player.source.ExpiringSource;
import com.pelnotra.abb.player.source.FailedMediaSource;
import com.pelnotra.abb.player.source.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import e.b.b.a.d0;
import e.b.b.a.i1.n0;
import e.b.b.a.i1.o0;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private static MediaResult media(String title) {
        return new MediaResult(StreamType.AUDIO_STREAM, title, title);
    }

    private static PlaybackProgress track(String title) {
        return new PlaybackProgress(media(title));
    }

    @Test
    public void aSourceServesOtherTracksButItsOwnOnlyOnceExpiredAndAFailedOneNever() throws Exception {
        PlaybackProgress mine = track("a"), other = track("b");
        // Expiry one minute ahead against one millisecond in the past, so the two sources differ
        // only in whether they have expired.
        ExpiringSource fresh = new ExpiringSource(new EmptySource(), mine, System.currentTimeMillis() + 60_000);
        ExpiringSource expired = new ExpiringSource(new EmptySource(), mine, System.currentTimeMillis() - 1);
        // Another track is always reusable. For its own track, a fresh source refuses, and an
        // expired one accepts only when the flag is true.
        assertTrue(fresh.canReuse(other, false));
        assertFalse(fresh.canReuse(mine, true));
        assertFalse(expired.canReuse(mine, false));
        assertTrue(expired.canReuse(mine, true));
        FailedMediaSource failed = new FailedMediaSource(mine, new FailedMediaSource.MessageLoadException("gone"));
        // A failed source never serves its own track again, even with the flag set, yet it still
        // serves others.
        assertFalse(failed.canReuse(mine, true));
        assertTrue(failed.canReuse(other, false));
        assertTrue(failed.isForTrack(mine) && !failed.isForTrack(other));
        // The stored exception surfaces as the cause of the IOException, so its message is read
        // one level down.
        assertEquals("gone", assertThrows(IOException.class, failed::a).getCause().getMessage());
    }

    @Test
    public void thePlaylistIgnoresIndicesOutOfRangeAndStacksNoPlaceholders() {
        Handler handler = new Handler(Looper.getMainLooper());
        Playlist playlist = new Playlist();
        ExpiringSource first = new ExpiringSource(new EmptySource(), track("a"), Long.MAX_VALUE);
        ExpiringSource second = new ExpiringSource(new EmptySource(), track("b"), Long.MAX_VALUE);
        playlist.add(first);
        playlist.add(second);
        // Indices below 0 or at the size give null instead of throwing.
        assertNull(playlist.getSource(-1));
        assertNull(playlist.getSource(2));
        // removeAt, move and insertAt with index 2 on a two-entry list change nothing, as the size
        // check below shows.
        playlist.removeAt(2);
        playlist.move(0, 2);
        playlist.insertAt(2, new EmptySource(), handler, () -> { });
        assertEquals(2, playlist.size());
        playlist.move(1, 0);
        assertSame(second, playlist.getSource(0));
        // A placeholder at index 0 is an EmptySource; a second one at the same index does not
        // stack, so two entries remain with first at index 1.
        playlist.insertEmptyAt(0, handler, () -> { });
        assertTrue(playlist.getSource(0) instanceof EmptySource);
        playlist.insertEmptyAt(0, handler, () -> { });
        assertEquals(2, playlist.size());
        assertSame(first, playlist.getSource(1));
        playlist.clear();
        assertEquals(0, playlist.size());
    }

    @Test
    public void theSelectorTakesASupportedTrackInTheDevicesLanguageThenTheBestRate() {
        LanguageTrackSelector selector = new LanguageTrackSelector(definition -> () -> definition.group.a(definition.tracks[0]));
        d0 german = new d0("audio/mpeg", 320_000, "de"), english = new d0("audio/mpeg", 128_000, "en");
        d0 unsupported = new d0("audio/flac", 900_000, "en"), richer = new d0("audio/mpeg", 256_000, "en");
        o0 groups = new o0(new n0(german, english), new n0(unsupported, richer));
        // german is passed over and richer wins over english; zeroing the second group's entries
        // leaves english, and all zeros give no selection.
        assertSame(richer, selector.selectTracks(groups, new int[][]{{4, 4}, {0, 4}}).getSelectedFormat());
        assertSame(english, selector.selectTracks(groups, new int[][]{{4, 4}, {0, 0}}).getSelectedFormat());
        assertNull(selector.selectTracks(groups, new int[][]{{0, 0}, {0, 0}}));
    }

    @Test
    public void theQueueWrapsOnlyUnderRepeatAndShufflesThroughEveryTrackOnce() {
        PlayQueue queue = new PlayQueue(Arrays.asList(media("a"), media("b"), media("c")), 2, 0);
        // next() and previous() only report an index, and setIndex moves it; from the last index,
        // next() gives -1 without repeat and previous() gives 1.
        assertEquals(-1, queue.next());
        assertEquals(1, queue.previous());
        queue.setRepeatMode(2);
        // Under setRepeatMode(2) the ends wrap: next from index 2 gives 0, and previous from 0
        // gives 2.
        assertEquals(0, queue.next());
        queue.setIndex(0);
        assertEquals(2, queue.previous());
        queue.setShuffled(true);
        queue.setRepeatMode(0);
        HashSet<Integer> seen = new HashSet<>();
        queue.setIndex(queue.getShuffleOrder().getFirstIndex());
        // The walk follows the shuffle order from its first index until next() returns -1, and the
        // set catches any index visited twice.
        for (int index = queue.getIndex(); index >= 0; index = queue.next()) {
            assertTrue(seen.add(index));
            queue.setIndex(index);
        }
        assertEquals(3, seen.size());
        assertEquals(queue.getShuffleOrder().getLastIndex(), queue.getIndex());
    }
}
