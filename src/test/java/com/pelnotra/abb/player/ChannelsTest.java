/*
 * Checks how the app moves between channels and lists. The toolbar action and the drawer entries
 * switch screens, and a list opens its tracks under its own title. An empty channel array makes
 * Lists the first screen, and a channel that fails to load hides the loader and shows the HTTP
 * error.
 */
package com.pelnotra.abb.player;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonArray;
import com.pelnotra.abb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ChannelsTest extends OnlineTest {
    @Test
    public void homeOpensTheFirstChannelAgain() throws Exception {
        open();
        main.toolbar.getMenu().performIdentifierAction(R.id.action_lists, 0);
        assertEquals("Lists", main.getTitle().toString());
        // Drawer entry 0 is Home, which reopens the first configured channel.
        openMenu(0);
        assertEquals("Acoustic Corner", main.getTitle().toString());
        assertEquals("3:34 | Sunrise Over the Hills | Acoustic Corner", loaded().get(2));
    }

    @Test
    public void aListOpensItsItemsAsAChannel() throws Exception {
        open();
        openMenu(1);
        assertEquals(Arrays.asList("Chill Evening", "Road Trip"), loaded());
        // A list's items can come from several channels, as the mixed channel names in its rows
        // show.
        tap(list(), 1);
        assertEquals("Road Trip", main.getTitle().toString());
        assertEquals(Arrays.asList("", "", "4:23 | Neon Highway | Night Drive Radio", "2:56 | Summer Drive | Night Drive Radio",
                "4:04 | Electric Dreams | Night Drive Radio", "3:18 | Summer Rain | Acoustic Corner"), loaded());
    }

    @Test
    public void withNoChannelsTheFirstScreenIsLists() throws Exception {
        server.config.getAsJsonObject("content").add("channels", new JsonArray());
        open();
        assertEquals("Lists", main.getTitle().toString());
        assertEquals(Arrays.asList("Chill Evening", "Road Trip"), loaded());
    }

    @Test
    public void aChannelThatFailsToLoadHidesTheLoaderAndTellsWhy() throws Exception {
        // Changing the first channel's id makes its list request fail with 404, as the expected
        // toast text below shows.
        server.config.getAsJsonObject("content").getAsJsonArray("channels").get(0).getAsJsonObject().addProperty("id", "UCgone");
        open();
        // The rows are ignored; the call is only there to wait for the loader to go.
        loaded();
        assertEquals(View.GONE, main.fragmentContainer.findViewById(R.id.loaderLayout).getVisibility());
        assertEquals("HTTP 404 Not Found for " + server.baseUrl() + "list?q=UCgone", ShadowToast.getTextOfLatestToast());
    }
}
