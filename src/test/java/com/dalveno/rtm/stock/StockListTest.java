/*
 * Opens the stock list the way its callers do, with an Intent carrying the list type, a
 * select-only flag, a distributor or dealer, and a dealer-order flag. Each screen is checked
 * against the test server's data. Distributor 1's stock and return stock each show two products
 * with a unit count and a money total. The brand filter dialog reloads the list from the server,
 * and a search survives that reload. A row tap closes the screen with RESULT_OK and the product; a
 * dealer with no stock gets a "Nothing found" dialog over an empty list.
 */
package com.dalveno.rtm.stock;

import static com.dalveno.rtm.support.Screens.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.ui.stock.StockListActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import auth.TokenHelper;

/** The stock list as its callers open it (ReturnAddActivity's Intent), against the stand-in server. */
public class StockListTest extends ServerTestBase {

    @Before
    public void signIn() {
        // Waiting for the token makes the list's first request go out signed in.
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    /**
     * Builds and starts the list screen from the extras a caller would pass; extraKey and extra
     * choose whether a distributor or a dealer is shown.
     */
    private StockListActivity open(String type, String extraKey, java.io.Serializable extra, boolean dealerOrder) {
        Intent intent = new Intent(context, StockListActivity.class).putExtra("TYPE", type).putExtra("SELECT_ONLY", true)
                .putExtra(extraKey, extra).putExtra("FOR_DEALER_ORDER", dealerOrder);
        return Robolectric.buildActivity(StockListActivity.class, intent).setup().get();
    }

    private static DistributorDTO distributor(long id) {
        // Only the id goes into the JSON, so every other field keeps Gson's default.
        return new Gson().fromJson("{\"id\":" + id + "}", DistributorDTO.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsADistributorsStockWithTotalsFiltersByBrandAndPicksAProduct() {
        StockListActivity a = open("DISTRIBUTOR_STOCK_LIST", "DISTRIBUTOR_DETAILS_KEY", distributor(1), false);
        ListView list = a.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Mango Juice 250ml", "Potato Chips 50g"), rowTexts(list));
        // 160 is the unit sum of both rows, 120 + 40.
        assertEquals("160", text(a, R.id.tv_total_count));
        assertEquals("3,560.00", text(a, R.id.tvTotalAmount));   // 120 x 24.50 + 40 x 15.50

        // the filter dialog lists the brands; picking Beverages reloads with that brand only
        shadowOf(a).clickMenuItem(R.id.action_filter);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("filter")).getDialog();
        // The brand list fills after the dialog opens, so the test waits for its four entries.
        // Position 0 is all brands and position 1 is Beverages.
        await(() -> dialog.getListView().getAdapter().getCount() == 4);
        dialog.getListView().performItemClick(null, 1, 1);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("Mango Juice 250ml"), rowTexts(list));
        // Only Mango Juice remains, so the total is 120 x 24.50 = 2,940.00, without the 40 x 15.50
        // = 620.00 of the chips.
        assertEquals("2,940.00", text(a, R.id.tvTotalAmount));

        list.performItemClick(null, 0, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Product 11 is Mango Juice, the only row left after filtering.
        assertEquals(Long.valueOf(11), ((ProductDTO) shadowOf(a).getResultIntent().getSerializableExtra("PRODUCT_DETAILS_KEY")).getId());
    }

    @Test
    public void theSearchStaysAppliedWhenABrandReloadsTheList() {
        StockListActivity a = open("DISTRIBUTOR_STOCK_LIST", "DISTRIBUTOR_DETAILS_KEY", distributor(1), false);
        ListView list = a.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        // The toolbar's own menu is used here rather than a separately built one. That way the
        // query sits in the search view the screen itself holds, and the screen still applies it
        // when the list reloads.
        Toolbar bar = a.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem search = bar.getMenu().findItem(R.id.action_search);
        // Expanding the item first opens the search view as a user tap would, before the query is
        // submitted.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("chips", true);
        await(() -> rowTexts(list).equals(List.of("Potato Chips 50g")));

        // all brands: the list asks again, and the search box still says chips
        shadowOf(a).clickMenuItem(R.id.action_filter);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("filter")).getDialog();
        await(() -> dialog.getListView().getAdapter().getCount() == 4);
        // The current adapter is kept so the test can wait for a new one. Without this, the check
        // below could pass on the old, already filtered list before the reload arrives.
        Object shown = list.getAdapter();
        dialog.getListView().performItemClick(null, 0, 0);
        await(() -> list.getAdapter() != shown);
        await(() -> rowTexts(list).equals(List.of("Potato Chips 50g")));
    }

    @Test
    public void searchesTheReturnStockOnSubmit() {
        // Return stock uses the same screen with another TYPE; for distributor 1 it lists the same
        // two products.
        StockListActivity a = open("DISTRIBUTOR_RETURN_STOCK_LIST", "DISTRIBUTOR_DETAILS_KEY", distributor(1), false);
        ListView list = a.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Mango Juice 250ml", "Potato Chips 50g"), rowTexts(list));

        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("chips", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("Potato Chips 50g"), rowTexts(list));
        list.performItemClick(null, 0, 0);
        // Product 12 is Potato Chips, the one row left after searching "chips".
        assertEquals(Long.valueOf(12), ((ProductDTO) shadowOf(a).getResultIntent().getSerializableExtra("PRODUCT_DETAILS_KEY")).getId());
    }

    @Test
    public void totalsTheReturnStock() {
        StockListActivity a = open("DISTRIBUTOR_RETURN_STOCK_LIST", "DISTRIBUTOR_DETAILS_KEY", distributor(1), false);
        ListView list = a.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        // 7 units is 5 + 2 returned, not the 160 of regular stock, so the totals come from the
        // return stock's own quantities.
        assertEquals("7", text(a, R.id.tv_total_count));
        assertEquals("153.50", text(a, R.id.tvTotalAmount));   // 5 x 24.50 + 2 x 15.50
    }

    @Test
    public void showsADealersStockAndSaysWhenThereIsNone() {
        DealerDTO karim = new Gson().fromJson("{\"id\":1}", DealerDTO.class);
        // FOR_DEALER_ORDER is true for both dealer opens; dealer 1 lists two products.
        StockListActivity a = open("DEALER_STOCK_LIST", "DEALER_DETAILS_KEY", karim, true);
        ListView list = a.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Mango Juice 250ml", "Lemon Soda 500ml"), rowTexts(list));

        DealerDTO closed = new Gson().fromJson("{\"id\":3}", DealerDTO.class);
        StockListActivity empty = open("DEALER_STOCK_LIST", "DEALER_DETAILS_KEY", closed, true);
        // The dialog may not exist yet, so the check needs the null test as well as the message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Nothing found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The list still gets an adapter, with no rows, so getCount reads 0 rather than the
        // adapter being null.
        assertEquals(0, ((ListView) empty.findViewById(R.id.list)).getAdapter().getCount());
    }
}
