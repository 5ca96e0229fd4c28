/*
 * Drives the customer list screen through Robolectric against the server's seeded customers: as a
 * picker, from the dashboard, and through its filter screen. Each test builds the activity with
 * setup(), then polls names() until the rows that load asynchronously are shown before acting
 * through menus, row taps and activity results. Child screens are never run to produce their
 * answers. The test hands their request intents back with receiveResult, so the list and filter
 * screens receive exactly the values built here. The asset filter row is visible once user 1 is
 * saved as the signed-in user, and hidden when it is not.
 */
package com.dalveno.rtm.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.customer.CustomerListFilterActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.market.MarketActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import filters.CustomerFilter;
import helper.UserUtils;

public class CustomerListTest extends CustomerTestBase {

    /**
     * Types into the search view held by the options menu's search action. Submit is false, so the
     * list has to narrow as the query text changes, not on submission.
     */
    private static void search(Activity activity, String text) {
        ((SearchView) Screens.optionsMenu(activity).findItem(R.id.action_search).getActionView()).setQuery(text, false);
    }

    @Test
    public void picksACustomerForTheCallingScreen() {
        // as InvoiceListFilterActivity, PaymentAddActivity and the other pickers' callers open it
        Intent pick = new Intent(context, CustomerListActivity.class).putExtra("SELECT_ONLY", true);
        // SELECT_ONLY turns the list into a picker: a row tap returns the customer as a result and
        // finishes, instead of opening details as in the dashboard test.
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class, pick).setup().get();
        // Rows arrive from the server after setup, so the test polls until three are shown before
        // asserting their order.
        await(() -> names(list).size() == 3);
        // the three pending customers are left out
        assertEquals(List.of("Karim Store", "Bismillah Traders", "Nobin Stores"), names(list));

        // A query that matches nothing must empty the list and reveal the empty-state view
        // tv_empty.
        search(list, "no such shop");
        assertTrue(names(list).isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty).getVisibility());

        // The query is lower-case, yet one row remains, Bismillah Traders, whose code is C-1002.
        search(list, "c-1002");
        assertEquals(List.of("Bismillah Traders"), names(list));
        // Row 0 is the only remaining row, so the result under CUSTOMER_DETAILS_KEY must be
        // customer id 2 with its market name.
        Screens.tapRow(list, R.id.list_view, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        CustomerDTO picked = (CustomerDTO) shadowOf(list).getResultIntent().getSerializableExtra("CUSTOMER_DETAILS_KEY");
        assertEquals(Long.valueOf(2), picked.getId());
        assertEquals("Kawran Bazar", picked.getMarketName());
        // A picker finishes itself after answering; in the dashboard test the list stays open
        // instead.
        assertTrue(list.isFinishing());
    }

    @Test
    public void dashboardEntryOpensTheListAndARowOpensTheDetails() {
        // Tapping the tile only requests the list, so the started intent is read back and the list
        // is built from it by hand.
        HomeActivity home = Screens.tapDashboard("Customers");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomerListActivity.class.getName(), opened.getComponent().getClassName());

        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class, opened).setup().get();
        await(() -> names(list).size() == 3);
        Screens.tapRow(list, R.id.list_view, 0);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomerDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Without SELECT_ONLY a row tap starts the details screen and the list is not finished.
        assertFalse(list.isFinishing());

        CustomerDetailsActivity screen = Robolectric.buildActivity(CustomerDetailsActivity.class, details).setup().get();
        // The whole content tree is searched, so the assertion does not depend on which view holds
        // each value.
        List<String> shown = texts(screen.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.containsAll(List.of("Karim Store", "C-1001", "01710000001", "12 Station Road", "Mirpur Bazar", "APPROVED")));
        // Coordinates are shown with six decimals: 23.8041 becomes 23.804100.
        assertTrue(shown.contains("23.804100, 90.363800"));
        // approval is only offered on pending customers
        assertEquals(View.GONE, screen.findViewById(R.id.btn_approve).getVisibility());
    }

    @Test
    public void filterByMarketDistributorAndAssetNarrowsTheList() {
        // Saves user 1 from the server store as the signed-in user before the list opens; the
        // asset row check below depends on it.
        UserUtils.saveUser(context, new Gson().fromJson(server.store.find("users", 1), UserDTO.class));
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class, new Intent(context, CustomerListActivity.class)).setup().get();
        await(() -> names(list).size() == 3);
        // Calls the handler directly with the menu's filter item, which must open the filter
        // screen for a result, not as a plain start.
        list.onOptionsItemSelected(Screens.optionsMenu(list).findItem(R.id.action_filter));
        ShadowActivity.IntentForResult openFilter = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CustomerListFilterActivity.class.getName(), openFilter.intent.getComponent().getClassName());

        CustomerListFilterActivity filter = Robolectric.buildActivity(CustomerListFilterActivity.class, openFilter.intent).setup().get();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.llHasAsset).getVisibility());

        // the market picker (MarketActivity) hands back the market it was given
        filter.findViewById(R.id.iv_market_add).performClick();
        ShadowActivity.IntentForResult marketPicker = shadowOf(filter).getNextStartedActivityForResult();
        assertEquals(MarketActivity.class.getName(), marketPicker.intent.getComponent().getClassName());
        MarketDTO market = new MarketDTO();
        market.setId(1L);
        market.setMarketName("Mirpur Bazar");
        // The market picker is not run. Its answer is delivered against its request intent, so the
        // filter's result handler fills the market label.
        shadowOf(filter).receiveResult(marketPicker.intent, Activity.RESULT_OK, new Intent().putExtra("MARKET_DETAILS_KEY", market));
        assertEquals("Mirpur Bazar", ((TextView) filter.findViewById(R.id.tv_market)).getText().toString());
        // Once a market is chosen its add button hides; the removal test shows it coming back.
        assertEquals(View.GONE, filter.findViewById(R.id.iv_market_add).getVisibility());

        // so does the distributor picker, opened for selection only
        filter.findViewById(R.id.iv_distributor_add).performClick();
        ShadowActivity.IntentForResult distributorPicker = shadowOf(filter).getNextStartedActivityForResult();
        assertEquals(DistributorListActivity.class.getName(), distributorPicker.intent.getComponent().getClassName());
        // The distributor list is opened in picker mode, the same flag the first test passes to
        // the customer list.
        assertTrue(distributorPicker.intent.getBooleanExtra("SELECT_ONLY", false));
        DistributorDTO distributor = new DistributorDTO();
        distributor.setId(1L);
        distributor.setName("Rahman Distribution");
        shadowOf(filter).receiveResult(distributorPicker.intent, Activity.RESULT_OK, new Intent().putExtra("DISTRIBUTOR_DETAILS_KEY", distributor));
        assertEquals("Rahman Distribution", ((TextView) filter.findViewById(R.id.tv_distributor)).getText().toString());

        ((Spinner) filter.findViewById(R.id.spinnerHasAsset)).setSelection(1);
        // The spinner's selection reaches its listener through the main looper, so the looper is
        // drained before apply reads the value.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Apply returns the filter under FILTER_DETAILS; position 1 of the asset spinner gives
        // hasAsset TRUE.
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        CustomerFilter chosen = (CustomerFilter) result.getSerializableExtra("FILTER_DETAILS");
        assertEquals(Boolean.TRUE, chosen.getHasAsset());

        // Returning the filter to the list reloads it. Only Karim Store remains for market 1,
        // distributor 1 and hasAsset TRUE.
        shadowOf(list).receiveResult(openFilter.intent, Activity.RESULT_OK, result);
        await(() -> names(list).equals(List.of("Karim Store")));
        // At least two list requests are expected: the first load and the filtered reload.
        assertTrue(server.getRequestLog().stream().filter("POST customer/list"::equals).count() >= 2);
    }

    @Test
    public void removingAChoiceClearsItFromTheFilter() {
        // The filter screen starts from an existing filter, so its fields are prefilled from it.
        CustomerFilter given = new CustomerFilter();
        MarketDTO market = new MarketDTO();
        market.setId(2L);
        market.setMarketName("Kawran Bazar");
        given.setMarket(market);
        given.setHasAsset(Boolean.TRUE);
        CustomerListFilterActivity filter = Robolectric.buildActivity(CustomerListFilterActivity.class,
                new Intent(context, CustomerListFilterActivity.class).putExtra("FILTER_DETAILS", given)).setup().get();
        assertEquals("Kawran Bazar", ((TextView) filter.findViewById(R.id.tv_market)).getText().toString());
        // without VIEW_ASSET the asset row stays hidden and the incoming value is kept
        assertEquals(View.GONE, filter.findViewById(R.id.llHasAsset).getVisibility());

        // Removing the market resets the label to a dash and shows the add button again.
        filter.findViewById(R.id.iv_market_remove).performClick();
        assertEquals("-", ((TextView) filter.findViewById(R.id.tv_market)).getText().toString());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.iv_market_add).getVisibility());
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        CustomerFilter chosen = (CustomerFilter) shadowOf(filter).getResultIntent().getSerializableExtra("FILTER_DETAILS");
        assertEquals(null, chosen.getMarket());
        // hasAsset comes back TRUE although its row was hidden, so hiding the row must not clear
        // the value.
        assertEquals(Boolean.TRUE, chosen.getHasAsset());
    }
}
