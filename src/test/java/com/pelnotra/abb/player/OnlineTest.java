package com.pelnotra.abb.player;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.c_2;
import com.android.internal.view.menu.MenuItemImpl;
import com.pelnotra.abb.AppRunner;
import com.pelnotra.abb.R;
import com.pelnotra.standin.ServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/**
 * The shared test base: the app started against the services' stand-in (running for each test),
 * and what its main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnlineTest {
    protected ServiceStandIn server;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = ServiceStandIn.start(0);
    }

    /** Each test leaves its screens destroyed and the billing stand-in unpaid. */
    @After
    public void finish() {
        AppRunner.closeAll();
        c_2.clearTestPurchases();
        server.stop();
    }

    /** Starts the app and waits for its toolbar menu. */
    void open() {
        main = AppRunner.start(server.baseUrl(), MainActivity.class);
        // searchView is null until the toolbar menu has been built, so a non-null value ends the
        // wait.
        AppRunner.waitFor(() -> main.searchView);
    }

    ListView list() {
        return main.fragmentContainer.findViewById(R.id.recyclerView);
    }

    /** The list's rows once its loader is gone. */
    List<String> loaded() {
        return AppRunner.waitFor(() -> main.fragmentContainer.findViewById(R.id.loaderLayout) == null
                || main.fragmentContainer.findViewById(R.id.loaderLayout).getVisibility() == View.GONE ? AppRunner.rows(list()) : null);
    }

    static void tap(ListView list, int position) {
        // The row is built afresh from the adapter and clicked, so this works even for rows that
        // are not yet laid out in the list.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** Opens the row's menu as a long press does and picks the item at index. */
    static void pick(ListView list, int row, int index) {
        // getChildAt only sees laid-out rows, so the wait makes sure the row exists before the
        // long press.
        AppRunner.waitFor(() -> list.getChildCount() > row ? true : null);
        list.getChildAt(row).performLongClick();
        ((MenuItemImpl) ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(index)).invoke();
    }

    /** The text of the main screen's view with this id. */
    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    void openMenu(int position) {
        tap(main.findViewById(R.id.menu_list), position);
    }
}
