/*
 * Drives the serial-based stock list through two entries against the test server. Opened from the
 * dashboard with no distributor, the server's refusal shows as a dialog over an empty list. Opened
 * from an Intent naming distributor 1 in select-only mode, it loads three serial rows with their
 * total. A submitted search narrows them, and a row tap ends the screen with RESULT_OK and the
 * chosen product.
 */
package com.dalveno.rtm.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.ui.stock.ProductSerialBasedStockListActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import auth.TokenHelper;

/** A distributor's serial-tracked stock: listed, searched and picked, against the stand-in server. */
public class SerialStockListTest extends ServerTestBase {

    @Before
    public void signIn() {
        // The token comes back later, so each test waits until it is stored before any screen
        // calls the server.
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    private static String dialogText() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void listsSearchesAndPicksADistributorsSerialStock() {
        // from the dashboard no distributor is given: the server refuses and the screen says so
        ProductSerialBasedStockListActivity fromMenu = Screens.openFromDashboard("Serial stock", ProductSerialBasedStockListActivity.class);
        // The message is read from the latest alert dialog even if it was dismissed. Waiting on it
        // also means the load attempt has ended, so the empty-adapter check below sees the final
        // state.
        await(() -> "Distributor is required".equals(dialogText()));
        assertEquals(0, ((ListView) fromMenu.findViewById(R.id.list)).getAdapter().getCount());

        // Only the id is set; the remaining fields keep Gson's defaults.
        DistributorDTO rahman = new Gson().fromJson("{\"id\":1}", DistributorDTO.class);
        Intent intent = new Intent(context, ProductSerialBasedStockListActivity.class).putExtra("TYPE", "DISTRIBUTOR_STOCK_LIST")
                .putExtra("DISTRIBUTOR_DETAILS_KEY", rahman).putExtra("SELECT_ONLY", true);
        ProductSerialBasedStockListActivity a = Robolectric.buildActivity(ProductSerialBasedStockListActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.list);
        // Two rows share a product name, so the list holds one row per serial, not per product,
        // and the total count reads 3.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("Display Cooler", "Display Cooler", "Visi Freezer"), Screens.rowTexts(list));
        assertEquals("3", ((TextView) a.findViewById(R.id.tv_total_count)).getText().toString());

        // The menu is built by hand so the search view's action view can be reached; submitting
        // with true fires the query listener.
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("vf-000000002001", true);
        // Running the main looper's pending work lets the submitted query filter the list before
        // its rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("Visi Freezer"), Screens.rowTexts(list));
        list.performItemClick(null, 0, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Product 16 is the one behind the single Visi Freezer row left after the search.
        assertEquals(Long.valueOf(16), ((ProductDTO) shadowOf(a).getResultIntent().getSerializableExtra("PRODUCT_DETAILS_KEY")).getId());
    }
}
