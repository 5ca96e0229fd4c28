/*
 * Checks the full order details screen with Robolectric against the server the tests share: its
 * product, campaign and invoice lines, and its approve, reject, close, edit and add-invoice or
 * delivery actions. The open helper reaches the screen as a user does: through the order list, the
 * HomeActivity destination the row starts, and that destination's full-details button. It keeps
 * the destination in the home field. Another helper flattens a layout's rows into " | "-joined
 * text, and answer clicks a button on the latest AlertDialog. Tests check actions against the
 * server's store and also change the store directly to set up a case.
 */
package com.dalveno.rtm.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.delivery.DeliveryAddActivity;
import com.dalveno.generic.ui.invoice.InvoiceAddActivity;
import com.dalveno.generic.ui.invoice.InvoiceDetailsActivity;
import com.dalveno.generic.ui.order.OrderDetailsActivity;
import com.dalveno.generic.ui.order.OrderEditActivity;
import com.dalveno.generic.ui.order.OrderListActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import auth.TokenHelper;

/**
 * The full order details screen, as the program opens it: an order list's row opens the order's
 * details destination, whose "Full details" button opens OrderDetailsActivity.
 */
public class OrderDetailsTest extends ServerTestBase {

    @Before
    public void signIn() {
        TokenHelper.refreshToken(context);
        // Every test needs a token before the first screen can load.
        await(() -> TokenHelper.getToken(context) != null);
    }

    /**
     * Holds the destination opened by the latest call to open; each call replaces it.
     */
    private HomeActivity home;

    /** Opens the dashboard's order list, taps the row, then "Full details" on the destination it opens. */
    private OrderDetailsActivity open(String entry, int row) {
        // The one-argument openFromDashboard yields the Intent the dashboard entry fires, and the
        // list is built from it.
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, Screens.openFromDashboard(entry)).setup().get();
        // The adapter must exist and hold more than row items before tapRow can use that index.
        await(() -> ((android.widget.ListView) list.findViewById(R.id.list)).getAdapter() != null
                && ((android.widget.ListView) list.findViewById(R.id.list)).getAdapter().getCount() > row);
        Screens.tapRow(list, R.id.list, row);
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The destination fills in after loading, so the button is awaited until it exists and is
        // visible.
        await(() -> home.findViewById(R.id.btn_order_details_full) != null && home.findViewById(R.id.btn_order_details_full).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btn_order_details_full).performClick();
        Intent toDetails = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        OrderDetailsActivity details = Screens.start(OrderDetailsActivity.class, toDetails);
        // Waiting for product lines makes sure the order has been fetched before any test reads
        // the screen.
        await(() -> lines(details, R.id.ll_product_list).size() > 0);
        return details;
    }

    private static List<String> lines(Activity a, int id) {
        LinearLayout layout = a.findViewById(id);
        List<String> rows = new java.util.ArrayList<>();
        // A row reads, e.g., "Mango Juice 250ml (BEV-001) | 24.50 | 1000 | 0.00 | 24500.00", where
        // 24.50 × 1000 gives 24500.00.
        for (int i = 0; i < layout.getChildCount(); i++) rows.add(String.join(" | ", texts(layout.getChildAt(i))));
        return rows;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        await(() -> true);
    }

    @Test
    public void showsOrdersWithTheirLinesCampaignsAndInvoicesAndOpensAnInvoice() {
        OrderDetailsActivity details = open("Primary Orders", 1);   // order 1: 1,000 Mango Juice, invoiced in DI-0001 and DI-0002
        assertEquals(List.of("Mango Juice 250ml (BEV-001) | 24.50 | 1000 | 0.00 | 24500.00"), lines(details, R.id.ll_product_list));
        await(() -> lines(details, R.id.ll_invoice_list).size() == 2);
        // only this order's invoices (DI-0003 and DI-0004 are order 2's), newest first
        List<String> invoices = lines(details, R.id.ll_invoice_list);
        // Each invoice row starts with the invoice number and ends with its grouped total.
        assertTrue(invoices.get(0), invoices.get(0).startsWith("#2 |") && invoices.get(0).endsWith("| 7,180.00"));
        assertTrue(invoices.get(1), invoices.get(1).startsWith("#1 |") && invoices.get(1).endsWith("| 11,000.00"));

        ((LinearLayout) details.findViewById(R.id.ll_invoice_list)).getChildAt(1).performClick();
        Intent toInvoice = shadowOf(details).getNextStartedActivity();
        assertEquals(InvoiceDetailsActivity.class.getName(), toInvoice.getComponent().getClassName());
        assertTrue(toInvoice.getBooleanExtra("IS_PRIMARY", false));
        assertEquals(Long.valueOf(1), ((OrderBaseDTO) toInvoice.getSerializableExtra("INVOICE_DETAILS_KEY")).getId());
        InvoiceDetailsActivity invoice = Screens.start(InvoiceDetailsActivity.class, toInvoice);
        // DI-0001's two lines add up to the 11,000.00 the order's invoice row showed.
        await(() -> lines(invoice, R.id.ll_invoice_product_list).size() == 2);   // DI-0001: mango juice and chips
        assertEquals("11,000.00", ((android.widget.TextView) invoice.findViewById(R.id.tv_invoice_total_price)).getText().toString());

        // dealer order 1 came with a Soap Drive offer, and has one invoice
        OrderDetailsActivity dealer = open("Dealer Orders", 1);
        assertEquals(List.of("Soap Drive: 5 free Bath Soap 100g"), lines(dealer, R.id.ll_campaign_product_list));
        await(() -> lines(dealer, R.id.ll_invoice_list).size() == 1);
        // The dealer order's single invoice ends with its 1,585.00 total.
        assertTrue(lines(dealer, R.id.ll_invoice_list).get(0).endsWith("| 1,585.00"));
    }

    @Test
    public void approvesAPendingPrimaryOrderAndRejectsADealerOrder() {
        // Row 0 is order 2, the newest in the list.
        OrderDetailsActivity details = open("Primary Orders", 0);   // order 2, pending
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_approve).getVisibility());
        details.findViewById(R.id.btn_approve).performClick();
        await(() -> Screens.dialogShown("Order Approved Successfully"));
        assertEquals("APPROVED", server.store.find("primaryOrders", 2).get("approveStatus").getAsString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // Confirming the success dialog finishes the screen with RESULT_OK and ACTION_OCCURRED
        // set, so the caller can see something changed.
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("ACTION_OCCURRED", false));

        OrderDetailsActivity dealer = open("Dealer Orders", 1);   // dealer order 1, pending, taken by this user
        assertEquals(View.VISIBLE, dealer.findViewById(R.id.btn_reject).getVisibility());
        dealer.findViewById(R.id.btn_reject).performClick();
        await(() -> Screens.dialogShown("Order Rejected Successfully"));
        assertEquals("REJECTED", server.store.find("dealerOrders", 1).get("approveStatus").getAsString());
    }

    @Test
    public void anOrderDecidedMeanwhileIsNotApprovedAgain() {
        OrderDetailsActivity details = open("Primary Orders", 0);   // order 2, pending when shown
        // The store changes after the screen has shown the order as pending, so the screen still
        // offers approve and the server has to refuse it.
        server.store.find("primaryOrders", 2).addProperty("approveStatus", "REJECTED");   // someone else decides first
        details.findViewById(R.id.btn_approve).performClick();
        await(() -> Screens.dialogShown("Order Approve Failed"));
        // On failure the screen stays open, unlike after a successful approve.
        assertFalse(details.isFinishing());
        assertEquals("REJECTED", server.store.find("primaryOrders", 2).get("approveStatus").getAsString());
    }

    @Test
    public void closesAnApprovedOrderAfterConfirmation() {
        OrderDetailsActivity details = open("Primary Orders", 1);   // order 1, approved, open
        assertTrue(details.findViewById(R.id.btn_order_close).isEnabled());
        details.findViewById(R.id.btn_order_close).performClick();
        // The negative answer sends nothing, so the stored order stays incomplete.
        answer(DialogInterface.BUTTON_NEGATIVE);   // not now: the order stays open
        assertFalse(server.store.find("primaryOrders", 1).get("isComplete").getAsBoolean());
        details.findViewById(R.id.btn_order_close).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> Screens.dialogShown("Order closed"));
        assertTrue(server.store.find("primaryOrders", 1).get("isComplete").getAsBoolean());
        // After the close succeeds, the button is disabled asynchronously, hence the wait.
        await(() -> !details.findViewById(R.id.btn_order_close).isEnabled());
    }

    @Test
    public void editsAPendingOrderAndShowsItsNewTotal() {
        OrderDetailsActivity details = open("Primary Orders", 0);   // order 2: 200 Lemon Soda at 33.00
        assertTrue(details.findViewById(R.id.btn_order_edit).isEnabled());
        details.findViewById(R.id.btn_order_edit).performClick();
        Intent toEdit = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderEditActivity.class.getName(), toEdit.getComponent().getClassName());
        OrderEditActivity edit = Screens.start(OrderEditActivity.class, toEdit);
        // The quantity field is the second view of the first edit row; its position within the row
        // is all that locates it.
        EditText quantity = (EditText) ((LinearLayout) ((LinearLayout) edit.findViewById(R.id.ll_order_edit_lines)).getChildAt(0)).getChildAt(1);
        quantity.setText("150");
        edit.findViewById(R.id.btn_order_edit_save).performClick();
        await(() -> Screens.dialogShown("Order saved"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The edit screen's result code is forwarded with no data, and that alone makes the
        // details screen reload.
        shadowOf(details).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        // The new line total is 150 × 33.00 = 4950.00.
        await(() -> lines(details, R.id.ll_product_list).get(0).endsWith("| 4950.00"));
    }

    @Test
    public void addsAnInvoiceADeliveryOrBothFromAnApprovedOrder() {
        OrderDetailsActivity details = open("Primary Orders", 1);   // order 1, approved, with open invoices DI-0001, DI-0002
        await(() -> lines(details, R.id.ll_invoice_list).size() == 2);
        assertTrue(details.findViewById(R.id.btn_invoice_add).isEnabled());
        // With automatic delivery off, only the separate invoice and delivery buttons are enabled.
        assertFalse(details.findViewById(R.id.btn_invoice_and_delivery_add).isEnabled());   // automatic delivery is off
        details.findViewById(R.id.btn_invoice_add).performClick();
        Intent toInvoice = shadowOf(details).getNextStartedActivity();
        assertEquals(InvoiceAddActivity.class.getName(), toInvoice.getComponent().getClassName());
        assertTrue(toInvoice.getBooleanExtra("IS_PRIMARY_ORDER", false));
        assertEquals(Long.valueOf(1), ((OrderBaseDTO) toInvoice.getSerializableExtra("ORDER")).getId());

        assertTrue(details.findViewById(R.id.btn_delivery_add).isEnabled());
        details.findViewById(R.id.btn_delivery_add).performClick();
        Intent toDelivery = shadowOf(details).getNextStartedActivity();
        assertEquals(DeliveryAddActivity.class.getName(), toDelivery.getComponent().getClassName());
        // The open invoices' ids are joined with commas, newest first: "2,1".
        assertEquals("2,1", toDelivery.getStringExtra("INVOICE_ID_LIST"));

        // the invoice made on the invoice screen shows once that screen answers
        InvoiceAddActivity add = Screens.start(InvoiceAddActivity.class, toInvoice);
        // the order stores no additional discount or adjustment: the form starts both at 0
        assertEquals("0.00", ((EditText) add.findViewById(R.id.et_additional_discount)).getText().toString());
        assertEquals("0.00", ((EditText) add.findViewById(R.id.et_adjustment)).getText().toString());
        add.findViewById(R.id.btn_submit).performClick();
        // The success text is read from the app's own string resource rather than written out
        // here.
        await(() -> Screens.dialogShown(add.getString(R.string.invoice_add_successful)));
        answer(DialogInterface.BUTTON_POSITIVE);
        shadowOf(details).receiveResult(toInvoice, shadowOf(add).getResultCode(), null);
        // The third invoice appears only after the add screen's result code has been passed back.
        await(() -> lines(details, R.id.ll_invoice_list).size() == 3);

        // where dealer invoices are delivered at once, an approved dealer order gets invoice and delivery together
        server.store.find("users", 1).getAsJsonObject("configs").addProperty("AUTOMATIC_DELIVERY_ON_DEALER_INVOICE", "true");
        OrderDetailsActivity dealer = open("Dealer Orders", 0);   // dealer order 2, approved
        // With automatic delivery on, the plain invoice button is disabled and the combined one
        // takes its place.
        assertFalse(dealer.findViewById(R.id.btn_invoice_add).isEnabled());
        assertTrue(dealer.findViewById(R.id.btn_invoice_and_delivery_add).isEnabled());
        dealer.findViewById(R.id.btn_invoice_and_delivery_add).performClick();
        // The combined button still starts the invoice add screen.
        assertEquals(InvoiceAddActivity.class.getName(), shadowOf(dealer).getNextStartedActivity().getComponent().getClassName());
    }
}
