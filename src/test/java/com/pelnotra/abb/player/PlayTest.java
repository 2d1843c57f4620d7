package com.pelnotra.abb.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.gson.JsonParser;
import com.onesignal.m0;
import com.pelnotra.abb.AppRunner;
import com.pelnotra.abb.AppState;
import com.pelnotra.abb.EntryActivity;
import com.pelnotra.abb.PageRunningWebView;
import com.pelnotra.abb.R;
import com.pelnotra.standin.MediaStoreStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class PlayTest extends OnlineTest {
    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private int icon(int id) {
        // Robolectric records the resource id a drawable was created from, so icons are compared
        // by id rather than by image.
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the result row and waits for the player to show it playing (its button back, not loading). */
    private void play(int row, String title) {
        tap(list(), row);
        AppRunner.waitFor(() -> visibility(R.id.layout_player_container) == View.VISIBLE ? true : null);
        // The player can be visible while it is still loading, so the wait also needs the title
        // and the pause icon on a visible button.
        AppRunner.waitFor(() -> text(R.id.song_name).equals(title) && icon(R.id.control_play_pause) == R.drawable.ic_pause_white
                && visibility(R.id.control_play_pause) == View.VISIBLE ? true : null);
    }

    private void audioExtractors(String json) {
        server.config.getAsJsonObject("extractors").add("audioExtractors", JsonParser.parseString(json));
    }

    @Test
    public void aResultPlaysAndEveryControlWorks() {
        open();
        loaded();
        play(2, "Sunrise Over the Hills");
        assertEquals("Acoustic Corner", text(R.id.artist_name));
        assertEquals(View.INVISIBLE, visibility(R.id.status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The pattern accepts either 0:04 or 0:05 after five seconds of looper time, allowing for
        // when playback began within the wait.
        assertTrue(text(R.id.current_time), text(R.id.current_time).matches("0:0[45]"));
        assertEquals("3:34", text(R.id.end_time));

        AppRunner.click(main.findViewById(R.id.control_forward));
        AppRunner.waitFor(() -> text(R.id.song_name).equals("Morning Coffee Blues") ? true : null);
        // Backward returns to the first track, and play waits until it is playing again.
        AppRunner.click(main.findViewById(R.id.control_backward));
        play(2, "Sunrise Over the Hills");

        // Pausing shows the play icon; the second play/pause button then resumes playback and
        // shows pause again.
        AppRunner.click(main.findViewById(R.id.control_play_pause));
        assertEquals(R.drawable.ic_play_arrow_white, icon(R.id.control_play_pause));
        AppRunner.click(main.findViewById(R.id.control_play_pause2));
        assertEquals(R.drawable.ic_pause_white, icon(R.id.control_play_pause2));

        // Each click moves repeat on from off to one to all.
        assertEquals(R.drawable.exo_controls_repeat_off, icon(R.id.control_repeat));
        AppRunner.click(main.findViewById(R.id.control_repeat));
        assertEquals(R.drawable.exo_controls_repeat_one, icon(R.id.control_repeat));
        AppRunner.click(main.findViewById(R.id.control_repeat));
        assertEquals(R.drawable.exo_controls_repeat_all, icon(R.id.control_repeat));
        // Shuffle is shown through image alpha: 77 while off and the full 255 once on.
        assertEquals(77, ((ImageButton) main.findViewById(R.id.control_shuffle)).getImageAlpha());
        AppRunner.click(main.findViewById(R.id.control_shuffle));
        assertEquals(255, ((ImageButton) main.findViewById(R.id.control_shuffle)).getImageAlpha());

        SeekBar seekBar = main.findViewById(R.id.seek_bar);
        main.onStartTrackingTouch(seekBar);
        // 125000 ms is 125 seconds, which is shown as 2:05 while dragging.
        seekBar.setProgress(125_000);
        main.onProgressChanged(seekBar, 125_000, true);
        assertEquals("2:05", text(R.id.seek_display));
        main.onStopTrackingTouch(seekBar);
        assertEquals(View.GONE, visibility(R.id.seek_display));
        // Letting go seeks the player, so a second later the time reads 2:0 followed by a digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(R.id.current_time), text(R.id.current_time).startsWith("2:0"));

        // The small part switches to the second control row, and down switches back to the first.
        AppRunner.click(main.findViewById(R.id.small_part));
        assertEquals(View.GONE, visibility(R.id.playback_controls));
        assertEquals(View.VISIBLE, visibility(R.id.controls2));
        AppRunner.click(main.findViewById(R.id.down));
        assertEquals(View.VISIBLE, visibility(R.id.playback_controls));

        AppRunner.click(main.findViewById(R.id.control_close));
        assertEquals(View.GONE, visibility(R.id.layout_player_container));
    }

    @Test
    public void closingASecondMainScreenLeavesTheFirstFollowingThePlayer() {
        open();
        loaded();
        play(2, "Sunrise Over the Hills");
        m0.openNotification("https://localhost/news/1");
        // The intent main was asked to start becomes an EntryActivity, and the intent that
        // activity starts next becomes a second MainActivity.
        Activity entry = Robolectric.buildActivity(EntryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, AppRunner.waitFor(() -> shadowOf(entry).getNextStartedActivity())).setup();
        // The second screen is destroyed only after it has its playerService, so closing it
        // exercises a screen bound to the player.
        AppRunner.waitFor(() -> second.get().playerService);
        second.pause().stop().destroy();
        // The first screen must still control the player after the second one is gone; forward and
        // the advancing time prove it.
        AppRunner.click(main.findViewById(R.id.control_forward));
        play(3, "Morning Coffee Blues");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text(R.id.current_time), text(R.id.current_time).matches("0:0[45]"));
    }

    @Test
    public void theRecordServiceIsPolledUntilTheStreamIsReady() {
        audioExtractors("[{name: 'record'}]");
        open();
        loaded();
        play(3, "Morning Coffee Blues");
        // The port in the stream address varies, so the address is matched by pattern.
        assertTrue(main.playerService.getCurrentTrack().getUri(), main.playerService.getCurrentTrack().getUri().matches("https://localhost:\\d+/media/track02.mp3"));
    }

    @Test
    public void aTrackWithNoStreamShowsTheLoadError() {
        audioExtractors("[]");
        open();
        loaded();
        tap(list(), 2);
        // With no extractors the track cannot load, and the status line reports it.
        AppRunner.waitFor(() -> text(R.id.status).equals("The track could not be loaded") ? true : null);
        assertEquals(View.VISIBLE, visibility(R.id.status));
    }

    @Test
    @Config(shadows = PageRunningWebView.class)
    public void theWebPageExtractorTakesTheUrlItsPageReports() {
        audioExtractors("[{name: 'page', urlFormat: '" + server.baseUrl() + "convert?v=%s'}]");
        open();
        loaded();
        play(4, "River Song");
        // The extractor's page reports the stream address through the app's script interface,
        // which PageRunningWebView calls.
        assertEquals(server.baseUrl() + "media/track03.mp3", main.playerService.getCurrentTrack().getUri());
    }

    @Test
    public void aTrackOnTheDevicePlaysFromItsFile() throws Exception {
        main = AppRunner.start("http://localhost:1/", MainActivity.class);
        File file = new File(AppState.getInstance().musicDir, "song.mp3");
        file.getParentFile().mkdirs();
        // As the test expects, 31250 bytes make one second of audio, so three times that reads as
        // 0:03.
        Files.write(file.toPath(), new byte[31250 * 3]);
        MediaStoreStandIn.addTrack("Saved Song", "Band A", file.getPath(), 100);
        openMenu(1);
        play(1, "Saved Song");
        assertEquals("0:03", text(R.id.end_time));
    }
}
