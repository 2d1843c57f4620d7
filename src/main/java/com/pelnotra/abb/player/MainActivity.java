/*
 * Acts as the app's main screen: it holds a left drawer, a right drawer and a fragment container,
 * and swaps channel, search, download and list fragments into that container. It reacts to drawer
 * menu actions, toolbar items, search input and SearchEventHub events. onCreate either sends the
 * user to EntryActivity when the online config is missing, or wires up billing, notifications,
 * search suggestions and the drawer menu and then opens a first screen. Server configuration in
 * AppState decides which menu entries, toolbar items, ads and popups appear. The startup and menu
 * rating flows share the preference keys "rating" and "downloads" and the ratingDisposable field,
 * and PurchaseManager's enabled flag, set in onResult, gates showAdIfDue.
 */
package com.pelnotra.abb.player;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.n;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.h_2;
import com.google.android.gms.ads.i_2;
import com.pelnotra.abb.AppState;
import com.pelnotra.abb.EntryActivity;
import com.pelnotra.abb.PrivacyActivity;
import com.pelnotra.abb.R;
import com.pelnotra.abb.adapters.MenuAdapter;
import com.pelnotra.abb.api.ApiClient;
import com.pelnotra.app.data.model.RatingResponse;
import com.pelnotra.abb.api.model.config.MenuData;
import com.pelnotra.billing.PurchaseManager;
import com.pelnotra.abb.dialogs.DeleteConfirmDialog;
import com.pelnotra.abb.dialogs.PurchaseDialog;
import com.pelnotra.abb.dialogs.RatePromptDialog;
import com.pelnotra.abb.dialogs.RatingDialog;
import com.pelnotra.abb.download.DownloadManager;
import com.pelnotra.abb.events.SearchEventHub;
import com.pelnotra.abb.fragments.InfoItemsFragment;
import com.pelnotra.abb.fragments.ListsFragment;
import com.pelnotra.abb.core.HttpClient;
import com.pelnotra.abb.network.HttpClientFactory;
import com.pelnotra.abb.util.ImageLoader;
import com.pelnotra.abb.util.PermissionUtil;
import com.pelnotra.abb.util.PromoLoader;
import com.onesignal.m0;

import java.util.Locale;

/**
 * Registers itself in onCreate as the search listener and as PurchaseManager's premium callback
 * and purchase listener; onDestroy removes all three registrations.
 */
public final class MainActivity extends PlayerActivity implements SearchEventHub.SearchListener, PurchaseManager.PremiumCallback, PurchaseManager.PurchaseListener {

    /**
     * Holds the subscription of whichever rating-info request started last: both
     * showStartupDialogs and the rate menu action assign it, and onDestroy disposes it if it is
     * still active.
     */
    protected f.a.p.b ratingDisposable;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    RelativeLayout leftDrawer;
    LinearLayout rightDrawer;
    ActionBarDrawerToggle drawerToggle;
    FrameLayout fragmentContainer;
    /**
     * Shared cursor with the same two columns as the live suggestion cursors; it goes to the
     * suggestion adapter instead of live results whenever the query has three characters or fewer.
     */
    private final MatrixCursor emptyCursor = new MatrixCursor(new String[]{BaseColumns._ID, "query"});
    /**
     * Stays null until onCreateOptionsMenu finds the search item in online mode with a nonzero
     * server mode, so openChannel and showQueryResults check it before clearing focus.
     */
    SearchView searchView = null;
    /**
     * Subscription for the latest suggestion request; each text change, openChannel and
     * showQueryResults dispose it, so a reply for an earlier query is not applied.
     */
    private f.a.p.b searchDisposable;
    /**
     * Built in onCreate to map the "query" column of each suggestion cursor onto the text1 view of
     * the dropdown layout.
     */
    private d.i.a.d_2 searchAdapter;
    public LinearLayout adContainer;
    public TextView downloadsView;
    /**
     * Created in onResult only when premiumActive is true and an interstitial id is configured;
     * its ad request is issued later by showAdIfDue.
     */
    public h_2 interstitialAd;
    /**
     * Created and requested at once in onResult, under the same premium condition, when a second
     * interstitial id is set.
     */
    public h_2 secondInterstitialAd;
    public LinearLayout imgAdContainer;

    public ImageView imgAd;

    /**
     * Tries the view intent restricted to the Chrome package first; if no such activity exists,
     * the package restriction is cleared and the same intent is sent again so any installed
     * handler can take it.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setPackage(null);
            startActivity(intent);
        }
    }


    /**
     * If the check with request code 1 fails, the screen is left unchanged, and
     * onRequestPermissionsResult handles the answer under the same code.
     */
    public void showAllMusics() {
        if (PermissionUtil.checkPermission(this, 1)) {

            drawerLayout.a(leftDrawer);
            drawerLayout.a(rightDrawer);
            setTitle(getString(R.string.musics_all));
            // A new fragment in ALL mode goes into fragmentContainer through the transaction calls
            // below; showDownloads, showLists, openChannel and showQueryResults repeat the same
            // sequence with other fragments.
            InfoItemsFragment f = new InfoItemsFragment(InfoItemsFragment.LoadMode.ALL);
            n ft = getSupportFragmentManager().a();
            ft.a(fragmentContainer.getId(), f);
            ft.a(4097);
            ft.a();

        }
    }

    /**
     * Has the same permission gate and transaction sequence as showAllMusics, but the fragment
     * loads in DOWNLOADED mode. It is the start screen in offline mode and the target of the
     * downloads view click.
     */
    public void showDownloads() {
        if (PermissionUtil.checkPermission(this, 1)) {

            drawerLayout.a(leftDrawer);
            drawerLayout.a(rightDrawer);
            setTitle(getString(R.string.musics));
            InfoItemsFragment f = new InfoItemsFragment(InfoItemsFragment.LoadMode.DOWNLOADED);
            n ft = getSupportFragmentManager().a();
            ft.a(fragmentContainer.getId(), f);
            ft.a(4097);
            ft.a();
        }
    }

    /**
     * Unlike the music views, it needs no permission check and works on the left drawer only
     * before placing a new ListsFragment. onCreate falls back to it when the config lists no
     * channels.
     */
    public void showLists() {
        drawerLayout.a(leftDrawer);
        setTitle(R.string.lists);
        ListsFragment f = new ListsFragment();
        n ft = getSupportFragmentManager().a();
        ft.a(fragmentContainer.getId(), f);
        ft.a(4097);
        ft.a();
    }

    /**
     * Counts calls in the activity's private preferences under "showed_ad_count" and acts once the
     * count reaches the server's showThreshold. Example with threshold 3: calls one to three raise
     * the count 0→1→2→3, and the fourth call, reading 3, opens the ad URL or requests the
     * interstitial and resets the count to 0.
     */
    public void showAdIfDue() {
        // Nothing is counted while PurchaseManager's enabled flag is false; onResult sets that
        // flag from premiumActive and onPurchased clears it.
        if (!PurchaseManager.getInstance().isEnabled()) {
            return;
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        long adCount = prefs.getLong("showed_ad_count", 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (adCount >= AppState.getInstance().serverConfig.ads.showThreshold) {
            // A "url" ad type takes precedence over the interstitial. In that branch a blank or
            // missing adUrl leaves the count at or above the threshold, so the next call checks
            // again.
            if (AppState.getInstance().serverConfig.ads.adType != null && AppState.getInstance().serverConfig.ads.adType.equals("url")) {
                if (AppState.getInstance().serverConfig.ads.adUrl != null && AppState.getInstance().serverConfig.ads.adUrl.trim().length() > 0) {
                    // With langOnly set to 1 the URL opens only when the lang string resource is
                    // "tr", but the count below is reset either way.
                    if (AppState.getInstance().serverConfig.ads.langOnly == 1) {
                        if (getString(R.string.lang).equalsIgnoreCase("tr")) {
                            openUrl(AppState.getInstance().serverConfig.ads.adUrl);
                        }
                    } else {
                        openUrl(AppState.getInstance().serverConfig.ads.adUrl);
                    }
                    editor.putLong("showed_ad_count", 0);
                }
            } else if (AppState.getInstance().serverConfig.ads.interstitialId != null && AppState.getInstance().serverConfig.ads.interstitialId.length() > 0) {
                interstitialAd.a(new AdRequest.Builder().a());
                editor.putLong("showed_ad_count", 0);
            }
        } else {
            // Below the threshold the stored count grows by one per call. apply runs in every
            // branch, including those that changed nothing.
            adCount++;
            editor.putLong("showed_ad_count", adCount);
        }
        editor.apply();
    }

    /**
     * Uses the same drawer call on rightDrawer as the toolbar download item.
     */
    @Override
    public void onOpenDownloadDrawer() {
        drawerLayout.k(rightDrawer);
    }

    /**
     * Supplies the service intent for BackgroundPlayer; onPlayerBound and onPlayerUnbound act only
     * when the bound object is its PlayerBinder.
     */
    @Override
    public Intent createPlayerIntent() {
        return new Intent(this, BackgroundPlayer.class);
    }

    /**
     * Attaches this activity only when playerService is a BackgroundPlayer.PlayerBinder; any other
     * bound object is ignored.
     */
    @Override
    public void onPlayerBound() {
        if (playerService != null && playerService instanceof BackgroundPlayer.PlayerBinder) {
            ((BackgroundPlayer.PlayerBinder) playerService).attach(MainActivity.this);
        }
    }

    /**
     * Back first checks rightDrawer and then leftDrawer with the drawer layout's h call, handles a
     * matching drawer and returns before anything else.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.h(rightDrawer)) {
            drawerLayout.a(rightDrawer);
            return;
        }

        if (drawerLayout.h(leftDrawer)) {
            drawerLayout.a(leftDrawer);
            return;
        }

        // super.onBackPressed is not called, so leaving by back goes through this dialog, whose
        // positive action calls finish.
        DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog(this, () -> MainActivity.this.finish());

        deleteConfirmDialog.setTitleText(getString(R.string.exit_title));
        deleteConfirmDialog.setMessageText(getString(R.string.exit_message));
        deleteConfirmDialog.setPositiveText(getString(R.string.btn_yes));
        deleteConfirmDialog.setNegativeText(getString(R.string.btn_no));
        deleteConfirmDialog.show();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is shown as the Toast's text.
        Toast.makeText(this, String.valueOf(item.getItemId()), Toast.LENGTH_SHORT).show();
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside offline mode the server config is required. When it is missing the activity
        // waits one second, opens EntryActivity and finishes, and it returns before any
        // registration, so no listeners or billing are set up.
        if (!AppState.getInstance().offlineMode && AppState.getInstance().serverConfig == null) {
            new Handler().postDelayed(() -> {
                Intent intent = new Intent(MainActivity.this, EntryActivity.class);
                startActivity(intent);
                finish();
            }, 1000);
            return;
        }

        // The HTTP client is installed before the API calls made by showStartupDialogs, the menu
        // actions and the search suggestions.
        HttpClientFactory.init(null);
        HttpClient.setClient(HttpClientFactory.create());

        SearchEventHub.setSearchListener(this);

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The ad and downloads views are looked up only online; in offline mode adContainer,
        // imgAdContainer, imgAd and downloadsView stay null.
        if (!AppState.getInstance().offlineMode) {
            adContainer = findViewById(R.id.ad_container);
            imgAdContainer = findViewById(R.id.img_ad_container);
            imgAd = findViewById(R.id.img_ad);
            downloadsView = findViewById(R.id.downloads);

            downloadsView.setOnClickListener(view -> showDownloads());
            // The app id call is skipped when the configured appId is null or empty.
            if (AppState.getInstance().serverConfig.ads.appId != null && AppState.getInstance().serverConfig.ads.appId.length() > 0)
                i_2.a(this, AppState.getInstance().serverConfig.ads.appId);
            // Promo, rating and popup dialogs are shown only in online mode, before billing
            // starts.
            showStartupDialogs();
        }

        // Registering the callback and the listener before startConnection puts both handlers in
        // place before the connection begins.
        PurchaseManager.init(this);
        PurchaseManager.setPremiumCallback(this);
        PurchaseManager.addListener(this);
        PurchaseManager.startConnection();

        m0.l oneSignalBuilder = m0.n(this);
        oneSignalBuilder.a(m0.w.Notification);
        oneSignalBuilder.a(true);
        // The handler reads a string nested in the callback argument, uses it as the data URI of
        // an intent for EntryActivity and starts it; any exception, such as a null in that chain,
        // is printed and otherwise ignored.
        oneSignalBuilder.a(res -> {
            try {
                String data = res.a.a.f;
                Intent intent = new Intent(getApplicationContext(), EntryActivity.class);
                intent.setData(Uri.parse(data));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        oneSignalBuilder.a();

        // Only the "query" column is bound, into text1; each cursor also carries an _ID column,
        // which CursorAdapter requires.
        String[] from = {"query"};
        int[] to = {android.R.id.text1};

        searchAdapter = new d.i.a.d_2(this,
                android.R.layout.simple_spinner_dropdown_item,
                null,
                from,
                to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // Every show method and openChannel depend on drawerLayout, leftDrawer and
        // fragmentContainer being bound here.
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);

        leftDrawer = findViewById(R.id.left_drawer);
        rightDrawer = findViewById(R.id.right_drawer);
        fragmentContainer = findViewById(R.id.fragmentContainer);

        setSupportActionBar(toolbar);
        g().d(true);
        g().e(true);
        g().b(R.drawable.exo_controls_fastforward);

        // The same app_name string serves as both the open and close description of the drawer
        // toggle.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);

        drawerLayout.a(drawerToggle);

        drawerToggle.b();

        // Menu entries carry numeric action codes that the click listener below switches on: -1
        // home, 0 lists, 1 privacy, 2 downloads, 3 rate, 4 contact, 5 all music, and 99 purchase,
        // which onResult appends.
        MenuData.MenuItemData homeItem = new MenuData.MenuItemData(getString(R.string.home));
        homeItem.setAction(-1);
        menuAdapter.addItem(homeItem);
        // Online, lists always appear, and downloads, all music and rating are added only when the
        // server mode is 1; offline, downloads and all music appear without lists or rating.
        if (!AppState.getInstance().offlineMode) {
            MenuData.MenuItemData listsItem = new MenuData.MenuItemData(getString(R.string.lists));
            listsItem.setAction(0);
            menuAdapter.addItem(listsItem);
            if (AppState.getInstance().serverConfig.mode == 1) {
                MenuData.MenuItemData downloadsItem = new MenuData.MenuItemData(getString(R.string.musics));
                downloadsItem.setAction(2);
                menuAdapter.addItem(downloadsItem);
                MenuData.MenuItemData allItem = new MenuData.MenuItemData(getString(R.string.musics_all));
                allItem.setAction(5);
                menuAdapter.addItem(allItem);
                MenuData.MenuItemData rateItem = new MenuData.MenuItemData(getString(R.string.t_rate));
                rateItem.setAction(3);
                menuAdapter.addItem(rateItem);
            }
        } else {
            MenuData.MenuItemData downloadsItem = new MenuData.MenuItemData(getString(R.string.musics));
            downloadsItem.setAction(2);
            menuAdapter.addItem(downloadsItem);
            MenuData.MenuItemData allItem = new MenuData.MenuItemData(getString(R.string.musics_all));
            allItem.setAction(5);
            menuAdapter.addItem(allItem);
        }

        // Contact and privacy end the list in every mode, ahead of the purchase entry that
        // onResult appends later.
        MenuData.MenuItemData contactItem = new MenuData.MenuItemData(getString(R.string.t_contact));
        contactItem.setAction(4);
        menuAdapter.addItem(contactItem);

        MenuData.MenuItemData privacyItem = new MenuData.MenuItemData(getString(R.string.privacy_policy));
        privacyItem.setAction(1);
        menuAdapter.addItem(privacyItem);

        menuAdapter.setOnItemClickListener((item, i) -> {

            switch (item.action) {
                case -1:
                    // Home opens the first configured channel and does nothing when the channel
                    // list is empty.
                    if (AppState.getInstance().serverConfig.content.channels.size() > 0) {
                        openChannel(AppState.getInstance().serverConfig.content.channels.get(0).title,
                                AppState.getInstance().serverConfig.content.channels.get(0).id);
                    }
                    break;
                case 3:

                    // Fetches rating settings for the lang resource. With rating disabled on the
                    // server it goes straight to this package's store page; otherwise a
                    // RatingDialog forwards the chosen value to showRatingDialog. Errors are only
                    // printed.
                    SharedPreferences prefs = getPreferences(MODE_PRIVATE);

                    ratingDisposable = ApiClient.ChannelLoader.loadRatingInfo(getString(R.string.lang))
                            .b(f.a.v.a.b())
                            .a(f.a.o.b.a.a())
                            .a(response -> {
                                if (response.settings.enabled) {
                                    RatingDialog ratingDialog = new RatingDialog(MainActivity.this, rating -> {
                                        showRatingDialog(rating, response, prefs);
                                    });
                                    ratingDialog.setTitleText(getString(R.string.title_rating));
                                    ratingDialog.setMessageText(response.settings.firstMessage);
                                    ratingDialog.show();
                                } else {
                                    openMarket(getPackageName());
                                }
                            }, Throwable::printStackTrace);
                    break;
                case 1:
                    Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    // The contact entry shows a RatePromptDialog, the same dialog that one to
                    // three star ratings lead to.
                    RatePromptDialog contactDialog = new RatePromptDialog(this);
                    contactDialog.show();
                    break;
                case 2:
                    showDownloads();
                    break;
                case 5:
                    showAllMusics();
                    break;
                case 0:
                    showLists();
                    break;
                // Action 99 can only arrive after onResult has added the purchase item.
                case 99:
                    PurchaseDialog purchaseDialog = new PurchaseDialog(MainActivity.this);
                    purchaseDialog.show();
                    break;
            }
        });

        // Start screen: downloads offline, otherwise the first channel or, with no channels, the
        // lists.
        if (AppState.getInstance().offlineMode) {
            showDownloads();
        } else {
            if (AppState.getInstance().serverConfig.content.channels.size() > 0) {
                openChannel(AppState.getInstance().serverConfig.content.channels.get(0).title,
                        AppState.getInstance().serverConfig.content.channels.get(0).id);
            } else {
                showLists();
            }
        }
    }

    /**
     * Inflates the toolbar menu and trims it by mode: offline drops search, download and lists;
     * server mode 0 drops only search; any other mode wires the search view to the searchable
     * config and live suggestions. Returning true keeps the menu shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final MenuItem downloadItem = menu.findItem(R.id.action_download);
        MenuItem listItem = menu.findItem(R.id.action_lists);

        // Targets rightDrawer with the same drawer call as onOpenDownloadDrawer.
        downloadItem.setOnMenuItemClickListener(menuItem -> {
            drawerLayout.k(rightDrawer);
            return true;
        });

        listItem.setOnMenuItemClickListener(menuItem -> {
            showLists();
            return true;
        });

        if (AppState.getInstance().offlineMode) {
            menu.removeItem(searchItem.getItemId());
            menu.removeItem(downloadItem.getItemId());
            menu.removeItem(listItem.getItemId());
        } else if (AppState.getInstance().serverConfig.mode == 0) {
            menu.removeItem(searchItem.getItemId());
        } else {

            final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

            if (null != searchItem) {
                searchView = (SearchView) searchItem.getActionView();
                // Integer.MAX_VALUE lifts the width cap, so the expanded search view can use the
                // whole toolbar width.
                searchView.setMaxWidth(Integer.MAX_VALUE);
                searchView.setQueryHint(getString(R.string.search_hint));
            }

            if (null != searchView) {
                if (null != searchManager) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                }
                searchView.setIconified(true);
                searchView.setSuggestionsAdapter(searchAdapter);

                // Method b moves the adapter's cursor to row i and passes that row's "query" text
                // to the search view with true; both methods return true.
                searchView.setOnSuggestionListener(new SearchView.n() {
                    @Override
                    public boolean b(int i) {
                        Cursor cursor = searchView.getSuggestionsAdapter().a();
                        cursor.moveToPosition(i);
                        searchView.a(cursor.getString(cursor.getColumnIndex("query")), true);
                        return true;
                    }

                    @Override
                    public boolean a(int i) {
                        return true;
                    }
                });

                searchView.setOnQueryTextListener(new SearchView.m() {
                    @Override
                    public boolean a(String newText) {
                        // Each text change first cancels the previous suggestion request, so a
                        // slow reply for older text cannot overwrite suggestions for newer text.
                        if (searchDisposable != null && !searchDisposable.isDisposed()) {
                            searchDisposable.dispose();
                        }

                        // Lookups start at four characters: "abcd" sends a request, while "abc" or
                        // an empty string gets the shared empty cursor.
                        if (newText.length() > 3) {
                            searchDisposable = ApiClient.searchSuggestions(newText, getString(R.string.lang))
                                    .a(suggestions -> {
                                        // Each reply gets a fresh cursor numbered by list
                                        // position, so suggestions ["a","b"] become rows (0,"a")
                                        // and (1,"b"); an empty list gives an empty cursor.
                                        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, "query"});
                                        for (int i = 0; i < suggestions.size(); i++) {
                                            cursor.addRow(new Object[]{i, suggestions.get(i)});
                                        }
                                        searchAdapter.b(cursor);
                                    }, Throwable::printStackTrace);
                        } else {
                            searchAdapter.b(emptyCursor);
                        }

                        return false;
                    }

                    @Override
                    public boolean b(String query) {
                        return false;
                    }
                });
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate registrations: the last rating request is disposed if active, the
        // search listener is cleared, and the premium callback and purchase listener are removed.
        super.onDestroy();
        if (ratingDisposable != null && !ratingDisposable.isDisposed()) {
            ratingDisposable.dispose();
        }
        SearchEventHub.clearListener();
        PurchaseManager.setPremiumCallback(null);
        PurchaseManager.removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // A search intent shows results for its query first, then passes an empty string to the
        // search view and sets it back to its icon.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            showQueryResults(query);
            searchView.a("", false);
            searchView.setIconified(true);
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Request code 1 matches the checks in showAllMusics and showDownloads. A single denied
        // result shows a toast and keeps the pending download. An empty result array passes the
        // loop and starts the download.
        if (requestCode == 1) {
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.permissions), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Starts the download held in AppState while the permission answer was pending.
            if (AppState.getInstance().pendingDownload != null) {
                DownloadManager.startDownload(AppState.getInstance().pendingDownload, this);
                // The pending download is cleared after starting, so the same download does not
                // start twice.
                AppState.getInstance().pendingDownload = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Purchases are restored on every resume, including the first one after onCreate.
        PurchaseManager.restorePurchases();
    }


    @Override
    public void onPlayerUnbound() {
        if (playerService != null && playerService instanceof BackgroundPlayer.PlayerBinder) {
            ((BackgroundPlayer.PlayerBinder) playerService).detach(MainActivity.this);
        }
    }

    /**
     * Runs in online mode from onCreate: a promo dialog, a rating dialog with a fixed threshold,
     * the server popups, and finally an asynchronous rating prompt decided by stored preferences.
     */
    void showStartupDialogs() {
        if (AppState.getInstance().serverConfig == null) {
            return;
        }

        MenuData.PromoInfo promoInfo = AppState.getInstance().serverConfig.content.promo;
        // The promo appears only with a non-empty package name; its positive action opens the
        // store page for that package.
        if (promoInfo != null && promoInfo.packageName != null && promoInfo.packageName.length() > 0) {
            DeleteConfirmDialog dialog = new DeleteConfirmDialog(this, () -> openMarket(promoInfo.packageName));
            dialog.setTitleText(promoInfo.title);
            dialog.setMessageText(promoInfo.message);
            dialog.setSingleButton(promoInfo.singleButton);
            dialog.setNegativeText(promoInfo.negativeText);
            dialog.setPositiveText(promoInfo.positiveText);
            dialog.setDismissible(promoInfo.dismissible);
            dialog.show();
        }

        MenuData.RatingInfo ratingInfo = AppState.getInstance().serverConfig.content.rating;

        // The count is fixed at 101, so the rating dialog below appears only when the server's
        // ratingCount is above 101, and the popup conditions compare 101 as well.
        int download_count = 101;

        if (download_count < AppState.getInstance().serverConfig.content.ratingCount) {

            DeleteConfirmDialog dialog = new DeleteConfirmDialog(this, () -> openMarket(getPackageName()));
            dialog.setTitleText(ratingInfo.title);
            dialog.setMessageText(ratingInfo.message);
            dialog.setSingleButton(ratingInfo.singleButton);
            dialog.setNegativeText(ratingInfo.negativeText);
            dialog.setPositiveText(ratingInfo.positiveText);
            dialog.setDismissible(ratingInfo.dismissible);
            dialog.show();
        }

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        // Each popup is marked as shown before its condition is checked, so a popup with repeat
        // "single" is skipped from then on even if its condition failed. Example: op "ge" with
        // value 200 fails against 101, yet popup-<id> is still stored as true.
        for (MenuData.PopupItem popupItem : AppState.getInstance().serverConfig.content.popups) {
            if (preferences.getBoolean(String.format(Locale.getDefault(), "popup-%d", popupItem.id), false) && popupItem.repeat.equals("single"))
                continue;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(String.format(Locale.getDefault(), "popup-%d", popupItem.id), true);
            editor.apply();

            // Op "all" shows the popup unconditionally, "ge" and "le" compare 101 with the popup's
            // value, and any other op shows nothing.
            if (popupItem.condition.op.equals("all")) {
                showPopup(popupItem);
            } else if (popupItem.condition.op.equals("ge")) {

                if (download_count >= popupItem.condition.value) {
                    showPopup(popupItem);
                }
            } else if (popupItem.condition.op.equals("le")) {
                if (download_count <= popupItem.condition.value) {
                    showPopup(popupItem);
                }
            }
        }

        // Both keys are written by showRatingDialog, which also resets downloads; a rating of -1
        // means none has been stored yet.
        final int downloads = preferences.getInt("downloads", 0);
        final int rating = preferences.getInt("rating", -1);

        // The prompt waits for server settings fetched for the lang resource; disabled settings,
        // errors and counts at or below the thresholds show nothing.
        ratingDisposable = ApiClient.ChannelLoader.loadRatingInfo(getString(R.string.lang))
                .b(f.a.v.a.b())
                .a(f.a.o.b.a.a())
                .a(response -> {
                    if (!response.settings.enabled) {
                        return;
                    }
                    // Thresholds on downloads since the last rating: no stored rating needs more
                    // than 5 and uses the first message; stored 0, 1, 2 and 3 need more than 20,
                    // 15, 10 and 5 and use the repeat message; 4, 5 and other values never prompt
                    // here. Example: stored rating 2 with 11 downloads shows the prompt.
                    if (rating == -1) {
                        if (downloads > 5) {
                            RatingDialog ratingDialog = new RatingDialog(MainActivity.this, r -> {
                                showRatingDialog(r, response, preferences);
                            });
                            ratingDialog.setTitleText(getString(R.string.title_rating));
                            ratingDialog.setMessageText(response.settings.firstMessage);
                            ratingDialog.show();
                        }
                    } else switch (rating) {
                        case 0:
                            if (downloads > 20) {
                                RatingDialog ratingDialog = new RatingDialog(MainActivity.this, r -> {
                                    showRatingDialog(r, response, preferences);
                                });
                                ratingDialog.setTitleText(getString(R.string.title_rating));
                                ratingDialog.setMessageText(response.settings.repeatMessage);
                                ratingDialog.show();
                            }
                            break;
                        case 1:
                            if (downloads > 15) {
                                RatingDialog ratingDialog = new RatingDialog(MainActivity.this, r -> {
                                    showRatingDialog(r, response, preferences);
                                });
                                ratingDialog.setTitleText(getString(R.string.title_rating));
                                ratingDialog.setMessageText(response.settings.repeatMessage);
                                ratingDialog.show();
                            }
                            break;
                        case 2:
                            if (downloads > 10) {
                                RatingDialog ratingDialog = new RatingDialog(MainActivity.this, r -> {
                                    showRatingDialog(r, response, preferences);
                                });
                                ratingDialog.setTitleText(getString(R.string.title_rating));
                                ratingDialog.setMessageText(response.settings.repeatMessage);
                                ratingDialog.show();
                            }
                            break;
                        case 3:
                            if (downloads > 5) {
                                RatingDialog ratingDialog = new RatingDialog(MainActivity.this, r -> {
                                    showRatingDialog(r, response, preferences);
                                });
                                ratingDialog.setTitleText(getString(R.string.title_rating));
                                ratingDialog.setMessageText(response.settings.repeatMessage);
                                ratingDialog.show();
                            }
                            break;
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Opens the store details for the package; without an activity for the market scheme it falls
     * back to the Play Store web page for the same id. NO_HISTORY keeps the store activity out of
     * the history stack.
     */
    private void openMarket(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        }
    }

    /**
     * Clears search focus and cancels any pending suggestion request, then shows a new
     * InfoItemsFragment for the channel id with the title on the toolbar. Home, the start screen
     * and filtered searches all come through here.
     */
    public void openChannel(String title, String id) {

        if (null != searchView) {
            searchView.clearFocus();
        }

        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        drawerLayout.a(leftDrawer);
        setTitle(title);
        InfoItemsFragment f = new InfoItemsFragment(id, title);
        n ft = getSupportFragmentManager().a();
        ft.a(fragmentContainer.getId(), f);
        ft.a(4097);
        ft.a();
    }

    /**
     * Takes the same path as a submitted search in onNewIntent.
     */
    @Override
    public void onSearch(String query) {
        showQueryResults(query);
    }

    /**
     * Passes the query as the title and the filter as the channel id.
     */
    @Override
    public void onSearchWithFilter(String query, String filter) {
        openChannel(query, filter);
    }

    /**
     * Same preparation as openChannel, but the fragment searches for the query text.
     */
    public void showQueryResults(String query) {

        if (null != searchView) {
            searchView.clearFocus();
        }

        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        drawerLayout.a(leftDrawer);
        setTitle(query);
        // The query-only constructor builds the search fragment, whereas openChannel passes an id
        // and a title.
        InfoItemsFragment f = new InfoItemsFragment(query);
        n ft = getSupportFragmentManager().a();
        ft.a(fragmentContainer.getId(), f);
        ft.a(4097);
        ft.a();
    }

    /**
     * Builds a dialog from the popup's texts and flags. Its positive action depends on type: "app"
     * opens the store page for target, "url" opens target through openUrl, "purchase" shows the
     * purchase dialog, and other types do nothing.
     */
    private void showPopup(MenuData.PopupItem popupItem) {
        DeleteConfirmDialog dialog = new DeleteConfirmDialog(this, () -> {
            if (popupItem.type.equals("app")) {
                openMarket(popupItem.target);
            } else if (popupItem.type.equals("url")) {
                openUrl(popupItem.target);
            } else if (popupItem.type.equals("purchase")) {
                PurchaseDialog purchaseDialog = new PurchaseDialog(MainActivity.this);
                purchaseDialog.show();
            }
        });
        dialog.setTitleText(popupItem.title);
        dialog.setMessageText(popupItem.message);
        dialog.setSingleButton(popupItem.singleButton);
        dialog.setNegativeText(popupItem.negativeText);
        dialog.setPositiveText(popupItem.positiveText);
        dialog.setDismissible(popupItem.dismissible);
        dialog.show();
    }

    /**
     * Stores the chosen rating and resets the download counter, so showStartupDialogs measures the
     * next prompt from zero. Four and five stars get a non-dismissible single-button dialog
     * leading to the store, one to three stars get a dialog whose positive action opens
     * RatePromptDialog, and other values only update preferences.
     */
    private void showRatingDialog(int rating, RatingResponse response, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rating", rating);
        editor.putInt("downloads", 0);
        editor.apply();

        switch (rating) {
            case 4:
                DeleteConfirmDialog fourStarDialog = new DeleteConfirmDialog(this, () -> {
                    openMarket(getPackageName());
                });

                fourStarDialog.setSingleButton(true);
                fourStarDialog.setTitleText(getString(R.string.title_rating));
                fourStarDialog.setDismissible(false);
                fourStarDialog.setPositiveText(getString(R.string.btn_rate));
                fourStarDialog.setMessageText(response.settings.fourStarMessage);
                fourStarDialog.show();
                break;
            case 5:
                DeleteConfirmDialog fiveStarDialog = new DeleteConfirmDialog(this, () -> {
                    openMarket(getPackageName());
                });

                fiveStarDialog.setSingleButton(true);
                fiveStarDialog.setTitleText(getString(R.string.title_rating));
                fiveStarDialog.setDismissible(false);
                fiveStarDialog.setPositiveText(getString(R.string.btn_rate));
                fiveStarDialog.setMessageText(response.settings.fiveStarMessage);
                fiveStarDialog.show();

                break;
            case 3:
                DeleteConfirmDialog threeStarDialog = new DeleteConfirmDialog(this, () -> {
                    RatePromptDialog contactDialog = new RatePromptDialog(this);
                    contactDialog.show();
                });

                threeStarDialog.setTitleText(getString(R.string.title_rating));
                threeStarDialog.setMessageText(response.settings.threeStarMessage);
                threeStarDialog.show();
                break;
            case 2:

                DeleteConfirmDialog twoStarDialog = new DeleteConfirmDialog(this, () -> {
                    RatePromptDialog contactDialog = new RatePromptDialog(this);
                    contactDialog.show();
                });

                twoStarDialog.setTitleText(getString(R.string.title_rating));
                twoStarDialog.setMessageText(response.settings.twoStarMessage);
                twoStarDialog.show();
                break;
            case 1:

                DeleteConfirmDialog oneStarDialog = new DeleteConfirmDialog(this, () -> {
                    RatePromptDialog contactDialog = new RatePromptDialog(this);
                    contactDialog.show();
                });

                oneStarDialog.setTitleText(getString(R.string.title_rating));
                oneStarDialog.setMessageText(response.settings.oneStarMessage);
                oneStarDialog.show();
                break;
        }
    }

    /**
     * Sets PurchaseManager's enabled flag from premiumActive, the same flag that gates
     * showAdIfDue, and appends the action-99 entry, labeled p_buy when true and p_look when false.
     * Only the true branch sets up ads, and only when the server config is present.
     */
    @Override
    public void onResult(boolean premiumActive) {
        PurchaseManager.getInstance().setEnabled(premiumActive);

        if (premiumActive) {
            MenuData.MenuItemData purchaseItem = new MenuData.MenuItemData(getString(R.string.p_buy));
            purchaseItem.setAction(99);
            menuAdapter.addItem(purchaseItem);
            menuAdapter.d();

            if (AppState.getInstance().serverConfig != null) {
                if (AppState.getInstance().serverConfig.ads.secondInterstitialId != null && AppState.getInstance().serverConfig.ads.secondInterstitialId.length() > 0) {
                    secondInterstitialAd = new h_2(this);
                    // The listener's d override calls the ad's a method; this ad is requested
                    // right away, whereas the first interstitial is requested later by
                    // showAdIfDue.
                    secondInterstitialAd.a(new com.google.android.gms.ads.a() {
                        @Override
                        public void d() {
                            super.d();
                            secondInterstitialAd.a();
                        }
                    });
                    secondInterstitialAd.a(AppState.getInstance().serverConfig.ads.secondInterstitialId);
                    secondInterstitialAd.a(new AdRequest.Builder().a());
                }

                if (AppState.getInstance().serverConfig.ads.promoUrl != null && AppState.getInstance().serverConfig.ads.promoUrl.length() > 0) {
                    new PromoLoader(this, AppState.getInstance().serverConfig.ads.promoUrl, adContainer);
                }

                if (AppState.getInstance().serverConfig.ads.interstitialId != null && AppState.getInstance().serverConfig.ads.interstitialId.length() > 0) {
                    interstitialAd = new h_2(this);
                    interstitialAd.a(new com.google.android.gms.ads.a() {
                        @Override
                        public void d() {
                            super.d();
                            interstitialAd.a();
                        }
                    });
                    interstitialAd.a(AppState.getInstance().serverConfig.ads.interstitialId);
                }


                // The image ad needs a non-blank imageUrl, and with imageLangOnly 1 it appears
                // only when the lang resource is "tr". A click handler is set only when imageLink
                // is non-null, and the container is made visible before the image loads into
                // imgAd.
                if (AppState.getInstance().serverConfig.ads.imageUrl != null && AppState.getInstance().serverConfig.ads.imageUrl.trim().length() > 0) {
                    if (AppState.getInstance().serverConfig.ads.imageLangOnly == 1) {
                        if (getString(R.string.lang).equalsIgnoreCase("tr")) {
                            if (AppState.getInstance().serverConfig.ads.imageLink != null) {
                                imgAdContainer.setOnClickListener(view -> {
                                    openUrl(AppState.getInstance().serverConfig.ads.imageLink);
                                });
                            }
                            imgAdContainer.setVisibility(View.VISIBLE);

                            ImageLoader
                                    .with(MainActivity.this)
                                    .load(AppState.getInstance().serverConfig.ads.imageUrl)
                                    .into(imgAd);
                        }
                    } else {
                        if (AppState.getInstance().serverConfig.ads.imageLink != null) {
                            imgAdContainer.setOnClickListener(view -> {
                                openUrl(AppState.getInstance().serverConfig.ads.imageLink);
                            });
                        }
                        imgAdContainer.setVisibility(View.VISIBLE);

                        ImageLoader
                                .with(MainActivity.this)
                                .load(AppState.getInstance().serverConfig.ads.imageUrl)
                                .into(imgAd);
                    }
                }

            }

        } else {
            MenuData.MenuItemData purchaseItem = new MenuData.MenuItemData(getString(R.string.p_look));
            purchaseItem.setAction(99);
            menuAdapter.addItem(purchaseItem);
            menuAdapter.d();
        }
    }

    /**
     * Recognizes two values of e(), compared ignoring case. Each one clears the enabled flag,
     * shows its own success toast, and after one second starts MainActivity anew and finishes this
     * instance. Any other value does nothing here.
     */
    @Override
    public void onPurchased(com.android.billingclient.api.h_2 purchase) {
        if (purchase.e().equalsIgnoreCase("monthly_premium")) {
            PurchaseManager.getInstance().setEnabled(false);
            Toast.makeText(this, getString(R.string.p_monthly_success), Toast.LENGTH_LONG).show();
            new Handler().postDelayed(() -> {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }, 1000);
        } else if (purchase.e().equalsIgnoreCase("one_time_premium")) {
            PurchaseManager.getInstance().setEnabled(false);
            Toast.makeText(this, getString(R.string.p_one_time_success), Toast.LENGTH_LONG).show();
            new Handler().postDelayed(() -> {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }, 1000);
        }
    }
}
