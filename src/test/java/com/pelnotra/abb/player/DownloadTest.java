/*
 * Checks downloads end to end, along with the download bar. A row menu item starts a download in
 * MP3 or MP4, and its row in the download list ends as Downloaded or as an error. Finished files
 * land in the music directory with a notice and a counter in the preferences. A missing permission
 * holds the request until it is granted, and the notices for several finished downloads are shown
 * one after another.
 */
package com.pelnotra.abb.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonParser;
import com.pelnotra.abb.AppRunner;
import com.pelnotra.abb.AppState;
import com.pelnotra.abb.PageRunningWebView;
import com.pelnotra.abb.R;
import com.pelnotra.abb.download.DownloadItem;
import com.pelnotra.abb.model.MediaResult;
import com.pelnotra.abb.model.StreamType;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

public class DownloadTest extends OnlineTest {
    private List<String> downloads() {
        return AppRunner.rows(main.findViewById(R.id.download_list));
    }

    /** Downloads the row's track in the menu's format and waits for its row to end. */
    private String download(int row, int format) {
        pick(list(), row, format);
        // Waits on the top row of the download list and returns its text once it reports either
        // outcome; null keeps the wait going.
        return AppRunner.waitFor(() -> downloads().isEmpty() || !downloads().get(0).matches(".*(Downloaded|error).*") ? null : downloads().get(0));
    }

    @Test
    public void anMp3EndsAsAFileAndARowUnderMusic() {
        open();
        loaded();
        assertEquals("MP3 - Sunrise Over the Hills | Downloaded", download(2, 0));
        File file = new File(AppState.getInstance().musicDir, "Sunrise Over the Hills.mp3");
        // 214 seconds is the track's 3:34 length, multiplied by the per-second size that the test
        // expects.
        assertEquals(214 * 31250, file.length());
        assertEquals("MP3 downloaded: Sunrise Over the Hills", text(R.id.txtNotification));
        assertEquals(1, main.getPreferences(Context.MODE_PRIVATE).getInt("downloads", 0));
        openMenu(2);
        assertTrue(loaded().contains("Sunrise Over the Hills | Acoustic Corner"));
    }

    @Test
    public void anMp4EndsAsAVideoFile() {
        open();
        loaded();
        assertEquals("MP4 - Morning Coffee Blues | Downloaded", download(3, 1));
        assertEquals(187 * 32000, new File(AppState.getInstance().musicDir, "Morning Coffee Blues.mp4").length());
    }

    @Test
    public void aDownloadWaitsForThePermissionAndAFailedOneEndsWithAnError() {
        // With no audio extractors, the download has nothing to fetch its stream from and ends
        // with an error.
        server.config.getAsJsonObject("extractors").add("audioExtractors", new com.google.gson.JsonArray());
        open();
        loaded();
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int before = downloads().size();
        pick(list(), 4, 0);
        // While the permission is denied no row is added; the request waits in pendingDownload
        // instead.
        assertEquals(before, downloads().size());
        assertEquals("River Song", AppState.getInstance().pendingDownload.media.getTitle());
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant takes the pending download and clears the field; the download then runs and
        // fails.
        assertEquals(null, AppState.getInstance().pendingDownload);
        assertEquals("MP3 - River Song | An error occurred", AppRunner.waitFor(() -> downloads().isEmpty() || !downloads().get(0).contains("error") ? null : downloads().get(0)));
    }

    @Test
    @Config(shadows = PageRunningWebView.class)
    public void aDownloadWhoseWebPagesFailEndsWithAnError() {
        // The first extractor's page is asked for with a prefixed id, and the second points at a
        // port with no service; the test expects neither to yield a stream.
        server.config.getAsJsonObject("extractors").add("audioExtractors", JsonParser.parseString("[{name: 'page', urlFormat: '"
                + server.baseUrl() + "convert?v=missing%s'}, {name: 'page', urlFormat: 'http://localhost:1/convert?v=%s'}]"));
        open();
        loaded();
        assertEquals("MP3 - River Song | An error occurred", download(4, 0));
    }

    private static DownloadItem item(String title, StreamType type, int progress) {
        // Builds a download item directly with a set status and progress, so the bar can be driven
        // without a real download.
        DownloadItem item = new DownloadItem(new MediaResult(type, title, title));
        item.status = 5;
        item.progress = progress;
        return item;
    }

    @Test
    public void theBarShowsOneTitleOrACountWithTheAverageAndNoticesComeOneAtATime() {
        main = AppRunner.start("http://localhost:1/", MainActivity.class);
        DownloadItem one = item("One", StreamType.AUDIO_STREAM, 40), two = item("Two", StreamType.VIDEO_STREAM, 71);
        main.onDownloadAdded(one);
        assertEquals("Downloading MP3: One %40", text(R.id.txt_download_text) + " " + text(R.id.txt_download_progress));
        main.onDownloadAdded(two);
        // Two downloads show a count and the integer average: (40 + 71) / 2 is 55.
        assertEquals("2 downloads %55", text(R.id.txt_download_text) + " " + text(R.id.txt_download_progress));
        one.status = 7;
        main.onDownloadCompleted(one);
        two.progress = 0;
        main.onDownloadProgress(two);
        // With one download left, the bar shows its single title again, and a progress of 0 shows
        // no percentage.
        assertEquals("Downloading MP4: Two ", text(R.id.txt_download_text) + " " + text(R.id.txt_download_progress));
        two.status = 7;
        main.onDownloadCompleted(two);
        assertEquals(View.GONE, main.findViewById(R.id.layout_download).getVisibility());
        assertEquals("MP3 downloaded: One", text(R.id.txtNotification));
        // After 3000 ms the first notice is hidden, and 600 ms later the second appears, so
        // notices queue rather than replace each other.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, main.findViewById(R.id.layoutNotification).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutNotification).getVisibility());
        assertEquals("MP4 downloaded: Two", text(R.id.txtNotification));
        assertEquals(2, main.getPreferences(Context.MODE_PRIVATE).getInt("downloads", 0));
    }
}
