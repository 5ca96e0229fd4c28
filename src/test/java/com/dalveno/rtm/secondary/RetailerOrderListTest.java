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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.time.LocalDate;
import java.util.List;

public class RetailerOrderListTest extends SecondaryTestBase {

    @Before
    public void ordersOfToday() {
        String today = LocalDate.now().toString();
        long karim = store("secondaryOrders", "{orderDate:'" + today + "',marketId:6,customerId:101,customerName:'Karim Store',distributorId:1,userId:1,"
                + "totalAmount:1250.5,approveStatus:'PENDING',orderType:'ORDER',paymentType:'CASH',isComplete:false,active:true}");
        long nabil = store("secondaryOrders", "{orderDate:'" + today + "',marketId:7,customerId:102,customerName:'Nabil Traders',distributorId:1,userId:1,"
                + "totalAmount:480,approveStatus:'APPROVED',orderType:'ORDER',paymentType:'CASH',isComplete:false,active:true}");
        store("secondaryOrderLines", "{orderId:" + karim + ",productId:11,quantity:40,discount:0,totalAmount:980}");
        store("secondaryOrderLines", "{orderId:" + karim + ",productId:12,quantity:10.5,discount:0,totalAmount:270.5}");
        store("secondaryOrderLines", "{orderId:" + nabil + ",productId:11,quantity:20,discount:0,totalAmount:480}");
    }

    @Test
    public void todaysOrdersAreCountedSummedSearchedAndOneOpens() {
        HomeActivity home = tapDashboard("Retailer Order History");
        OrderListFragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        await(() -> rows(list).size() == 2);
        assertEquals("2", text(screen, R.id.count_text));
        assertEquals("1,730.50", text(screen, R.id.total_amount_text));
        assertEquals("70.5", text(screen, R.id.total_volume_text));

        MenuBuilder menu = new MenuBuilder(home);
        screen.onCreateOptionsMenu(menu, home.getMenuInflater());
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("nabil", true);
        await(() -> rows(list).size() == 1);
        assertEquals("Nabil Traders", rows(list).get(0).get(0));

        row(list, 0).itemView.performClick();
        await(() -> current(home) instanceof OrderDetailsFragment);
        Fragment details = current(home);
        await(() -> texts(details.requireView()).get(0).startsWith("Nabil Traders"));
    }

    @Test
    public void thePendingListIsFilteredOnTheFilterScreenAndSaysWhenNothingMatches() {
        HomeActivity home = tapDashboard("Pending Retailer Orders");
        OrderListFragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        // the pending orders of the last week: today's Karim Store order, not Nabil Traders' approved one
        await(() -> names(list).contains("Karim Store") && !names(list).contains("Nabil Traders"));

        assertEquals("Approved", filterBy(home, screen, 2));
        // the approved orders of the week: today's Nabil Traders order (and any seeded one of the week), not Karim Store's
        await(() -> names(list).contains("Nabil Traders") && !names(list).contains("Karim Store"));
        assertTrue(rows(list).stream().allMatch(r -> r.contains("APPROVED")));

        // no order is rejected: the list empties and says so
        assertEquals("Rejected", filterBy(home, screen, 3));
        await(() -> rows(list).isEmpty());
        assertTrue(dialogShown("Nothing found"));
    }

    /** Opens the filter screen, picks the approval status at the position, applies it and hands the result back. */
    private String filterBy(HomeActivity home, OrderListFragment screen, int status) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Intent toFilter = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(OrderListFilterActivity.class.getName(), toFilter.getComponent().getClassName());
        OrderListFilterActivity filter = Robolectric.buildActivity(OrderListFilterActivity.class, toFilter).setup().get();
        Spinner spinner = filter.findViewById(R.id.spinner_approve_status);
        spinner.setSelection(status);
        shadowOf(filter).clickMenuItem(R.id.action_apply);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(home).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        await(() -> true);
        return spinner.getSelectedItem().toString();
    }

    private static List<String> names(RecyclerView list) {
        return rows(list).stream().map(r -> r.get(0)).collect(java.util.stream.Collectors.toList());
    }
}
