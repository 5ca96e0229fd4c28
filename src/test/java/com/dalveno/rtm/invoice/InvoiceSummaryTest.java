/*
 * Exercises the invoice summary screen and the invoice filter screen with Robolectric against the
 * server the tests share. Before each test, the set-up obtains a token and opens the dashboard's
 * Summary entry so the profile's payment setting is loaded. Helpers build the Intent the summary
 * expects and find its current or history page by the fragment's HISTORY argument. Other helpers
 * read that page's rows as "text1 | text2" and its totals line. One test follows the summary
 * through the filter screen and back with a filter result; the other starts the filter screen
 * alone with an incoming filter and reads the result it sets.
 */
package com.dalveno.rtm.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.ui.invoice.InvoiceListFilterActivity;
import com.dalveno.generic.ui.invoice.InvoiceSummaryActivity;
import com.dalveno.generic.ui.market.MarketActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import a8.InvoiceSummaryPageFragment;
import auth.TokenHelper;
import q1.InvoiceFilter;

/** The invoice summary (tabs of invoices and their history) and the invoice filter screen, against the stand-in server. */
public class InvoiceSummaryTest extends ServerTestBase {

    @Before
    public void signIn() {
        TokenHelper.refreshToken(context);
        // The token arrives asynchronously, so nothing else may start until it is stored.
        await(() -> TokenHelper.getToken(context) != null);
        // the profile, for the payment setting that offers the UNPAID status
        Screens.tapDashboard("Summary");
    }

    /** The Intent the option screen builds for a summary of one kind. */
    private static Intent summaryIntent(boolean primary, boolean forDealerOrder) {
        // The extras are those the option screen sends for a summary: type 2, the two kind flags,
        // and the history TYPE.
        return new Intent(RuntimeEnvironment.getApplication(), InvoiceSummaryActivity.class).putExtra("SUMMARY_TYPE", 2)
                .putExtra("IS_PRIMARY", primary).putExtra("FOR_DEALER_ORDER", forDealerOrder).putExtra("TYPE", "INVOICE_HISTORY_FROM_SUMMARY");
    }

    /**
     * The summary holds two page fragments that differ only in their HISTORY argument; requireView
     * throws if the matching page has no view yet.
     */
    private static View page(InvoiceSummaryActivity summary, boolean history) {
        for (Fragment f : summary.getSupportFragmentManager().getFragments()) {
            if (f instanceof InvoiceSummaryPageFragment && f.requireArguments().getBoolean("HISTORY") == history) return f.requireView();
        }
        // This is reached when neither page is attached yet, e.g. before the summary has added its
        // fragments.
        throw new AssertionError("no page");
    }

    private static List<String> rows(View page) {
        ListView list = page.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        // A page without an adapter yields an empty list instead of throwing, which is how the
        // unloaded history page compares equal to List.of().
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is rendered fresh with no recycled view, so the texts come from the
            // adapter's current data.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " | " + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private static String totals(View page) {
        return ((TextView) page.findViewById(R.id.tv_summary_totals)).getText().toString();
    }

    @Test
    public void summarisesDistributorInvoicesAndFiltersCreatedOnesOfTheWeek() {
        InvoiceSummaryActivity summary = Screens.start(InvoiceSummaryActivity.class, summaryIntent(true, false));
        // the option screen's summary starts from today: no distributor invoice is dated today
        await(() -> server.getRequestLog().contains("POST invoice-history/list") && server.getRequestLog().contains("POST distributor-invoice/list"));
        assertEquals("0 invoices, total 0.00", totals(page(summary, false)));
        assertEquals(List.of(), rows(page(summary, true)));

        // the filter item opens the filter screen with this kind's fields
        summary.onOptionsItemSelected(Screens.optionsMenu(summary).findItem(0));
        Intent toFilter = shadowOf(summary).getNextStartedActivity();
        assertEquals(InvoiceListFilterActivity.class.getName(), toFilter.getComponent().getClassName());
        // Starting the filter screen from the summary's own Intent makes it show the fields for
        // the distributor kind.
        InvoiceListFilterActivity filter = Screens.start(InvoiceListFilterActivity.class, toFilter);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.llStatus).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.ll_customer).getVisibility());
        // Calling the callback directly sets the range to from seven days ago until now, as a date
        // picker would.
        filter.onDateRangeChanged(daysAgo(7), Calendar.getInstance());
        Spinner status = filter.findViewById(R.id.spinner_status);
        // paying from invoices is on, so Unpaid is offered last
        assertEquals("Unpaid", status.getAdapter().getItem(6));
        status.setSelection(1);
        assertEquals("Created", status.getSelectedItem());
        // a market pick that is given up leaves the filter as it was
        filter.findViewById(R.id.iv_market_add).performClick();
        Intent toMarket = shadowOf(filter).getNextStartedActivity();
        assertEquals(MarketActivity.class.getName(), toMarket.getComponent().getClassName());
        shadowOf(filter).receiveResult(toMarket, Activity.RESULT_CANCELED, null);
        // A canceled pick with no data keeps the add icon visible, so no market was set.
        assertEquals(View.VISIBLE, filter.findViewById(R.id.iv_market_add).getVisibility());
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // The filter's own result Intent is handed back, so the summary receives exactly what
        // apply produced.
        shadowOf(summary).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        await(() -> rows(page(summary, false)).size() == 3 && rows(page(summary, true)).size() == 3);
        // the created ones of the week, newest first; DI-0004 is completed
        assertTrue(rows(page(summary, false)).get(0).startsWith("#3 Rahman Distribution"));
        assertTrue(rows(page(summary, false)).get(2).startsWith("#1 Rahman Distribution"));
        // 160,180.00 is the 257,180 total of the four week's invoices minus the completed one's
        // 97,000.
        assertEquals("3 invoices, total 160,180.00", totals(page(summary, false)));
        // A history row ends with its invoice count, amount and paid amount.
        assertTrue(rows(page(summary, true)).get(0).endsWith("1 invoices · 142,000.00 · paid 0.00"));
        assertEquals("3 invoices, total 160,180.00", totals(page(summary, true)));
    }

    @Test
    public void filterShowsTheFieldsOfTheKindAndPreselectsTheIncomingStatusAndMarket() {
        InvoiceFilter incoming = new InvoiceFilter();
        incoming.setInvoiceStatus("CANCELED");
        MarketDTO market = new MarketDTO();
        // The incoming filter carries a status and a non-null market, so the screen must preselect
        // both.
        incoming.setMarket(market);
        // customer-to-dealer invoices: no status, no distributor; a customer field
        InvoiceListFilterActivity filter = Screens.start(InvoiceListFilterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvoiceListFilterActivity.class).putExtra("IS_PRIMARY", false)
                        .putExtra("FOR_DEALER_ORDER", true).putExtra("FILTER_DETAILS", incoming));
        // IS_PRIMARY false with FOR_DEALER_ORDER true selects the customer-to-dealer layout.
        assertEquals(View.GONE, filter.findViewById(R.id.llStatus).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.ll_distributor).getVisibility());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.ll_customer).getVisibility());
        // the status is found in the screen's own list, which is ordered otherwise than the enum
        assertEquals("Canceled", ((Spinner) filter.findViewById(R.id.spinner_status)).getSelectedItem());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.iv_market_remove).getVisibility());
        filter.findViewById(R.id.iv_market_remove).performClick();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.iv_market_add).getVisibility());
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        InvoiceFilter applied = (InvoiceFilter) shadowOf(filter).getResultIntent().getSerializableExtra("FILTER_DETAILS");
        // Removing the market leaves the applied filter with a null market, while its status
        // passes through unchanged.
        assertEquals(null, applied.getMarket());
        assertEquals("CANCELED", applied.getInvoiceStatus());
    }
}
