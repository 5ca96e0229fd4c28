/*
 * Covers the distributor list in its three modes: browsing from the dashboard, picking for a
 * calling screen, and the customer-create flow keyed by TYPE and MARKET_ID. picker() runs
 * DistributorSync and waits until the local search repository holds five distributors before
 * starting the screen, so the first load finds the synced rows. The customer-create tests check
 * the server's request log and its row order. The filter tests drive the real filter activity,
 * hand its result intent back to the list through receiveResult, and check the redrawn rows.
 */
package com.dalveno.rtm.distributors;

import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import static com.dalveno.rtm.support.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.ui.distributor.DistributorDetailsActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.distributor.DistributorListFilterActivity;
import com.dalveno.generic.ui.market.MarketActivity;
import com.dalveno.rtm.R;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

import repository.DistributorSearchRepository;
import repository.DistributorSync;

public class DistributorListActivityTest extends SignedInTestBase {

    private boolean synced() {
        // Five counts every synced distributor, including the inactive one that the list leaves
        // out, which is why four rows are shown.
        return new DistributorSearchRepository(context).getAll().size() == 5;
    }

    private DistributorListActivity picker(Intent intent) {
        // The sync must finish before the activity starts; starting first could show an empty
        // list.
        DistributorSync.sync(context);
        await(this::synced);
        return Screens.start(DistributorListActivity.class, intent);
    }

    @Test
    public void browsesActiveDistributorsFromTheMenuAndSearchesThem() {
        Intent intent = Screens.openFromDashboard("Distributors", this::synced);
        // The dashboard item must resolve to the list activity itself.
        assertEquals(DistributorListActivity.class.getName(), intent.getComponent().getClassName());
        DistributorListActivity activity = Screens.start(DistributorListActivity.class, intent);
        // the inactive Delta Supply is left out
        assertEquals(List.of("Bhuiyan Traders", "Chowdhury Enterprise", "Faruk Store", "Rahman Distribution"), rows(activity, R.id.list));

        // "mirpur" matches the market, not a name, and leaves two rows.
        Screens.search(activity, "mirpur");
        await(() -> rows(activity, R.id.list).size() == 2);
        assertEquals(List.of("Chowdhury Enterprise", "Rahman Distribution"), rows(activity, R.id.list));
        Screens.search(activity, "no such distributor");
        await(() -> rows(activity, R.id.list).isEmpty());
    }

    @Test
    public void filtersByMarketAndType() {
        DistributorListActivity list = picker(new Intent(context, DistributorListActivity.class));
        // The menu item is passed straight to onOptionsItemSelected. The filter is started for
        // result, and its intent is later the key that receiveResult matches.
        list.onOptionsItemSelected(Screens.optionsMenu(list).findItem(R.id.action_filter));
        Intent filterIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        DistributorListFilterActivity filter = Screens.start(DistributorListFilterActivity.class, filterIntent);

        Spinner types = filter.findViewById(R.id.spinner_distributor_type);
        // The type spinner holds "All" plus two types; index 2 picks the second type.
        assertEquals(3, types.getCount());
        assertEquals("All", types.getItemAtPosition(0));
        types.setSelection(2);
        // Idling runs the spinner's selection callback before the market is picked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        filter.findViewById(R.id.iv_market_add).performClick();
        Intent marketIntent = shadowOf(filter).getNextStartedActivityForResult().intent;
        assertEquals(MarketActivity.class.getName(), marketIntent.getComponent().getClassName());
        MarketDTO mirpur = new Gson().fromJson("{\"id\":6,\"marketName\":\"Mirpur Territory\"}", MarketDTO.class);
        // The market picker is never run; its result is injected as an id-only MarketDTO for
        // market 6.
        shadowOf(filter).receiveResult(marketIntent, Activity.RESULT_OK, new Intent().putExtra("MARKET_DETAILS_KEY", mirpur));
        assertEquals("Mirpur Territory", ((TextView) filter.findViewById(R.id.tv_market)).getText().toString());

        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Passing the filter's result intent back makes the list apply type index 2 with market 6,
        // which leaves one distributor.
        shadowOf(list).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        assertEquals(List.of("Chowdhury Enterprise"), rows(list, R.id.list));
    }

    @Test
    public void picksOneOfTheCustomersDistributorsForTheCallingScreen() {
        // as PaymentAddActivity asks for a distributor of the customer
        CustomerDTO customer = new Gson().fromJson("{\"id\":5}", CustomerDTO.class);
        // SELECT_ONLY with the customer DTO limits rows to that customer's distributors and makes
        // a tap return a result instead of opening details.
        Intent intent = new Intent(context, DistributorListActivity.class).putExtra("SELECT_ONLY", true).putExtra("CUSTOMER_DETAILS_KEY", customer);
        DistributorListActivity activity = picker(intent);
        assertEquals(List.of("Chowdhury Enterprise", "Rahman Distribution"), rows(activity, R.id.list));

        Screens.tapRow(activity, R.id.list, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Row 1 of the customer's two distributors carries code D-001. The assertion below shows
        // the picker finishes right after returning it.
        DistributorDTO picked = (DistributorDTO) shadowOf(activity).getResultIntent().getSerializableExtra("DISTRIBUTOR_DETAILS_KEY");
        assertEquals("D-001", picked.getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsOneMarketsDistributorsFromTheServer() {
        Intent intent = new Intent(context, DistributorListActivity.class).putExtra("TYPE", "TYPE_CUSTOMER_CREATE").putExtra("MARKET_ID", 6L);
        // No sync here: this mode asks the server for the market's distributors and keeps the
        // server's order.
        DistributorListActivity activity = Screens.start(DistributorListActivity.class, intent);
        await(() -> rows(activity, R.id.list).size() == 2);
        assertEquals(List.of("Rahman Distribution", "Chowdhury Enterprise"), rows(activity, R.id.list));
        // Log entries have the form "METHOD path".
        assertTrue(server.getRequestLog().contains("POST distributor/list"));
    }

    @Test
    public void aFilterInTheCustomerCreateFlowKeepsToTheFlowsMarket() {
        Intent intent = new Intent(context, DistributorListActivity.class).putExtra("TYPE", "TYPE_CUSTOMER_CREATE").putExtra("MARKET_ID", 6L);
        DistributorListActivity list = picker(intent);
        await(() -> rows(list, R.id.list).size() == 2);

        list.onOptionsItemSelected(Screens.optionsMenu(list).findItem(R.id.action_filter));
        Intent filterIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        DistributorListFilterActivity filter = Screens.start(DistributorListFilterActivity.class, filterIntent);
        // The filter opens with "All", so applying it adds no type restriction.
        assertEquals("All", ((Spinner) filter.findViewById(R.id.spinner_distributor_type)).getSelectedItem());
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        // The rows are the same before and after, so the redraw is detected by adapter identity
        // instead.
        Object shownBefore = ((ListView) list.findViewById(R.id.list)).getAdapter();
        shadowOf(list).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // the list is redrawn (from the server's answer) with the market's distributors only
        await(() -> ((ListView) list.findViewById(R.id.list)).getAdapter() != shownBefore);
        assertEquals(List.of("Rahman Distribution", "Chowdhury Enterprise"), rows(list, R.id.list));
    }

    @Test
    public void aMarketWithoutDistributorsShowsNothingFound() {
        Intent intent = new Intent(context, DistributorListActivity.class).putExtra("TYPE", "TYPE_CUSTOMER_CREATE").putExtra("MARKET_ID", 1L);
        DistributorListActivity activity = Screens.start(DistributorListActivity.class, intent);
        // Market 1 has no distributors. The screen reports "Nothing found" by dialog and leaves
        // the list empty.
        await(() -> "Nothing found".equals(Screens.latestDialogMessage()));
        assertTrue(rows(activity, R.id.list).isEmpty());
    }

    @Test
    public void opensADistributorsDetails() {
        DistributorListActivity activity = picker(new Intent(context, DistributorListActivity.class));
        // Row 3 of the alphabetical synced list is the distributor with code D-001.
        Screens.tapRow(activity, R.id.list, 3);
        Intent details = shadowOf(activity).getNextStartedActivity();
        DistributorDetailsActivity screen = Screens.start(DistributorDetailsActivity.class, details);
        List<String> texts = texts(screen.findViewById(android.R.id.content));
        // Each detail is shown as a prefixed label; containsAll ignores their order and the other
        // texts.
        assertTrue(texts.containsAll(List.of("Rahman Distribution", "ID: D-001", "Owner: Abdur Rahman", "Mobile: 01711000001",
                "Type: Super Distributor", "Market: Mirpur Territory", "Active: Yes")));
    }
}
