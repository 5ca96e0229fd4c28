/*
 * Exercises the order list screens reached from the dashboard's order entries, against orders
 * seeded in the test server's store. Because the lists load asynchronously, tests poll the
 * rendered rows until the expected count appears. They then check titles, totals, status chips and
 * the screens a list starts: filter, details, summary and invoice dialog. A filter is applied by
 * handing the list a result Intent as its filter screen would return it. Approval and invoicing
 * tests also change the store directly, to see how the screens react to orders decided elsewhere.
 */
package com.dalveno.rtm.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;

import com.dalveno.generic.akijPlastics.ui.order.OrderListFilterActivity;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.order.OrderListActivity;
import com.dalveno.generic.ui.order.OrderSummaryActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import auth.TokenHelper;
import onReceiveClicked.OrderFilter;

/** The order screens, from the dashboard's order entries, against the stand-in server. */
public class OrderScreensTest extends ServerTestBase {

    @Before
    public void signIn() {
        // The token is fetched asynchronously; the lists' requests need it, so the test waits
        // until it is stored.
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    // ---- helpers ----

    private OrderListActivity openList(String entry) {
        // Checks first that the dashboard entry targets the list screen. It then builds that
        // screen from the very same Intent, so the list receives the entry's extras; setup takes
        // the activity through create, start and resume.
        Intent toList = Screens.openFromDashboard(entry);
        assertEquals(OrderListActivity.class.getName(), toList.getComponent().getClassName());
        return Robolectric.buildActivity(OrderListActivity.class, toList).setup().get();
    }

    /** What the filter screen hands back: the status, the last week (the seeded secondary orders are of today and the two days before, and one three weeks back). */
    private static Intent lastWeek(String approveStatus) {
        return new Intent().putExtra("FILTER_APPROVE_STATUS", approveStatus)
                .putExtra("FILTER_START_DATE", daysAgo(7)).putExtra("FILTER_END_DATE", daysAgo(0));
    }

    /** Once the first load is in, opens the list's filter screen and hands the list this filter back as its result. */
    private static void filterWith(OrderListActivity list, Intent result) {
        // the first load's answer must be in, or it could come after the filtered one and replace it
        await(() -> !rows(list).isEmpty() || Screens.dialogShown("Nothing found"));
        // The menu click records the filter screen's start Intent. Passing that Intent back to
        // receiveResult lets the list match the result to its own request without the filter
        // screen ever being built.
        shadowOf(list).clickMenuItem(R.id.action_filter);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // Until the first answer arrives the list has no adapter, so an empty result lets await
        // keep polling instead of failing on null.
        if (list.getAdapter() == null) return titles;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rendered by the adapter with no view to reuse, so titles are read from
            // fresh views whether or not the ListView has laid its children out.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_order_title)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.list);
        // Returns a newly built view for one position, not the one on screen; tests press its
        // buttons and read their visibility.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonObject stored(String collection, long id) {
        // Returns the stored object itself, so a test can change it with addProperty and the
        // server then answers from the changed order.
        return server.store.find(collection, id);
    }

    // ---- jobs ----

    @Test
    public void listsTodaysOrdersOfEachKindWithTheirFiguresAndSearchesThem() {
        OrderListActivity primary = openList("Primary Orders");
        await(() -> rows(primary).size() == 2);
        assertEquals(List.of("Bhuiyan Traders · #2", "Rahman Distribution · #1"), rows(primary));
        // Both of today's primary orders are counted. Their amounts, 24,500.00 for order 1 and
        // 6,600.00 for order 2, add up to the 31,100.00 total below.
        assertEquals("2", text(primary, R.id.tv_count));
        assertEquals("31,100.00", text(primary, R.id.tv_total_amount));
        assertEquals("16.5", text(primary, R.id.tvTotalVolume));   // volumes 4 and 12.5 (shown by the profile's setting)
        assertEquals(View.GONE, primary.findViewById(R.id.chipGroup).getVisibility());   // chips are for secondary lists

        // The query is lowercase while the row's party name starts with a capital, so the search
        // is expected to ignore case.
        Screens.search(primary, "rahman");
        await(() -> rows(primary).size() == 1);
        assertEquals(List.of("Rahman Distribution · #1"), rows(primary));

        OrderListActivity dealer = openList("Dealer Orders");
        await(() -> rows(dealer).size() == 2);
        assertEquals(List.of("Nadia Store · #2", "Karim Traders · #1"), rows(dealer));
        assertEquals("12,500.00", text(dealer, R.id.tv_total_amount));

        OrderListActivity toDealer = openList("Retailer to Dealer Orders");
        // Three retailer-to-dealer orders, totalling 3,300.00; the summary test expects the same
        // two figures.
        await(() -> rows(toDealer).size() == 3);
        assertEquals("3", text(toDealer, R.id.tv_count));
        assertEquals("3,300.00", text(toDealer, R.id.tv_total_amount));
    }

    @Test
    public void filtersSecondaryOrdersAndSplitsThemByStatusChip() {
        OrderListActivity list = openList("Secondary Orders");
        // today's orders: approved #1 to deliver; #2 and #3 open
        await(() -> rows(list).size() == 1);
        // Tab 0 is the to-deliver tab, so of today's three secondary orders only the approved one
        // is a row. The count line below still tallies all three orders.
        assertEquals(List.of("Karim Store · #1"), rows(list));
        assertEquals("To Delivery: 1,  Delivered: 0,  Open: 2,  Closed: 0", text(list, R.id.tvOrderTypeWiseCount));

        shadowOf(list).clickMenuItem(R.id.action_filter);
        Intent toFilter = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderListFilterActivity.class.getName(), toFilter.getComponent().getClassName());
        // The filter screen is built from the Intent the list sent, so it receives the list's
        // flags for a secondary, non-dealer list.
        OrderListFilterActivity filter = Robolectric.buildActivity(OrderListFilterActivity.class, toFilter).setup().get();
        // a secondary (not dealer) filter asks for customer and distributor, not dealer
        assertEquals(View.VISIBLE, filter.findViewById(R.id.ll_customer).getVisibility());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.ll_distributor).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.ll_dealer).getVisibility());
        Spinner status = filter.findViewById(R.id.spinner_approve_status);
        assertEquals("All", status.getSelectedItem());
        ((Spinner) filter.findViewById(R.id.spinner_payment_type)).setSelection(1);   // Cash
        // The date range is set through the screen's callback, not a picker. Before it, position 1
        // of the payment type spinner is Cash, which must come back as CASH in both the plain
        // extra and the OrderFilter object.
        filter.onDateRangeChanged(daysAgo(7), daysAgo(0));
        // A real MenuBuilder gives onCreateOptionsMenu a menu to fill, so the apply item can be
        // found and handed to onOptionsItemSelected, which sets the result Intent read next.
        MenuBuilder menu = new MenuBuilder(filter);
        filter.onCreateOptionsMenu(menu);
        filter.onOptionsItemSelected(menu.findItem(R.id.action_apply));
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("CASH", result.getStringExtra("FILTER_PAYMENT_TYPE"));
        assertEquals("CASH", ((OrderFilter) result.getSerializableExtra("FILTER_ORDER_LIST")).getPaymentType());

        // Returned with the original request Intent, as the list would receive it from the filter
        // screen.
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, result);
        // cash orders of the week: 1 (approved), 2 (pending), 5 (approved return); tab 0 "to deliver" shows the approved ones
        await(() -> rows(list).size() == 2);
        assertEquals(List.of("Karim Store · #1", "Sea View Shop · #5"), rows(list));
        // The counts now cover the week's cash orders only: orders 1 and 5 to deliver, order 2
        // open, none delivered or closed.
        assertEquals("To Delivery: 2,  Delivered: 0,  Open: 1,  Closed: 0", text(list, R.id.tvOrderTypeWiseCount));
        // The Open chip switches the rows to the open tab. The total then covers order 2 alone,
        // 800.00.
        list.findViewById(R.id.chipOpen).performClick();
        await(() -> rows(list).size() == 1);
        assertEquals(List.of("Nabil Traders · #2"), rows(list));
        assertEquals("800.00", text(list, R.id.tv_total_amount));
    }

    @Test
    public void approvesAPendingSecondaryOrderFromTheList() {
        OrderListActivity list = openList("Secondary Orders");
        // filterWith first waits for the unfiltered load, so its answer cannot arrive late and
        // overwrite the PENDING filter's rows.
        filterWith(list, lastWeek("PENDING"));
        list.findViewById(R.id.chipOpen).performClick();
        await(() -> rows(list).size() == 2);
        assertEquals(List.of("Nabil Traders · #2", "Karim Store · #3"), rows(list));
        View approve = row(list, 0).findViewById(R.id.btn_order_approve);
        // The approve button shows on a pending secondary order's row.
        assertEquals(View.VISIBLE, approve.getVisibility());
        approve.performClick();
        await(() -> Screens.dialogShown("Order Approved Successfully"));
        // Only the pressed order changes in the store; order 3 stays pending.
        assertEquals("APPROVED", stored("secondaryOrders", 2).get("approveStatus").getAsString());
        assertEquals("PENDING", stored("secondaryOrders", 3).get("approveStatus").getAsString());
        // the list reloads: only order 3 is still pending
        list.findViewById(R.id.chipOpen).performClick();
        await(() -> rows(list).size() == 1);
        assertEquals(List.of("Karim Store · #3"), rows(list));
    }

    @Test
    public void offersNoApprovalOfRetailerToDealerOrdersInTheList() {
        OrderListActivity list = openList("Retailer to Dealer Orders");
        // None of the three rows shows the approve button, whatever each order's status.
        await(() -> rows(list).size() == 3);
        // order 1 is pending, but the list's approval (secondary-order/approve) is for secondary orders only
        for (int i = 0; i < 3; i++) assertEquals(View.GONE, row(list, i).findViewById(R.id.btn_order_approve).getVisibility());
    }

    @Test
    public void invoicesTheCheckedOrdersWaitingForInvoice() {
        OrderListActivity list = openList("Orders Waiting for Invoice");
        // Only approved orders of the last seven days are asked for.
        filterWith(list, lastWeek("APPROVED"));
        // approved, not yet invoiced, in the week: orders 1, 4 and 5
        await(() -> rows(list).size() == 3);
        assertEquals(List.of("Karim Store · #1", "Shapla Mart · #4", "Sea View Shop · #5"), rows(list));
        assertEquals("108.0", text(list, R.id.tvTotalVolume));   // the quantities of their lines: 56 + 40 + 12
        assertEquals(View.VISIBLE, list.findViewById(R.id.cbSelectAllForInvoice).getVisibility());

        // nothing checked: no invoice dialog opens
        list.findViewById(R.id.btnCreateMultipleInvoice).performClick();
        // Idling the main looper runs any pending fragment transaction, so a dialog shown by the
        // click would be findable. None is, and the create button stays hidden until a row is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(list.getSupportFragmentManager().findFragmentByTag("Order List For Invoice"));
        assertEquals(View.GONE, list.findViewById(R.id.btnCreateMultipleInvoice).getVisibility());

        row(list, 0).findViewById(R.id.cb_order_select).performClick();   // order 1
        row(list, 1).findViewById(R.id.cb_order_select).performClick();   // order 4
        // Checking the first two rows reveals the create button.
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnCreateMultipleInvoice).getVisibility());
        list.findViewById(R.id.btnCreateMultipleInvoice).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment invoiceDialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("Order List For Invoice");
        // The dialog lists only the two checked orders.
        assertEquals(2, ((ListView) invoiceDialog.getView().findViewById(R.id.list_invoice_orders)).getAdapter().getCount());
        // Taking the count first lets the new invoices be found at positions before and before +
        // 1, whatever the store held already.
        int before = server.store.list("customerInvoices").size();
        invoiceDialog.getView().findViewById(R.id.btn_invoice_create).performClick();
        // Waits for both effects: two more stored invoices, and the reloaded list shrinking from
        // three rows to one.
        await(() -> server.store.list("customerInvoices").size() == before + 2 && rows(list).size() == 1);
        assertTrue(Screens.dialogShown("2 of 2 invoices created"));
        assertTrue(stored("secondaryOrders", 1).get("isComplete").getAsBoolean());
        assertTrue(stored("secondaryOrders", 4).get("isComplete").getAsBoolean());
        // Order 5 was not checked, so it stays incomplete and stays listed.
        assertFalse(stored("secondaryOrders", 5).get("isComplete").getAsBoolean());
        // Invoices are stored in the order of the checked rows: first for order 1, then for order
        // 4.
        assertEquals(1200, server.store.list("customerInvoices").get(before).get("totalAmount").getAsInt());
        assertEquals(1500, server.store.list("customerInvoices").get(before + 1).get("totalAmount").getAsInt());
        assertEquals("Karim Store", server.store.list("customerInvoices").get(before).get("customerName").getAsString());
        assertEquals(List.of("Sea View Shop · #5"), rows(list));
    }

    @Test
    public void opensAnOrderFromTheListInItsDetailsDestination() {
        OrderListActivity list = openList("Primary Orders");
        await(() -> rows(list).size() == 2);
        // Row 1 is order 1, since the list puts order #2 first.
        Screens.tapRow(list, R.id.list, 1);
        Intent toDetails = shadowOf(list).getNextStartedActivity();
        // The details open inside HomeActivity, not as a screen of their own.
        assertEquals(HomeActivity.class.getName(), toDetails.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toDetails).setup().get();
        // The details view and its lines adapter appear only after setup, so the test waits for
        // both before reading them.
        await(() -> home.findViewById(R.id.tv_order_details_party) != null
                && ((ListView) home.findViewById(R.id.list_order_details_lines)).getAdapter() != null);
        assertEquals("Rahman Distribution  #1", ((TextView) home.findViewById(R.id.tv_order_details_party)).getText().toString());
        ListView lines = home.findViewById(R.id.list_order_details_lines);
        // 1000 × 24.50 with no discount gives 24,500.00, which is also the order's total.
        assertEquals("Mango Juice 250ml × 1000, discount 0.00 = 24,500.00", lines.getAdapter().getItem(0));
        assertEquals("24,500.00", ((TextView) home.findViewById(R.id.tv_order_details_total)).getText().toString());

        // a dealer order opens as the dealer's order, not as the primary order with its number
        OrderListActivity dealers = openList("Dealer Orders");
        await(() -> rows(dealers).size() == 2);
        // Row 0 of the dealer list is the dealer's order #2.
        Screens.tapRow(dealers, R.id.list, 0);
        HomeActivity dealerHome = Robolectric.buildActivity(HomeActivity.class, shadowOf(dealers).getNextStartedActivity()).setup().get();
        await(() -> dealerHome.findViewById(R.id.list_order_details_lines) != null
                && ((ListView) dealerHome.findViewById(R.id.list_order_details_lines)).getAdapter() != null);
        assertEquals("Nadia Store  #2", ((TextView) dealerHome.findViewById(R.id.tv_order_details_party)).getText().toString());
        // 200 × 24.50 = 4,900.00, priced from the dealer's order itself.
        assertEquals("Mango Juice 250ml × 200, discount 0.00 = 4,900.00",
                ((ListView) dealerHome.findViewById(R.id.list_order_details_lines)).getAdapter().getItem(0));
    }

    @Test
    public void aUserWhoSeesTradePricesOpensTheRtmDetailsOfASecondaryOrder() throws Exception {
        // Signs in as a user whose profile shows trade prices instead of the order's discounted
        // figures.
        signInAs("serial.user");
        OrderListActivity list = openList("Orders Waiting for Invoice");
        filterWith(list, lastWeek("APPROVED"));
        await(() -> rows(list).size() == 3);
        Screens.tapRow(list, R.id.list, 0);   // order 1: 40 mango juice, 16 chips
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        await(() -> home.findViewById(R.id.list_order_details_lines) != null
                && ((ListView) home.findViewById(R.id.list_order_details_lines)).getAdapter() != null);
        ListView lines = home.findViewById(R.id.list_order_details_lines);
        // trade prices (24.50, 15.50) without the discounts
        assertEquals("Mango Juice 250ml × 40 = 980.00", lines.getAdapter().getItem(0));
        // 40 × 24.50 = 980.00 and 16 × 15.50 = 248.00, so the total is 980.00 + 248.00 = 1,228.00.
        assertEquals("Potato Chips 50g × 16 = 248.00", lines.getAdapter().getItem(1));
        assertEquals("1,228.00", ((TextView) home.findViewById(R.id.tv_order_details_total)).getText().toString());
    }

    @Test
    public void summarisesTheListedOrders() {
        OrderListActivity list = openList("Retailer to Dealer Orders");
        await(() -> rows(list).size() == 3);
        // The summary is built from the Intent the list sends.
        list.findViewById(R.id.tv_view_summary).performClick();
        Intent toSummary = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderSummaryActivity.class.getName(), toSummary.getComponent().getClassName());
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class, toSummary).setup().get();
        // The summary's figures match the list's: three orders, 3,300.00, and 1 pending + 2
        // approved = 3.
        assertEquals("3", text(summary, R.id.tv_summary_count));
        assertEquals("3,300.00", text(summary, R.id.tv_summary_amount));
        assertEquals("Pending: 1, Approved: 2, Rejected: 0", text(summary, R.id.tv_summary_status));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void refusesToApproveAnOrderSomeoneElseAlreadyDecided() {
        OrderListActivity pending = openList("Secondary Orders");
        filterWith(pending, lastWeek("PENDING"));
        pending.findViewById(R.id.chipOpen).performClick();
        await(() -> rows(pending).size() == 2);
        // order 2 is rejected elsewhere while the list still shows it pending
        stored("secondaryOrders", 2).addProperty("approveStatus", "REJECTED");
        // The store changes after the list has loaded, so row 0 (order 2) still offers approval.
        // The server is expected to refuse it.
        row(pending, 0).findViewById(R.id.btn_order_approve).performClick();
        await(() -> Screens.dialogShown("Order Approve Failed"));
        // The failed approval leaves the other decision in place.
        assertEquals("REJECTED", stored("secondaryOrders", 2).get("approveStatus").getAsString());
    }

    @Test
    public void refusesToInvoiceAnOrderInvoicedElsewhereAndGoesOnWithTheNext() {
        OrderListActivity waiting = openList("Orders Waiting for Invoice");
        filterWith(waiting, lastWeek("APPROVED"));
        await(() -> rows(waiting).size() == 3);
        row(waiting, 0).findViewById(R.id.cb_order_select).performClick();   // order 1
        row(waiting, 1).findViewById(R.id.cb_order_select).performClick();   // order 4
        // Marking order 1 complete after it was checked leaves the list's selection out of date
        // when the invoices are created.
        stored("secondaryOrders", 1).addProperty("isComplete", true);         // invoiced elsewhere meanwhile
        waiting.findViewById(R.id.btnCreateMultipleInvoice).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment invoiceDialog = (DialogFragment) waiting.getSupportFragmentManager().findFragmentByTag("Order List For Invoice");
        int before = server.store.list("customerInvoices").size();
        invoiceDialog.getView().findViewById(R.id.btn_invoice_create).performClick();
        // The invoices are tried one at a time. The first fails with a message numbered 1/2, the
        // second still goes through, and only order 4 gets an invoice.
        await(() -> Screens.dialogShown("1 of 2 invoices created"));
        assertTrue(Screens.dialogShown("1/2: Order 1 is already invoiced"));
        assertEquals(before + 1, server.store.list("customerInvoices").size());
        assertEquals(4, server.store.list("customerInvoices").get(before).get("orderId").getAsInt());
    }
}
