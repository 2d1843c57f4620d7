/*
 * Robolectric tests of search: suggestions while typing, submitted queries and their result pages,
 * did-you-mean rows, empty results, proxy mode and the JSON parser's strict and lenient modes.
 * They also cover how each server error ends a search. Queries arrive as the ACTION_SEARCH intent
 * the system would deliver. Results are read as row texts, where a result row reads "length |
 * title | artist" and other rows are empty. The server's searchError field picks which bad page
 * comes back, and SearchUtility.search is also called directly to see the error each page yields.
 */
package com.pelnotra.abb.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.abb.AppRunner;
import com.pelnotra.abb.R;
import com.pelnotra.abb.core.lib.json.impl.JsonParseException;
import com.pelnotra.abb.core.lib.json.impl.JsonParser;
import com.pelnotra.abb.exceptions.ApiException;
import com.pelnotra.abb.exceptions.ParseException;
import com.pelnotra.abb.exceptions.ServerException;
import com.pelnotra.abb.util.SearchUtility;
import com.pelnotra.standin.ServiceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTest extends OnlineTest {
    /** What the system does when the search box submits: the ACTION_SEARCH intent reaches the activity. */
    private List<String> submit(String query) {
        main.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        return loaded();
    }

    @Test
    public void typingFourLettersSuggestsTitlesAndTappingOneSubmitsIt() {
        open();
        // Three letters give no suggestions and four do: "sum" leaves the adapter at 0 rows,
        // "summ" fills it, and "su" below empties it again.
        main.searchView.setQuery("sum", false);
        assertEquals(0, main.searchView.getSuggestionsAdapter().getCount());
        main.searchView.setQuery("summ", false);
        Cursor cursor = AppRunner.waitFor(() -> main.searchView.getSuggestionsAdapter().getCount() > 0 ? main.searchView.getSuggestionsAdapter().a() : null);
        // Column 1 of the cursor holds the suggestion text that is compared.
        List<String> suggestions = new ArrayList<>();
        while (cursor.moveToNext()) suggestions.add(cursor.getString(1));
        assertEquals(Arrays.asList("Summer Rain", "Summer Nights", "Summer Drive", "Summer Piano Sketch"), suggestions);
        AutoCompleteTextView box = main.searchView.findViewById(main.getResources().getIdentifier("search_src_text", "id", "android"));
        // Position 1 picks the second suggestion, "Summer Nights", which becomes the query.
        box.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("Summer Nights", main.searchView.getQuery().toString());
        main.searchView.setQuery("su", false);
        assertEquals(0, main.searchView.getSuggestionsAdapter().getCount());
    }

    @Test
    public void searchShowsResultsThenTheNextPageWhenTheLastRowShows() {
        open();
        submit("summer");
        assertEquals("summer", main.getTitle().toString());
        // Eight rows are awaited; the empty strings are rows 0, 1, 5 and 6, which have no text.
        AppRunner.waitFor(() -> AppRunner.rows(list()).size() == 8 ? true : null);
        assertEquals(Arrays.asList("", "", "3:18 | Summer Rain | Acoustic Corner", "3:45 | Summer Nights | Acoustic Corner",
                "2:56 | Summer Drive | Night Drive Radio", "", "", "2:30 | Summer Piano Sketch | Quiet Piano"), AppRunner.rows(list()));
        // Selecting the last row, 7, and laying the list out at once makes it visible without
        // waiting for a layout pass.
        list().setSelection(7);
        // Laid out at once, then two more of a fling's scroll callbacks before the main Looper runs.
        list().measure(MeasureSpec.makeMeasureSpec(list().getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(list().getHeight(), MeasureSpec.EXACTLY));
        list().layout(list().getLeft(), list().getTop(), list().getRight(), list().getBottom());
        // In the second call the first visible row 4 plus 4 visible rows equals the 8 rows in all,
        // so the end of the list is reached twice in a row.
        shadowOf(list()).getOnScrollListener().onScroll(list(), 3, 4, 8);
        shadowOf(list()).getOnScrollListener().onScroll(list(), 4, 4, 8);
        assertEquals("All results are loaded", AppRunner.waitFor(ShadowToast::getTextOfLatestToast));
        // Half a second of wall-clock time passes so that a second toast or page would have time
        // to show; exactly one toast and still 8 rows are expected.
        long settled = System.currentTimeMillis() + 500;
        AppRunner.waitFor(() -> System.currentTimeMillis() > settled ? true : null);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(8, AppRunner.rows(list()).size());
    }

    @Test
    public void aRowPressedBeforeItIsBoundAgainIsIgnored() {
        open();
        submit("summer");
        RecyclerView.g_2<RecyclerView.d0> adapter = ReflectionHelpers.getField(list().getAdapter(), "adapter");
        // The row comes from the adapter held in the list adapter's field named "adapter"; a long
        // press and a click on it must open no popup menu and leave the title unchanged.
        View row = adapter.b(list(), 0).itemView;
        row.performLongClick();
        row.performClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        assertEquals("summer", main.getTitle().toString());
    }

    @Test
    public void aNearQueryOffersDidYouMeanAndTappingItSearchesIt() {
        open();
        List<String> rows = submit("pianno");
        // For "pianno", row 2 holds "piano", and clicking it runs a search whose title becomes
        // "piano".
        assertEquals("piano", rows.get(2));
        list().getAdapter().getView(2, null, list()).performClick();
        AppRunner.waitFor(() -> main.getTitle().toString().equals("piano") ? true : null);
    }

    @Test
    public void noResultShowsTheNoResultView() {
        open();
        submit("xylophone");
        assertEquals(View.VISIBLE, main.fragmentContainer.findViewById(R.id.noResultLayout).getVisibility());
    }

    @Test
    public void proxyModeAsksTheService() {
        // With proxyMode 1 the query "piano" is answered with these six rows, four of them
        // results.
        server.config.addProperty("proxyMode", 1);
        open();
        submit("piano");
        assertEquals(Arrays.asList("", "", "5:56 | Moonlight Piano | Quiet Piano", "2:30 | Summer Piano Sketch | Quiet Piano",
                "3:25 | Rainy Window | Quiet Piano", "4:28 | Autumn Leaves Piano | Quiet Piano"), AppRunner.rows(list()));
    }

    @Test
    public void theStrictParserRefusesWhatOnlyTheLenientParserTakes() throws Exception {
        // These are an unquoted key, single quotes, a bare word and text after an array: the
        // strict instance throws JsonParseException on each, while the lenient one parses them
        // without throwing.
        for (String text : new String[]{"{a:1}", "['x']", "abc", "[1] x"}) {
            assertThrows(text, JsonParseException.class, () -> JsonParser.getInstance().parse(text));
            JsonParser.getLenientInstance().parse(text);
        }
    }

    @Test
    public void eachBadPageEndsTheSearchWithItsErrorAndAnEmptyList() {
        open();
        // Each case pairs a searchError with the exception class and message prefix that the first
        // emitted result must carry, with an empty item list.
        Object[][] cases = {{ServiceStandIn.SearchError.NOT_FOUND, ServerException.class, "Not found"},
                {ServiceStandIn.SearchError.SHORT, ApiException.class, "JSON response is too short"},
                {ServiceStandIn.SearchError.REDIRECT, ServerException.class, "Content unavailable"},
                {ServiceStandIn.SearchError.HTML, ApiException.class, "Got HTML document"},
                {ServiceStandIn.SearchError.PROMO, ParseException.class, "No results for summer"}};
        for (Object[] each : cases) {
            server.searchError = (ServiceStandIn.SearchError) each[0];
            List<SearchUtility.SearchResult> results = new ArrayList<>();
            // Results arrive after subscribe returns, so the list is polled until one is present;
            // the failure message names the case.
            SearchUtility.search("summer", 1, "", null).subscribe(results::add);
            AppRunner.waitFor(() -> results.isEmpty() ? null : true);
            assertEquals(each[0].toString(), each[1], results.get(0).error.getClass());
            assertTrue(results.get(0).error.getMessage(), results.get(0).error.getMessage().startsWith((String) each[2]));
            assertTrue(results.get(0).items.isEmpty());
        }
        // searchError is still PROMO from the last case, so this submitted search ends with the
        // no-result view.
        submit("summer");
        assertEquals(View.VISIBLE, main.fragmentContainer.findViewById(R.id.noResultLayout).getVisibility());
    }
}
