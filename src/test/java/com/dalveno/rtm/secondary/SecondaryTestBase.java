package com.dalveno.rtm.secondary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.order.OrderDetailsFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.SignedInTestBase;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import static com.dalveno.rtm.support.Screens.current;

import java.time.LocalDate;

import model.MiddlewareMenuItem;

/** Stores the secondary orders the tests work on, and opens an order's details as an order list does. */
abstract class SecondaryTestBase extends SignedInTestBase {

    /** Karim Store's order of today (status as given) for 200 Mango Juice (27.5) and 10 Potato Chips (18). */
    protected long karimsOrder(String status) {
        long orderId = store("secondaryOrders", "{orderDate:'" + LocalDate.now() + "',marketId:6,customerId:101,customerName:'Karim Store',distributorId:1,userId:1,"
                + "totalAmount:5680,approveStatus:'" + status + "',orderType:'ORDER',paymentType:'CASH',isComplete:false,active:true}");
        store("secondaryOrderLines", "{orderId:" + orderId + ",productId:11,quantity:200,discount:0,totalAmount:5500}");
        store("secondaryOrderLines", "{orderId:" + orderId + ",productId:12,quantity:10,discount:0,totalAmount:180}");
        return orderId;
    }

    /** HomeActivity as an order list opens an order's details for a user who sees rtm order details. */
    protected HomeActivity openRtmOrderDetails(long orderId) {
        Bundle args = new Bundle();
        args.putLong("ORDER_DATA_KEY", orderId);
        args.putBoolean("IS_PRIMARY_ORDER", false);
        args.putBoolean("FOR_DEALER_ORDER", false);
        Intent intent = new Intent(context, HomeActivity.class).putExtra(HomeActivity.AS_MIDDLEWARE, true)
                .putExtra(HomeActivity.MIDDLEWARE_BUNDLE, new MiddlewareMenuItem(R.string.dashboard_order_details, R.drawable.ic_order, R.id.dest_rtm_order_details, args));
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Opens the order's rtm details, taps the button once it shows and returns the screen it opens. */
    protected static Fragment tapOnDetails(HomeActivity home, int button, Class<? extends Fragment> opens) {
        await(() -> current(home) instanceof OrderDetailsFragment
                && current(home).requireView().findViewById(button).getVisibility() == View.VISIBLE);
        current(home).requireView().findViewById(button).performClick();
        await(() -> opens.isInstance(current(home)));
        return current(home);
    }

    protected long store(String collection, String json) {
        return server.store.add(collection, JsonParser.parseString(json).getAsJsonObject());
    }

    protected static String text(Fragment screen, int id) {
        return ((TextView) screen.requireView().findViewById(id)).getText().toString();
    }
}
