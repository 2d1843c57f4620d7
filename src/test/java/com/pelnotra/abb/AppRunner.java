/*
 * Test helpers built on Robolectric. start resets the shared AppState, prepares the environment
 * and brings up the first real screen. rows, texts and click read and drive views. waitFor idles
 * the main Looper until a condition holds. Controllers made by start stay in a static list until
 * closeAll destroys them.
 */
package com.pelnotra.abb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelnotra.abb.player.BackgroundPlayer;
import com.pelnotra.standin.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a start, shared by the tests and the launcher: registers the media store's
 * stand-in, runs the player service for the activities to bind, points the service URL setting at the given base URL, starts EntryActivity like the launcher icon, waits for the
 * activity it opens and starts that one.
 */
public class AppRunner {
    /**
     * Static and shared across tests; only closeAll empties it.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static <T extends Activity> T start(String serviceUrl, Class<T> expected) {
        AppState state = AppState.getInstance();
        // Cleared first, so state from an earlier start does not carry into this one.
        state.serverConfig = null;
        state.offlineMode = false;
        state.pendingDownload = null;
        state.userProfile = null;
        MediaStoreStandIn.register();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so PermissionUtil.checkPermission finds nothing missing and requests
        // nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit rather than apply, so the value is written before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("service_url", serviceUrl).commit();
        BackgroundPlayer player = Robolectric.buildService(BackgroundPlayer.class).create().get();
        // Robolectric hands this binder to every bindService for BackgroundPlayer, so all screens
        // bind to this one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundPlayer.class), player.onBind(null));
        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
        screens.add(entry);
        // EntryActivity may start its next screen only after background work finishes, hence the
        // wait.
        Intent next = waitFor(() -> shadowOf(entry.get()).getNextStartedActivity());
        // Built as the expected class from the started intent, so the intent's extras arrive as in
        // a real start.
        ActivityController<T> screen = Robolectric.buildActivity(expected, next).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Destroys the screens that start opened, as leaving the app does. */
    public static void closeAll() {
        // Each close runs the lifecycle down to destruction, in the order start created them.
        for (ActivityController<?> screen : screens)
            screen.close();
        screens.clear();
    }

    /**
     * The texts of a list's rows as the person sees them, each row's texts joined by " | ".
     */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Passing no convertView builds each row fresh from the adapter's current data.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    public static String texts(View view) {
        // Buttons and other TextView subclasses count as text, with no further descent.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        List<String> texts = new ArrayList<>();
        // Only visible groups are walked, so hidden or gone sections add no text.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Empty texts are skipped, so a row with a blank label reads "Song | Artist", not
                // "Song |  | Artist".
                if (!text.isEmpty()) texts.add(text);
            }
        return String.join(" | ", texts);
    }

    /**
     * Clicks the view as a person does and lets the main Looper run what the click posted (a
     * dialog's buttons post their action).
     */
    public static void click(View view) {
        view.performClick();
        // Runs everything already posted to the main Looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main Looper until the condition answers non-null, giving background work up to
     * ten seconds.
     */
    public static <T> T waitFor(Condition<T> condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles before each check, so results posted by finished background work are applied
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null) return value;
            // Checked after the condition, so a success right at the deadline still counts.
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    public interface Condition<T> {
        T get();
    }
}
