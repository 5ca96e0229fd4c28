/*
 * Drives the invoice screens through Robolectric, starting from the dashboard, and checks what
 * they show and which screens they start against the records the server holds. The static list
 * helper opens the option screen, clicks a kind button, starts the list from the Intent that click
 * recorded and waits for rows. The details helper then taps a row and waits until the screen has
 * both fetched and drawn lines. The small readers turn views into strings and server records into
 * status values for the asserts. The server, context, await, texts and signInAs come from the
 * inherited base class, and each test builds its own chain of screens in that order.
 */
package com.dalveno.rtm.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorInvoiceDTO;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.delivery.DeliveryAddActivity;
import com.dalveno.generic.ui.invoice.InvoiceDetailsActivity;
import com.dalveno.generic.ui.invoice.InvoiceListActivity;
import com.dalveno.generic.ui.invoice.InvoiceListFilterActivity;
import com.dalveno.generic.ui.invoice.InvoiceOptionActivity;
import com.dalveno.generic.ui.invoice.InvoiceSummaryActivity;
import com.dalveno.generic.ui.payment.PaymentAddActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import database.CustomerRepository;
import q1.InvoiceFilter;

/**
 * The invoice screens as the dashboard opens them: the kind chosen on the option screen, its list
 * with the filter's result, an invoice's details with its lines, its cancel, and the payment and
 * delivery screens it opens; against the stand-in server's stored invoices (delivery.json).
 */
public class InvoiceDetailsTest extends SignedInTestBase {

    /** The dashboard entry, the option screen's button for the kind, and the list it opens, loaded. */
    private static InvoiceListActivity list(String entry, int kindButton) {
        // Entering through the dashboard lets the entry decide what the list holds: by the tests'
        // own expectations, "Invoices" lists four distributor invoices, while "Invoices Waiting
        // for Delivery" lists only three open ones.
        InvoiceOptionActivity option = Screens.openFromDashboard(entry, InvoiceOptionActivity.class);
        option.findViewById(kindButton).performClick();
        // The click only records the Intent on the shadow, so the list is built from that exact
        // Intent and receives whatever extras the option screen put in it.
        InvoiceListActivity list = Screens.start(InvoiceListActivity.class, shadowOf(option).getNextStartedActivity());
        // The list loads asynchronously, and a kind with no invoices never meets this condition.
        await(() -> !Screens.rows(list, R.id.list_view).isEmpty());
        return list;
    }

    /** Taps the list's row and opens the details screen it starts, loaded from the server. */
    private InvoiceDetailsActivity details(InvoiceListActivity list, int row) {
        // This snapshot lets the wait below count only requests made after the tap, not those left
        // over from loading the list.
        int fetched = server.getRequestLog().size();
        Screens.tapRow(list, R.id.list_view, row);
        InvoiceDetailsActivity screen = Screens.start(InvoiceDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        // Both conditions must hold: a new request proves the screen fetched the invoice, and at
        // least one drawn line proves the response was shown; an invoice without lines would never
        // satisfy this.
        await(() -> server.getRequestLog().size() > fetched && lines(screen).size() > 0);
        return screen;
    }

    /**
     * Each child row becomes the texts of its views in display order, e.g. ["Display Cooler",
     * "45000.00", "2", "0.00", "90000.00"], where 45000.00 × 2 gives the 90000.00 at the end.
     */
    private static List<List<String>> lines(Activity screen) {
        LinearLayout rows = screen.findViewById(R.id.ll_invoice_product_list);
        List<List<String>> found = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) found.add(texts(rows.getChildAt(i)));
        return found;
    }

    private static String text(Activity screen, int id) {
        // The cast fails with ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both read as false; that is why the
        // print check below compares with GONE directly.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String status(String kind, long id) {
        // Reads the record from the server's store by collection name and id, so an assert checks
        // what the server kept rather than what the screen displays.
        return server.store.find(kind, id).get("status").getAsString();
    }

    @Test
    public void choosesTheDistributorKindAndListsItsInvoicesThenFiltersThemByStatus() {
        InvoiceListActivity list = list("Invoices", R.id.btn_distributor_invoice);
        // the last 14 days' distributor invoices, newest first
        assertEquals(4, Screens.rows(list, R.id.list_view).size());
        assertEquals("4", text(list, R.id.tv_count));
        // The amount is matched with contains because its formatting on screen is not pinned here;
        // the actual text is the failure message.
        assertTrue(text(list, R.id.tv_total_amount), text(list, R.id.tv_total_amount).contains("257180"));
        Screens.search(list, "#3");
        // A row's text is the invoice number followed by the distributor name, and the search is
        // applied asynchronously, hence the wait.
        await(() -> Screens.rows(list, R.id.list_view).equals(List.of("#3 Rahman Distribution")));
        Screens.search(list, "");
        await(() -> Screens.rows(list, R.id.list_view).size() == 4);

        // the menu's filter opens the filter screen, which hands back its filter: the completed ones only
        list.onOptionsItemSelected(Screens.optionsMenu(list).findItem(R.id.action_filter));
        // The filter screen is never started here: the test edits the filter the list put in the
        // extras and hands it back, as that screen would.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(InvoiceListFilterActivity.class.getName(), opened.getComponent().getClassName());
        InvoiceFilter filter = (InvoiceFilter) opened.getSerializableExtra("FILTER_DETAILS");
        // Only the status changes, so every other field of the list's filter comes back unchanged.
        filter.setInvoiceStatus("COMPLETED");
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("FILTER_DETAILS", filter));
        // One of the four invoices is COMPLETED, and its 97000 is the new total.
        await(() -> Screens.rows(list, R.id.list_view).size() == 1);
        assertEquals("1", text(list, R.id.tv_count));
        assertTrue(text(list, R.id.tv_total_amount).contains("97000"));

        // the summary of what the list shows, with its filter
        list.findViewById(R.id.tv_view_summary).performClick();
        Intent summary = shadowOf(list).getNextStartedActivity();
        assertEquals(InvoiceSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The summary opened from the list carries type 1, while the one reached from the option
        // screen in the next test carries 2.
        assertEquals(1, summary.getIntExtra("SUMMARY_TYPE", 0));
        assertEquals("COMPLETED", ((InvoiceFilter) summary.getSerializableExtra("FILTER")).getInvoiceStatus());
    }

    @Test
    public void choosesTheDealerKindFromInvoiceSummaryAndOpensItsSummary() {
        InvoiceOptionActivity option = Screens.openFromDashboard("Invoice Summary", InvoiceOptionActivity.class);
        option.findViewById(R.id.btn_dealer_invoice).performClick();
        // From "Invoice Summary", the dealer button skips the list and starts the summary screen
        // directly.
        Intent summary = shadowOf(option).getNextStartedActivity();
        assertEquals(InvoiceSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(2, summary.getIntExtra("SUMMARY_TYPE", 0));
        // Both flags sit in one assert, so a failure here does not say which of them was missing.
        assertTrue(summary.getBooleanExtra("IS_PRIMARY", false) && summary.getBooleanExtra("FOR_DEALER_ORDER", false));
    }

    @Test
    public void viewsADistributorInvoiceWithItsLinesAndTotals() {
        InvoiceListActivity list = list("Invoices", R.id.btn_distributor_invoice);
        // newest first: DI-0003 (yesterday), Display Cooler and Visi Freezer
        InvoiceDetailsActivity screen = details(list, 0);
        assertEquals("Rahman Distribution", text(screen, R.id.tv_distributor_name));
        assertEquals("Status: CREATED", text(screen, R.id.tv_status));
        assertEquals("Age: 1 days", text(screen, R.id.tv_age));
        assertEquals("Paid amount: 0", text(screen, R.id.tv_paid_amount));
        assertEquals(2, lines(screen).size());
        assertEquals(List.of("Display Cooler", "45000.00", "2", "0.00", "90000.00"), lines(screen).get(0));
        // The total is formatted with grouping separators, unlike the plain line amounts above.
        assertEquals("142,000.00", text(screen, R.id.tv_invoice_total_price));
        // open and unpaid: it can be cancelled, paid and delivered; printing stays hidden
        assertTrue(shown(screen, R.id.btn_cancel) && shown(screen, R.id.btn_add_payment) && shown(screen, R.id.btn_delivery_add));
        // Print is checked as GONE specifically, not merely as not shown.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_print).getVisibility());
    }

    @Test
    public void cancelsADealerInvoiceAndRefusesASecondCancel() {
        InvoiceListActivity list = list("Invoices", R.id.btn_dealer_invoice);
        // Row 0 is dealer invoice 1, the record whose status is read from the store below.
        InvoiceDetailsActivity screen = details(list, 0);
        assertEquals("Status: CREATED", text(screen, R.id.tv_status));
        screen.findViewById(R.id.btn_cancel).performClick();
        await(() -> Screens.dialogShown("The invoice was canceled."));
        assertEquals("CANCELED", status("dealerInvoices", 1));

        // the screen still offers the button: a second tap is refused and changes nothing
        screen.findViewById(R.id.btn_cancel).performClick();
        // The second cancel still goes to the server, which refuses it; the store check shows the
        // record did not change.
        await(() -> Screens.dialogShown("The invoice could not be canceled."));
        assertEquals("CANCELED", status("dealerInvoices", 1));
    }

    @Test
    public void opensAddPaymentAndAddDeliveryForTheInvoiceAndReloadsItAfterADelivery() {
        // The distributor kind under this entry lists three invoices, not the four under
        // "Invoices".
        InvoiceListActivity list = list("Invoices Waiting for Delivery", R.id.btn_distributor_invoice);
        // the open ones of the last 7 days
        assertEquals(3, Screens.rows(list, R.id.list_view).size());
        InvoiceDetailsActivity screen = details(list, 0);

        screen.findViewById(R.id.btn_add_payment).performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentAddActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getBooleanExtra("IS_PRIMARY_ORDER", false));
        assertEquals("Rahman Distribution", ((DistributorDTO) payment.getSerializableExtra("DISTRIBUTOR_DETAILS_KEY")).getName());
        // The unpaid amount is the 142,000.00 total minus the 0 already paid.
        assertEquals(142000.0, payment.getDoubleExtra("UNPAID_AMOUNT", 0), 0.001);

        screen.findViewById(R.id.btn_delivery_add).performClick();
        Intent delivery = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeliveryAddActivity.class.getName(), delivery.getComponent().getClassName());
        // The ids travel as a string; the order test shows several ids joined with commas ("2,1").
        assertEquals("3", delivery.getStringExtra("INVOICE_ID_LIST"));
        assertEquals(Long.valueOf(3), ((DistributorInvoiceDTO) delivery.getSerializableExtra("ORDER")).getId());

        // a delivery made there (RESULT_OK) has the invoice fetched again
        int requests = server.getRequestLog().size();
        shadowOf(screen).receiveResult(delivery, Activity.RESULT_OK, new Intent());
        // Only requests after the snapshot are searched, so the GET must come from handling
        // RESULT_OK, not from the first load.
        await(() -> server.getRequestLog().subList(requests, server.getRequestLog().size()).contains("GET distributor-invoice/3"));
    }

    @Test
    public void viewsARetailerToDealerInvoiceOpensItsCustomerAndCancelsItThroughItsOwnKind() throws Exception {
        // a user who sees secondary invoices in the old view
        signInAs("serial.user");
        // This user's option screen offers the customer-to-dealer button that opens this list.
        InvoiceListActivity list = list("Invoices", R.id.btn_customer_to_dealer_invoice);
        InvoiceDetailsActivity screen = details(list, 0);
        assertEquals("Karim Store", text(screen, R.id.tv_customer_name));
        assertEquals("Status: CREATED", text(screen, R.id.tv_status));
        // For this kind, the dealer name is shown in place of the distributor name.
        assertTrue(shown(screen, R.id.tv_dealer_name) && !shown(screen, R.id.tv_distributor_name));
        assertEquals(List.of("Mango Juice 250ml", "24.50", "10", "0.00", "245.00"), lines(screen).get(0));

        // the customer as the device keeps it (the customer list stores what it loads)
        CustomerDTO customer = new com.google.gson.Gson().fromJson(server.store.find("customers", 1), CustomerDTO.class);
        new CustomerRepository(context).update(customer);
        screen.findViewById(R.id.tv_customer_name).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomerDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The details screen passes the customer with the same id 1 that was stored above.
        assertEquals(Long.valueOf(1), ((CustomerDTO) opened.getSerializableExtra("CUSTOMER_DETAILS_KEY")).getId());

        screen.findViewById(R.id.btn_cancel).performClick();
        await(() -> Screens.dialogShown("The invoice was canceled."));
        assertEquals("CANCELED", status("retailerToDealerInvoices", 1));
        // Distributor invoice 1 shares the id but stays CREATED, which shows the cancel went to
        // the retailer-to-dealer collection.
        assertEquals("CREATED", status("distributorInvoices", 1));
    }
}
