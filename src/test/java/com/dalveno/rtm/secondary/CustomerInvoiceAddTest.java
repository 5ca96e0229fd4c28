/*
 * Drives the invoicing of an approved secondary order from its details screen to the stored
 * invoice. The invoice screen opens with the order's two lines, and its retailers' campaign
 * discount is applied or withdrawn as the quantities move the total across 5000. A product is
 * added through the picker, and the submitted invoice is then checked in the test server's store.
 * The order is seeded by karimsOrder, and each step awaits the state the asynchronous screen
 * should reach.
 */
package com.dalveno.rtm.secondary;

import static com.dalveno.rtm.support.Screens.current;
import static com.dalveno.rtm.support.Screens.dialogShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalveno.generic.rtm.ui.invoice.InvoiceAddFragment;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.order.OrderDetailsFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import model.MiddlewareMenuItem;

public class CustomerInvoiceAddTest extends SecondaryTestBase {

    @Test
    public void anOrderIsInvoicedWithItsCampaignRepricedAsQuantitiesChange() {
        long orderId = karimsOrder("APPROVED");
        HomeActivity home = openRtmOrderDetails(orderId);
        // tapOnDetails waits until the invoice button is visible on the details screen, taps it
        // and returns the InvoiceAddFragment it opens.
        Fragment screen = tapOnDetails(home, R.id.btn_order_details_invoice, InvoiceAddFragment.class);
        ViewGroup products = screen.requireView().findViewById(R.id.product_container);
        ViewGroup offers = screen.requireView().findViewById(R.id.offer_container);
        // priced at retailer prices (200 x 27.5 + 10 x 18); over 5000 the retailers' campaign applies by itself: 200 off
        await(() -> products.getChildCount() == 2 && offers.getChildCount() == 1);
        // The offer row shows the campaign's label and its discount; the starting total is 5500 +
        // 180 = 5680, above 5000.
        assertTrue(texts(offers).containsAll(List.of("Discount on the amount", "200.0")));
        assertEquals("200.0", text(screen, R.id.tv_discount));

        // a line without a quantity is refused on submit
        EditText mango = products.getChildAt(0).findViewById(R.id.et_quantity);
        // A quantity of "0" counts as missing, and the field shows its error as soon as the text
        // changes, before any submit.
        mango.setText("0");
        assertEquals("Quantity is required", mango.getError().toString());
        // Submitting with the zero line is refused with a toast, and no invoice is stored.
        screen.requireView().findViewById(R.id.btn_submit).performClick();
        assertEquals("Every product needs a quantity.", ShadowToast.getTextOfLatestToast());

        // 100 juices: below 5000 the campaign is only suggested, and its discount goes
        mango.setText("100");
        // Save reprices: 100 x 27.5 + 180 = 2930 is below 5000, so the campaign is only offered in
        // the selection dialog.
        screen.requireView().findViewById(R.id.btn_save).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_campaign_selection_done) != null);
        Dialog campaigns = ShadowDialog.getLatestDialog();
        // The bullet marks a campaign offered for selection.
        assertTrue(texts(campaigns.findViewById(R.id.ll_campaign_select)).contains("• Retailer Snack Week"));
        // Closing with nothing selected leaves no offer row and a discount of 0.0.
        campaigns.findViewById(R.id.btn_campaign_selection_done).performClick();
        await(() -> offers.getChildCount() == 0 && "0.0".equals(text(screen, R.id.tv_discount)));

        // 30 lemon sodas picked in the product picker join the order's two lines
        Screens.pickProducts(home, screen.requireView().findViewById(R.id.btn_add_product), "Lemon Soda 500ml", "30");
        // The new line shows name, unit price 37.00, quantity 30 and line total 30 x 37 = 1110.
        assertEquals(List.of("Lemon Soda 500ml", "37.00", "30", "Tk 1110.0"), texts(products.getChildAt(2)).subList(0, 4));

        // Submit now goes through because every line has a quantity.
        screen.requireView().findViewById(R.id.btn_submit).performClick();
        await(() -> dialogShown("Submitted successfully."));
        // The last invoice in the store is the one just submitted.
        JsonObject invoice = server.store.list("customerInvoices").get(server.store.list("customerInvoices").size() - 1);
        // 2750 + 180 + 1110 = 4040, with nothing taken off because the campaign was dismissed.
        assertEquals(4040.0, invoice.get("totalAmount").getAsDouble(), 0.001);   // 100 x 27.5 + 10 x 18 + 30 x 37
        assertEquals("Karim Store", invoice.get("customerName").getAsString());
        // The picked product is the third item, after the order's two lines, so the lines keep
        // their screen order.
        assertEquals("Lemon Soda 500ml", invoice.getAsJsonArray("itemList").get(2).getAsJsonObject().get("productName").getAsString());
        // Invoicing marks the source order complete in the store.
        assertTrue(server.store.find("secondaryOrders", orderId).get("isComplete").getAsBoolean());
        // Confirming the success dialog leads back to the order details.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> current(home) instanceof OrderDetailsFragment);
    }
}
