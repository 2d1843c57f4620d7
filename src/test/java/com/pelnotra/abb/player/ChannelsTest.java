package com.pelnotra.abb.player;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.pelnotra.abb.AppRunner;
import com.pelnotra.abb.R;
import com.pelnotra.standin.ServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private ServiceStandIn server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = ServiceStandIn.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private ListView list() {
        return main.fragmentContainer.findViewById(R.id.recyclerView);
    }

    private List<String> loaded() {
        return AppRunner.waitFor(() -> main.fragmentContainer.findViewById(R.id.loaderLayout) == null
                || main.fragmentContainer.findViewById(R.id.loaderLayout).getVisibility() == View.GONE ? AppRunner.rows(list()) : null);
    }

    private void tap(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void homeOpensTheFirstChannelAgain() throws Exception {
        main = AppRunner.start(server.baseUrl(), MainActivity.class);
        AppRunner.waitFor(() -> main.searchView);
        main.toolbar.getMenu().performIdentifierAction(R.id.action_lists, 0);
        assertEquals("Lists", main.getTitle().toString());
        tap(main.findViewById(R.id.menu_list), 0);
        assertEquals("Acoustic Corner", main.getTitle().toString());
        assertEquals("3:34 | Sunrise Over the Hills | Acoustic Corner", loaded().get(2));
    }

    @Test
    public void aListOpensItsItemsAsAChannel() throws Exception {
        main = AppRunner.start(server.baseUrl(), MainActivity.class);
        tap(main.findViewById(R.id.menu_list), 1);
        assertEquals(Arrays.asList("Chill Evening", "Road Trip"), loaded());
        tap(list(), 0);
        assertEquals("Chill Evening", main.getTitle().toString());
        assertEquals(Arrays.asList("", "", "4:02 | River Song | Acoustic Corner", "5:20 | Ocean Waves | Night Drive Radio",
                "5:56 | Moonlight Piano | Quiet Piano", "3:25 | Rainy Window | Quiet Piano"), loaded());
    }

    @Test
    public void withNoChannelsTheFirstScreenIsLists() throws Exception {
        server.config.getAsJsonObject("content").add("channels", new JsonArray());
        main = AppRunner.start(server.baseUrl(), MainActivity.class);
        assertEquals("Lists", main.getTitle().toString());
        assertEquals(Arrays.asList("Chill Evening", "Road Trip"), loaded());
    }

    @Test
    public void aChannelThatFailsToLoadHidesTheLoaderAndTellsWhy() throws Exception {
        server.config.getAsJsonObject("content").getAsJsonArray("channels").get(0).getAsJsonObject().addProperty("id", "UCgone");
        main = AppRunner.start(server.baseUrl(), MainActivity.class);
        loaded();
        assertEquals(View.GONE, main.fragmentContainer.findViewById(R.id.loaderLayout).getVisibility());
        assertEquals("HTTP 404 Not Found for " + server.baseUrl() + "list?q=UCgone", ShadowToast.getTextOfLatestToast());
    }
}
