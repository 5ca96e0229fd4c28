/*
 * Covers the order list screen in three of its uses: retailer order history, pending retailer
 * orders, and orders waiting for invoice, each opened by a different entry. The tests check the
 * count, amount and volume totals, the search box, and opening an order's details. They also check
 * the approval-status filter, which runs in a separate filter activity whose result is handed
 * back. Last, they check that approved orders already invoiced stay off the waiting list. filterBy
 * plays the whole round trip to the filter activity, and names reduces each row to its first text,
 * the customer name.
 */
package com.dalveno.rtm.secondary;

import static com.dalveno.rtm.support.Screens.current;
import static com.dalveno.rtm.support.Screens.dialogShown;
import static com.dalveno.rtm.support.Screens.row;
import static com.dalveno.rtm.support.Screens.rows;
import static com.dalveno.rtm.support.Screens.tapDashboard;
import static com.dalveno.rtm.support.ServerTestBase.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.akijFlour.ui.order.OrderListFilterActivity;
import com.dalveno.generic.akijFlour.ui.order.OrderListFragment;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.order.OrderDetailsFragment;
import com.dalveno.rtm.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import model.MiddlewareMenuItem;

public class RetailerOrderListTest extends SecondaryTestBase {

    /** The seeded orders of today: #1 Karim Store (approved, 1,200.00), #2 Nabil Traders (pending, 800.00), #3 Karim Store (pending, 500.00). */
    @Test
    public void todaysOrdersAreCountedSummedSearchedAndOneOpens() {
        HomeActivity home = tapDashboard("Retailer Order History");
        OrderListFragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        await(() -> rows(list).size() == 3);
        // The count is that of the three seeded orders of today.
        assertEquals("3", text(screen, R.id.count_text));
        // 1,200.00 + 800.00 + 500.00 = 2,500.00, with separators and two decimals.
        assertEquals("2,500.00", text(screen, R.id.total_amount_text));
        assertEquals("114.0", text(screen, R.id.total_volume_text));

        // The fragment inflates its search item into a fresh MenuBuilder, which gives the test a
        // SearchView wired to this list.
        MenuBuilder menu = new MenuBuilder(home);
        screen.onCreateOptionsMenu(menu, home.getMenuInflater());
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("nabil", true);
        // Searching ignores case: "nabil" finds Nabil Traders only.
        await(() -> rows(list).size() == 1);
        assertEquals("Nabil Traders", rows(list).get(0).get(0));

        // Tapping a row opens that order's details inside the same HomeActivity.
        row(list, 0).itemView.performClick();
        await(() -> current(home) instanceof OrderDetailsFragment);
        Fragment details = current(home);
        // The details screen's first text begins with the customer name once the order has loaded.
        await(() -> texts(details.requireView()).get(0).startsWith("Nabil Traders"));
    }

    @Test
    public void thePendingListIsFilteredOnTheFilterScreenAndSaysWhenNothingMatches() {
        HomeActivity home = tapDashboard("Pending Retailer Orders");
        OrderListFragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        // the pending orders of the last week: today's #2 and #3
        await(() -> names(list).size() == 2 && names(list).containsAll(List.of("Nabil Traders", "Karim Store")));

        // Spinner position 2 must be "Approved", which the returned label confirms.
        assertEquals("Approved", filterBy(home, screen, 2));
        // the approved orders of the week, yesterday's #4 among them, not Nabil Traders' pending one
        await(() -> names(list).contains("Shapla Mart") && !names(list).contains("Nabil Traders"));
        // Every remaining row carries the status text in upper case.
        assertTrue(rows(list).stream().allMatch(r -> r.contains("APPROVED")));

        // no order is rejected: the list empties and says so
        assertEquals("Rejected", filterBy(home, screen, 3));
        await(() -> rows(list).isEmpty());
        // An empty result is also announced with a "Nothing found" dialog.
        assertTrue(dialogShown("Nothing found"));
    }

    @Test
    public void theListWaitingForInvoiceLeavesOutApprovedOrdersAlreadyInvoiced() {
        server.store.find("secondaryOrders", 1).addProperty("isComplete", true);   // Karim Store's approved order of today is invoiced
        // the list as a menu entry of MenuItemUtils.secondaryOrders("ORDER_WAITING_FOR_INVOICE") opens it
        Bundle args = new Bundle();
        // These two arguments select the secondary list in its waiting-for-invoice mode.
        args.putBoolean("IS_PRIMARY_ORDER", false);
        args.putString("ORDER_TYPE", "ORDER_WAITING_FOR_INVOICE");
        Intent intent = new Intent(context, HomeActivity.class).putExtra(HomeActivity.AS_MIDDLEWARE, true)
                .putExtra(HomeActivity.MIDDLEWARE_BUNDLE, new MiddlewareMenuItem(R.string.menu_orders_waiting_for_invoice, R.drawable.ic_menu_secondary_orders, R.id.dest_akij_flour_order_list, args));
        // HomeActivity is started with the middleware extras directly, as a menu entry would start
        // it, without the dashboard.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        OrderListFragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        // the approved orders of the week not yet invoiced: yesterday's #4 and #5 of two days ago
        await(() -> !rows(list).isEmpty());
        // Order #1 is left out because it was marked complete; yesterday's order is listed before
        // the one of two days ago.
        assertEquals(List.of("Shapla Mart", "Sea View Shop"), names(list));
    }

    /** Opens the filter screen, picks the approval status at the position, applies it and hands the result back. */
    private String filterBy(HomeActivity home, OrderListFragment screen, int status) {
        // The filter menu item starts OrderListFilterActivity for a result instead of showing a
        // dialog.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Intent toFilter = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(OrderListFilterActivity.class.getName(), toFilter.getComponent().getClassName());
        // The filter activity is built from the very intent the list sent, so it gets the same
        // extras.
        OrderListFilterActivity filter = Robolectric.buildActivity(OrderListFilterActivity.class, toFilter).setup().get();
        Spinner spinner = filter.findViewById(R.id.spinner_approve_status);
        spinner.setSelection(status);
        // Apply must end the filter with RESULT_OK, which the next line checks.
        shadowOf(filter).clickMenuItem(R.id.action_apply);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Robolectric does not pass results between activities by itself, so the filter's result
        // intent is handed back to the home activity here.
        shadowOf(home).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        await(() -> true);
        // The selected label is returned so that callers can check the position meant the status
        // they expect.
        return spinner.getSelectedItem().toString();
    }

    private static List<String> names(RecyclerView list) {
        // The first text of each row is the customer name.
        return rows(list).stream().map(r -> r.get(0)).collect(java.util.stream.Collectors.toList());
    }
}
