/*
 * Drives the delivery challan list and details screens under Robolectric, then checks both the
 * widgets and the records held by the base class's `server`. Each test starts with challans(),
 * which opens the list from the dashboard and waits for its four rows. It then calls open(), which
 * taps a row, starts the details activity from the intent the list fired, and waits until product
 * rows are drawn. rowsOf and text read the screen back as strings. status reads record 1 of a
 * server collection, so each receive or cancel is checked on the server as well as on the screen.
 * One test signs in as another user before opening the list.
 */
package com.dalveno.rtm.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveno.generic.ui.delivery.DeliveryChallanListActivity;
import com.dalveno.generic.ui.delivery.DeliveryDetailsActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A delivery challan of each kind opened from the dashboard's challan list, viewed, received and
 * cancelled against the stand-in server.
 */
public class DeliveryDetailsTest extends SignedInTestBase {

    /** The challan list from the dashboard: distributor, customer, dealer and retailer-to-dealer challan 1. */
    private static DeliveryChallanListActivity challans() {
        DeliveryChallanListActivity list = Screens.openFromDashboard("Delivery challans", DeliveryChallanListActivity.class);
        // The rows arrive after the activity starts, so the wait for exactly four keeps taps from
        // landing early. The tests' row indices 0 to 3 (distributor, customer, dealer,
        // retailer-to-dealer) rely on this count and order.
        await(() -> Screens.rows(list, R.id.list_view).size() == 4);
        return list;
    }

    /** The challan in the list's row, opened and loaded. */
    private static DeliveryDetailsActivity open(DeliveryChallanListActivity list, int row) {
        // Under Robolectric a tap only records the intent the list fires. The details activity is
        // started by hand from getNextStartedActivity, so open must follow each tap exactly once.
        Screens.tapRow(list, R.id.list_view, row);
        return loaded(Screens.start(DeliveryDetailsActivity.class, shadowOf(list).getNextStartedActivity()));
    }

    private static DeliveryDetailsActivity loaded(DeliveryDetailsActivity screen) {
        // The details screen counts as loaded once ll_product_list has any child. A challan with
        // no products would never pass this wait.
        await(() -> rowsOf(screen).size() > 0);
        return screen;
    }

    /**
     * Each child of ll_product_list becomes one inner list of its texts in view order. For
     * example, a product row yields ["Mango Juice 250ml", "12.00"], and a serial row yields its
     * name plus the joined serials.
     */
    private static List<List<String>> rowsOf(Activity screen) {
        LinearLayout list = screen.findViewById(R.id.ll_product_list);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    private static String text(Activity screen, int id) {
        // The cast means id must name a TextView on the screen; any other view type throws here.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String status(String collection) {
        // Always reads the record with id 1, which is challan 1 of whichever kind the collection
        // holds.
        return server.store.find(collection, 1).get("deliveryStatus").getAsString();
    }

    @Test
    public void viewsAndReceivesACustomerDeliveryFromTheDashboard() {
        DeliveryChallanListActivity list = challans();
        assertEquals(List.of("#1 Rahman Distribution", "#1 Karim Store", "#1 Nadia Store", "#1 Bismillah Traders"), Screens.rows(list, R.id.list_view));
        // Neither remaining row's text contains "dealer", so the search matches on more than the
        // shown text, here the challan's kind.
        Screens.search(list, "dealer");
        assertEquals(List.of("#1 Nadia Store", "#1 Bismillah Traders"), Screens.rows(list, R.id.list_view));
        Screens.search(list, "karim");
        // After the "karim" search the customer challan is the only row, hence row 0.
        DeliveryDetailsActivity screen = open(list, 0);
        assertEquals("Karim Store", text(screen, R.id.tv_customer_name));
        assertEquals("Distributor: Rahman Distribution", text(screen, R.id.tv_distributor_name));
        assertEquals("Invoices: 5", text(screen, R.id.tv_invoice_list));
        assertEquals("Status: IN_PROGRESS", text(screen, R.id.tv_status));
        assertEquals("Created by: field.user", text(screen, R.id.tv_created_by));
        assertEquals(List.of(List.of("Mango Juice 250ml", "12.00"), List.of("Potato Chips 50g", "6.00")), rowsOf(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_cancel).getVisibility());

        screen.findViewById(R.id.btn_receive).performClick();
        await(() -> Screens.dialogShown("The delivery is received."));
        // The server is checked first. The label is then awaited because the screen refreshes its
        // status after the dialog.
        assertEquals("DELIVERED", status("customerDeliveries"));
        await(() -> text(screen, R.id.tv_status).equals("Status: DELIVERED"));
        // received already: the server refuses a second receive and the screen says why
        screen.findViewById(R.id.btn_receive).performClick();
        await(() -> Screens.dialogShown("The delivery is not in progress"));
    }

    @Test
    public void cancelsADealerDeliveryAndItsGoodsGoBackIntoStock() {
        // Row 2 of the unfiltered list is the dealer challan.
        DeliveryDetailsActivity screen = open(challans(), 2);
        assertEquals("Nadia Store", text(screen, R.id.tv_dealer_name));
        assertEquals("Invoices: 2", text(screen, R.id.tv_invoice_list));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_receive).getVisibility());
        screen.findViewById(R.id.btn_cancel).performClick();
        await(() -> Screens.dialogShown("The delivery is cancelled."));
        assertEquals("CANCELED", status("dealerDeliveries"));
        // Cancelling reverts dealer invoice 2 to CREATED and returns its goods to distributor 1's
        // stock. Product 11's quantity must read 128 after the return.
        assertEquals("CREATED", server.store.find("dealerInvoices", 2).get("status").getAsString());
        double mango = server.store.filter("distributorStock", r -> r.get("distributorId").getAsLong() == 1
                && r.get("productId").getAsLong() == 11).get(0).get("quantity").getAsDouble();
        assertEquals(128, mango, 0);
    }

    @Test
    public void showsADistributorDeliveryUnitByUnitAndReceivingStocksTheUnits() throws Exception {
        // The sign-in switch must come before challans(), so that the list and details load for
        // serial.user. That user's distributor challan shows units by serial, with the quantity
        // header reading "Serial".
        signInAs("serial.user");
        DeliveryDetailsActivity screen = open(challans(), 0);
        assertEquals("Serial", text(screen, R.id.tv_quantity));
        // Each serial row joins a unit's two serial numbers in one text, separated by ",\n".
        assertEquals(List.of(List.of("Display Cooler", "DC-000000009001,\nCMP-59001"), List.of("Visi Freezer", "VF-000000009001,\nCMP-69001")), rowsOf(screen));
        screen.findViewById(R.id.btn_receive).performClick();
        await(() -> Screens.dialogShown("The delivery is received."));
        // Receiving stores each unit in distributorSerialStock. The count must be exactly one, so
        // a duplicate insert fails as surely as a missing one.
        assertTrue(server.store.filter("distributorSerialStock", r -> "DC-000000009001".equals(r.get("serialNumber").getAsString())).size() == 1);
    }

    @Test
    public void receivesARetailersDeliveryFromItsDealer() {
        DeliveryDetailsActivity screen = open(challans(), 3);
        // On the retailer-to-dealer challan, tv_dealer_name carries a "Dealer: " prefix, unlike
        // the dealer challan's plain name.
        assertEquals("Dealer: Karim Traders", text(screen, R.id.tv_dealer_name));
        assertEquals("Bismillah Traders", text(screen, R.id.tv_customer_name));
        assertEquals(List.of(List.of("Lemon Soda 500ml", "2.00")), rowsOf(screen));
        screen.findViewById(R.id.btn_receive).performClick();
        await(() -> Screens.dialogShown("The delivery is received."));
        assertEquals("DELIVERED", status("retailerToDealerDeliveries"));
    }
}
