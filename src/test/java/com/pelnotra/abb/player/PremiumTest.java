/*
 * Robolectric tests of the premium and ad paths of MainActivity, run against the server and
 * activity that OnlineTest provides. Each test opens the app with open(), sometimes after changing
 * the server config or adding a purchase, then checks menu rows, toasts, started intents, views
 * and the activity's preferences. A purchase added before open() is found at start, and one added
 * after it reaches the running app; the two give different toasts and outcomes. The ad tests call
 * showAdIfDue directly so the launch counter can be traced call by call.
 */
package com.pelnotra.abb.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.c_2;
import com.pelnotra.abb.AppRunner;
import com.pelnotra.abb.R;
import com.pelnotra.billing.PurchaseManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class PremiumTest extends OnlineTest {
    private void menuIs(String... items) {
        // The lambda gives null until the menu has as many rows as expected, so the exact order
        // and text are compared only once the menu is complete.
        AppRunner.waitFor(() -> AppRunner.rows(main.findViewById(R.id.menu_list)).size() == items.length ? true : null);
        assertEquals(Arrays.asList(items), AppRunner.rows(main.findViewById(R.id.menu_list)));
    }

    private long adCount() {
        // Reads the launch counter from the activity's own preferences file; 0 comes back when
        // nothing has been stored yet.
        return main.getPreferences(Context.MODE_PRIVATE).getLong("showed_ad_count", 0);
    }

    private void ads(String json) {
        // Every test here calls this before open(), so the app sees the ads config on its first
        // load; the strings use single quotes and unquoted keys, which Gson's parseString accepts
        // since it parses leniently.
        server.config.add("ads", com.google.gson.JsonParser.parseString(json));
    }

    @Test
    public void unpaidTheMenuOffersPremiumWhosePurchaseFlowBuysNothing() {
        open();
        menuIs("Home", "Lists", "Music", "All music", "Rate us", "Contact", "Privacy policy", "Buy premium");
        assertTrue(PurchaseManager.getInstance().isEnabled());
        // Index 7 counts from 0 in the menu above, so this is the last row, "Buy premium".
        openMenu(7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Premium removes the ads.", String.valueOf(shadowOf(dialog).getMessage()));
        // After the positive button nothing follows: no toast, no started activity, the same menu
        // and isEnabled still true.
        AppRunner.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        menuIs("Home", "Lists", "Music", "All music", "Rate us", "Contact", "Privacy policy", "Buy premium");
        assertTrue(PurchaseManager.getInstance().isEnabled());
    }

    @Test
    public void aTestsOwnPurchaseThanksTheUserAndRestartsTheApp() {
        open();
        // Added after open(), the purchase reaches an app already running; the toast names the
        // monthly plan and isEnabled turns false.
        c_2.addTestPurchase("monthly_premium", "subs");
        assertEquals("Thank you: your monthly premium is active", AppRunner.waitFor(ShadowToast::getTextOfLatestToast));
        assertFalse(PurchaseManager.getInstance().isEnabled());
        // Advancing the main Looper's clock by one second lets work posted with up to that delay
        // run before the restart intent and the finishing state are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPurchaseMadeElsewhereTurnsAdsOffAndIsAcknowledgedOnResume() {
        // Added before open(), this purchase is found at start: the last row reads "Your premium"
        // and the image ad container is GONE, while the thanks toast is expected only after
        // onResume.
        c_2.addTestPurchase("one_time_premium", "inapp");
        open();
        menuIs("Home", "Lists", "Music", "All music", "Rate us", "Contact", "Privacy policy", "Your premium");
        assertFalse(PurchaseManager.getInstance().isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.img_ad_container).getVisibility());
        main.onResume();
        assertEquals("Thank you: your premium is active", AppRunner.waitFor(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void everyThirdLaunchOpensTheAdUrlAndTheCountRestarts() {
        // With showThreshold 2 the counter reads 1 after the tap, 2 after the first showAdIfDue
        // with no intent, then 0 with the ad URL opened by the next call, which finds the count
        // already at 2.
        ads("{showThreshold: 2, adType: 'url', adUrl: 'https://localhost/ad'}");
        open();
        loaded();
        tap(list(), 2);
        assertEquals(1, adCount());
        main.showAdIfDue();
        assertEquals(2, adCount());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.showAdIfDue();
        assertEquals(0, adCount());
        assertEquals("https://localhost/ad", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "tr")
    public void inTurkishLangOnlyAdsAndImagesShow() {
        // Under the tr qualifier, with both langOnly flags at 1 and showThreshold 0, the first
        // showAdIfDue opens adUrl, and the image container shows and opens imageLink when clicked.
        ads("{showThreshold: 0, adType: 'url', adUrl: 'https://localhost/ad', langOnly: 1, imageUrl: 'https://localhost/image.png', imageLangOnly: 1, imageLink: 'https://localhost/link'}");
        open();
        main.showAdIfDue();
        assertEquals("https://localhost/ad", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_ad_container).getVisibility());
        AppRunner.click(main.findViewById(R.id.img_ad_container));
        assertEquals("https://localhost/link", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePromoRowsOpenTheirLinksAndNativeAdRowsStayHidden() {
        open();
        loaded();
        assertEquals(View.GONE, list().getAdapter().getView(0, null, list()).findViewById(R.id.content).getVisibility());
        tap(list(), 1);
        assertEquals(server.baseUrl() + "privacy", shadowOf(main).getNextStartedActivity().getDataString());
        LinearLayout promo = main.adContainer;
        // The promo view is added to adContainer later, so its first child is awaited; like row 1
        // it opens the server's privacy page.
        AppRunner.waitFor(() -> promo.getChildCount() > 0 ? true : null);
        AppRunner.click(promo.getChildAt(0));
        assertEquals(server.baseUrl() + "privacy", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
