package com.pelnotra.abb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelnotra.abb.player.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withNoServiceTheAppOpensOfflineOnTheDownloads() {
        MainActivity main = AppRunner.start("http://localhost:1/", MainActivity.class);
        assertTrue(AppState.getInstance().offlineMode);
        assertEquals("Music", main.getTitle().toString());
        AppRunner.waitFor(() -> AppRunner.rows(main.findViewById(R.id.menu_list)).size() == 6 ? true : null);
        assertEquals(Arrays.asList("Home", "Music", "All music", "Contact", "Privacy policy", "Buy premium"),
                AppRunner.rows((ListView) main.findViewById(R.id.menu_list)));
    }
}
