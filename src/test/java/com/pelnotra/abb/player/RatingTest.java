/*
 * Robolectric tests of the rating prompts, the Contact and privacy menu rows, start popups, back
 * handling and opened notifications. Most tests open the app, pick a menu row by index with
 * openMenu, then read the newest AlertDialog's message or title and press its buttons. The rating
 * state is kept in MainActivity's preferences under "rating" and "downloads". The tests preset
 * these through stored() and call startDialogs again, so one test can trace several starts in a
 * row.
 */
package com.pelnotra.abb.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonParser;
import com.onesignal.m0;
import com.pelnotra.abb.AppRunner;
import com.pelnotra.abb.EntryActivity;
import com.pelnotra.abb.PrivacyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class RatingTest extends OnlineTest {
    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void press(AlertDialog dialog, int button) {
        AppRunner.click(dialog.getButton(button));
    }

    /** The titles of the dialogs shown at start. */
    private List<String> startDialogs() {
        // Clearing the shown dialogs first means only this start's dialogs are listed; each is
        // cast to AlertDialog, so any other kind of dialog would fail here.
        ShadowDialog.reset();
        open();
        return ShadowDialog.getShownDialogs().stream().map(dialog -> String.valueOf(shadowOf((AlertDialog) dialog).getTitle())).collect(Collectors.toList());
    }

    private static SharedPreferences stored() {
        // Activity.getPreferences names its file after the activity's class name relative to the
        // app package, so this is the same file MainActivity uses for its own preferences.
        return RuntimeEnvironment.getApplication().getSharedPreferences("player.MainActivity", Context.MODE_PRIVATE);
    }

    private AlertDialog rate(int stars) {
        AlertDialog before = latest();
        openMenu(4);
        // Row 4 is "Rate us"; the new dialog is awaited by identity so that one left from an
        // earlier call is not taken.
        AlertDialog dialog = AppRunner.waitFor(() -> latest() != before ? latest() : null);
        assertEquals("Do you like the app?", message(dialog));
        ((RatingBar) shadowOf(dialog).getView()).setRating(stars);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(stars, stored().getInt("rating", -1));
        return latest();
    }

    @Test
    public void fiveStarsLeadToTheStoreAndTwoToTheContactDialog() {
        open();
        // Five stars lead to a store prompt that opens the market page for the app package; two
        // stars lead to a question whose positive button opens the Contact dialog.
        AlertDialog thanks = rate(5);
        assertEquals("Great! Rate us in the store?", message(thanks));
        press(thanks, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.pelnotra.abb", shadowOf(main).getNextStartedActivity().getDataString());
        AlertDialog sorry = rate(2);
        assertEquals("What should we improve?", message(sorry));
        press(sorry, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Contact", String.valueOf(shadowOf(latest()).getTitle()));
    }

    @Test
    public void withRatingOffTheStorePageOpens() {
        // With "enabled" false in the rating settings, the same menu row starts the market intent
        // directly, which is awaited because it comes later.
        server.ratingSettings.addProperty("enabled", false);
        open();
        openMenu(4);
        Intent store = AppRunner.waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals("market://details?id=com.pelnotra.abb", store.getDataString());
    }

    @Test
    public void theContactDialogSendsTheMessage() {
        open();
        openMenu(5);
        // Index 5 is Contact; its view is the EditText, and the text sent appears in the server's
        // messages list.
        AlertDialog contact = latest();
        ((EditText) shadowOf(contact).getView()).setText("Please add more piano");
        press(contact, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Your message was sent", AppRunner.waitFor(ShadowToast::getTextOfLatestToast));
        assertEquals(Arrays.asList("Please add more piano"), server.messages);
    }

    @Test
    public void startPopupsFollowTheirRepeatAndCondition() {
        server.config.getAsJsonObject("content").add("popups", JsonParser.parseString("[{id: 7, repeat: 'single', title: 'Once', condition: {op: 'all'}},"
                + "{id: 8, repeat: 'all', title: 'Low', condition: {op: 'le', value: 100}}, {id: 9, repeat: 'all', title: 'High', condition: {op: 'ge', value: 101}}]"));
        server.config.getAsJsonObject("content").addProperty("ratingCount", 102);
        // Traced with ratingCount 102: popup 8 needs at most 100 and stays hidden, popup 9 needs
        // at least 101 and shows, and popup 7 has the "all" condition; on the second start 7 is
        // gone, since its repeat is "single", while 9 shows again.
        assertEquals(Arrays.asList("Radio", "Rate us", "Once", "High"), startDialogs());
        assertEquals(Arrays.asList("Radio", "Rate us", "High"), startDialogs());
    }

    @Test
    public void theDelayedPromptFollowsTheStoredDownloadsAndRating() {
        // Traced through the starts below: no rating with 6 downloads prompts "Do you like the
        // app?" but 5 does not; rating 3 with 6 prompts "Do you like it now?"; rating 4 with 100
        // does not prompt; a positive press on an untouched bar stores 0, after which 20 downloads
        // don't prompt but 21 do, and the negative button keeps rating 0 and resets downloads to
        // 0.
        stored().edit().putInt("downloads", 6).commit();
        assertTrue(startDialogs().contains("Rate the app"));
        assertEquals("Do you like the app?", message(latest()));
        stored().edit().putInt("downloads", 5).commit();
        assertFalse(startDialogs().contains("Rate the app"));
        stored().edit().putInt("rating", 3).putInt("downloads", 6).commit();
        // Each poll calls startDialogs, so the app is reopened until one start shows the prompt,
        // and then the newest dialog is taken.
        assertEquals("Do you like it now?", message(AppRunner.waitFor(() -> startDialogs().contains("Rate the app") ? latest() : null)));
        stored().edit().putInt("rating", 4).putInt("downloads", 100).commit();
        assertFalse(startDialogs().contains("Rate the app"));
        stored().edit().putInt("rating", -1).putInt("downloads", 6).commit();
        assertTrue(startDialogs().contains("Rate the app"));
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, stored().getInt("rating", -1));
        stored().edit().putInt("downloads", 20).commit();
        assertFalse(startDialogs().contains("Rate the app"));
        stored().edit().putInt("downloads", 21).commit();
        press(AppRunner.waitFor(() -> startDialogs().contains("Rate the app") ? latest() : null), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, stored().getInt("rating", -1));
        assertEquals(0, stored().getInt("downloads", -1));
    }

    @Test
    public void privacyOpensThePolicyPage() {
        open();
        openMenu(6);
        // The started intent is fed to a new PrivacyActivity, whose first content child is a
        // WebView loaded with the server's privacy URL.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.baseUrl() + "privacy", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backClosesADrawerThenAsksToExit() {
        open();
        main.drawerLayout.k(main.leftDrawer);
        // The first back press is checked only against the drawer; the exit question comes from
        // the second press, and its positive button finishes the activity.
        main.onBackPressed();
        assertFalse(main.drawerLayout.h(main.leftDrawer));
        main.onBackPressed();
        AlertDialog exit = latest();
        assertEquals("Do you want to close the app?", message(exit));
        press(exit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anOpenedNotificationStartsTheAppWithItsData() {
        open();
        // The notification's URL comes back as the data of an intent for EntryActivity, not
        // MainActivity.
        m0.openNotification("https://localhost/news/1");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://localhost/news/1", started.getDataString());
    }
}
