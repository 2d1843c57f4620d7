package com.pelnotra.abb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.pelnotra.abb.player.MainActivity;
import com.pelnotra.abb.player.OnlineTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.stream.Collectors;

public class StartTest extends OnlineTest {
    @Test
    public void withNoServiceTheAppOpensOfflineOnTheDownloads() {
        // The address names a local port where no service answers, and that is what drives offline
        // mode here.
        main = AppRunner.start("http://localhost:1/", MainActivity.class);
        assertTrue(AppState.getInstance().offlineMode);
        assertEquals("Music", main.getTitle().toString());
        ListView menu = main.findViewById(R.id.menu_list);
        AppRunner.waitFor(() -> AppRunner.rows(menu).size() == 6 ? true : null);
        assertEquals(Arrays.asList("Home", "Music", "All music", "Contact", "Privacy policy", "Buy premium"), AppRunner.rows(menu));
        // In offline mode Home leads back to the same Music screen, so the title stays the same.
        AppRunner.click(menu.getAdapter().getView(0, null, menu));
        assertEquals("Music", main.getTitle().toString());
    }

    @Test
    public void theAppLoadsItsConfigAndOpensTheFirstChannel() {
        main = AppRunner.start(server.baseUrl(), MainActivity.class);
        assertEquals("Acoustic Corner", main.getTitle().toString());
        ListView list = main.findViewById(R.id.recyclerView);
        AppRunner.waitFor(() -> AppRunner.rows(list).size() > 1 ? true : null);
        // The channel list opens with two empty rows before the tracks, and each track is shown as
        // duration, title and channel.
        assertEquals(Arrays.asList("", "", "3:34 | Sunrise Over the Hills | Acoustic Corner", "3:07 | Morning Coffee Blues | Acoustic Corner",
                "4:02 | River Song | Acoustic Corner", "3:18 | Summer Rain | Acoustic Corner", "3:45 | Summer Nights | Acoustic Corner"),
                AppRunner.rows(list));
        ListView menu = main.findViewById(R.id.menu_list);
        AppRunner.waitFor(() -> AppRunner.rows(menu).size() == 8 ? true : null);
        // Online, the menu adds Lists and Rate us to the six offline entries.
        assertEquals(Arrays.asList("Home", "Lists", "Music", "All music", "Rate us", "Contact", "Privacy policy", "Buy premium"), AppRunner.rows(menu));
        // Dialog titles are compared in the order in which the dialogs were shown.
        assertEquals(Arrays.asList("Radio", "Welcome", "New", "Premium"), ShadowDialog.getShownDialogs().stream()
                .map(dialog -> shadowOf((AlertDialog) dialog).getTitle().toString()).collect(Collectors.toList()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_ad_container).getVisibility());
        // The container is visible at once but its content arrives later, so the test waits for a
        // child view.
        AppRunner.waitFor(() -> main.adContainer.getChildCount() > 0 ? true : null);
    }
}
