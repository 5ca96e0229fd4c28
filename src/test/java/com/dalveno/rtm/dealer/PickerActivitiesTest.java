/*
 * Drives the dealer and market picker screens under Robolectric, signing in once per test and then
 * building each picker from the Intent that its callers build. Each test waits until the list
 * adapter holds the expected number of rows, filters the list through the search helper, and then
 * either taps a row or checks the empty state. A picked row ends the screen with RESULT_OK and the
 * chosen DTO as a serializable extra. The search helper relies on find, a recursive view walk, to
 * reach the SearchView once the action item has expanded it.
 */
package com.dalveno.rtm.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.dealer.DealerListActivity;
import com.dalveno.generic.ui.market.MarketActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import auth.TokenHelper;

/** The dealer and market pickers, opened with the Intents that their callers build. */
public class PickerActivitiesTest extends ServerTestBase {

    /**
     * Sets up the home screen and blocks until TokenHelper holds a token, so every test's list
     * requests are made while signed in.
     */
    @Before
    public void signIn() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> TokenHelper.getToken(context) != null);
    }

    @Test
    public void pickADealer() {
        Intent intent = new Intent(context, DealerListActivity.class);
        // SELECT_ONLY turns a row tap into a pick that returns a result; the browse-only test
        // leaves this extra out, and there a tap does not finish the screen.
        intent.putExtra("SELECT_ONLY", true);
        // setup() takes the activity to resumed, but the list fills asynchronously, so the adapter
        // count is awaited rather than read at once.
        DealerListActivity a = Robolectric.buildActivity(DealerListActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);   // the inactive dealer is left out
        List<String> shown = texts(list);
        assertTrue(shown.containsAll(List.of("Karim Traders", "DLR-0001", "Nadia Store", "5 Agrabad C/A, Chattogram")));
        assertFalse(shown.contains("Closed Corner"));

        // The lowercase query matches one dealer by its address, which shows that the filter is
        // case-insensitive and also looks at the address, taking the count from 2 to 1.
        search(a, "agrabad");
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 of the filtered adapter is the only match, so the result must carry dealer id
        // 2 under DEALER_DETAILS_KEY.
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        DealerDTO picked = (DealerDTO) shadowOf(a).getResultIntent().getSerializableExtra("DEALER_DETAILS_KEY");
        assertEquals(Long.valueOf(2), picked.getId());
        assertEquals("Nadia Store", picked.getName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aDealerSearchWithoutMatchesShowsNoDealers() {
        Intent intent = new Intent(context, DealerListActivity.class).putExtra("SELECT_ONLY", true);
        DealerListActivity a = Robolectric.buildActivity(DealerListActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        search(a, "Sylhet");
        assertEquals(0, list.getAdapter().getCount());
        // The empty-state text can sit anywhere in the window, so the whole decor view is searched
        // and not only the list.
        assertTrue(texts(a.getWindow().getDecorView()).contains("No dealers"));
    }

    @Test
    public void withoutSelectOnlyTheDealerListOnlyBrowses() {
        DealerListActivity a = Robolectric.buildActivity(DealerListActivity.class, new Intent(context, DealerListActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        assertFalse(a.isFinishing());
    }

    @Test
    public void pickAMarket() {
        MarketActivity a = Robolectric.buildActivity(MarketActivity.class, new Intent(context, MarketActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        // All nine markets load, and each row shows a name next to its level label, for example a
        // region name beside "Region".
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
        assertTrue(texts(list).containsAll(List.of("Dhaka Region", "Region", "Dhaka North Area", "Area")));

        // Four markets match the query; tapping position 1 picks the second of them, which must be
        // id 7 at the Territory level.
        search(a, "territory");
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        MarketDTO picked = (MarketDTO) shadowOf(a).getResultIntent().getSerializableExtra("MARKET_DETAILS_KEY");
        assertEquals("Uttara Territory", picked.getMarketName());
        assertEquals(Long.valueOf(7), picked.getId());
        assertEquals("Territory", picked.getMarketLevel().getMarketLevelName());
    }

    @Test
    public void aMarketSearchWithoutMatchesShowsNoMarkets() {
        MarketActivity a = Robolectric.buildActivity(MarketActivity.class, new Intent(context, MarketActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
        search(a, "Sylhet");
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(texts(a.getWindow().getDecorView()).contains("No markets"));
    }

    /** Taps the search item of the action bar and types the query into its field. */
    private static void search(Activity a, String query) {
        // The search item belongs to the action bar menu, which can appear after setup, so the
        // helper waits for it before clicking.
        await(() -> a.findViewById(R.id.action_search) != null);
        a.findViewById(R.id.action_search).performClick();
        // Clicking expands the item; find matches only views that are shown, so a collapsed
        // SearchView is not returned.
        await(() -> find(a.getWindow().getDecorView(), SearchView.class) != null);
        // Passing true submits the query as well as typing it, which runs the list's filter.
        find(a.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
        await(() -> true);
    }

    /**
     * Depth-first walk that returns the first shown view of the type, parents before children, or
     * null if there is none; a hidden match is skipped, but its children are still searched.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
