package com.pelnotra.abb.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;

import com.pelnotra.abb.AppRunner;
import com.pelnotra.abb.AppState;
import com.pelnotra.standin.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class DeviceMusicTest extends OnlineTest {
    /**
     * Offline, the app opens on the downloads; the tracks are put in the media store after the
     * start. Each list leads with the (empty) ad row.
     */
    @Before
    public void start() {
        main = AppRunner.start("http://localhost:1/", MainActivity.class);
        String dir = AppState.getInstance().musicDir;
        MediaStoreStandIn.addTrack("Old Download", "Band A", dir + "/old.mp3", 100);
        MediaStoreStandIn.addTrack("New Download", "Band B", dir + "/new.mp3", 200);
        // This track lies outside the music directory, so it appears under All music but not under
        // Music.
        MediaStoreStandIn.addTrack("Another Song", "Band C", "/sdcard/Ringtones/another.mp3", 300);
    }

    private Cursor stored() {
        // Rows come back sorted by title, which lets the tests find a track by its position.
        return main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"title"}, null, null, "title");
    }

    @Test
    public void musicListsTheDownloadsNewestFirstAndAllMusicListsEveryTrack() {
        openMenu(1);
        assertEquals("Music", main.getTitle().toString());
        // New Download, added with 200, is listed before Old Download, added with 100.
        assertEquals(Arrays.asList("", "New Download | Band B", "Old Download | Band A"), AppRunner.rows(list()));
        openMenu(2);
        assertEquals("All music", main.getTitle().toString());
        assertEquals(Arrays.asList("", "Another Song | Band C", "New Download | Band B", "Old Download | Band A"), AppRunner.rows(list()));
    }

    @Test
    public void withoutThePermissionNothingOpensAndARefusalIsTold() {
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.setTitle("Before");
        openMenu(2);
        assertEquals("Before", main.getTitle().toString());
        // Request code 1 is the code the test later passes back to onRequestPermissionsResult.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The app needs the storage permission for this", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameChangesTheTitleInTheStoreAndTheRow() {
        openMenu(1);
        // Row 1 is New Download, just after the ad row, and menu item 0 opens the rename dialog.
        pick(list(), 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Renamed Song");
        AppRunner.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Renamed Song | Band B", AppRunner.rows(list()).get(1));
        Cursor cursor = stored();
        // Sorted by title, the store now holds Another Song, Old Download and Renamed Song, so the
        // renamed track sits at position 2.
        assertTrue(cursor.moveToPosition(2));
        assertEquals("Renamed Song", cursor.getString(0));
    }

    @Test
    public void deleteRemovesTheRowAfterTheStoreDelete() throws Exception {
        File file = new File(AppState.getInstance().musicDir, "old.mp3");
        file.getParentFile().mkdirs();
        // The file must exist first, so the assertion at the end proves the delete removed it from
        // disk as well as from the store.
        assertTrue(file.createNewFile());
        openMenu(1);
        // Row 2 is Old Download, and menu item 1 asks for the delete confirmation.
        pick(list(), 2, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this track?", shadowOf(dialog).getMessage().toString());
        AppRunner.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("", "New Download | Band B"), AppRunner.rows(list()));
        // Three stored tracks minus the deleted one leaves two.
        assertEquals(2, stored().getCount());
        assertFalse(file.exists());
    }
}
