/*
 * Drives the editing of a pending secondary order. The edit screen loads the order's two lines and
 * three return reasons. Repricing applies or drops the retailers' campaign as the total crosses
 * 5000. A product is added, a returned product is picked and priced, and submit is refused until a
 * return reason is chosen. After submit, the stored lines, return and order total are checked in
 * the test server's store. The second test closes the return picker before its product list
 * arrives and checks that the late answer leaves the screen working and the picker able to open
 * again with its products.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalveno.generic.rtm.ui.order.OrderEditFragment;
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

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import model.MiddlewareMenuItem;
import p8.ProductPickerDialog;

public class SecondaryOrderEditTest extends SecondaryTestBase {

    @Test
    public void anOrderIsEditedRepricedWithItsCampaignAndReturnsAndSubmitted() {
        long orderId = karimsOrder("PENDING");
        HomeActivity home = openRtmOrderDetails(orderId);
        Fragment screen = tapOnDetails(home, R.id.btn_order_details_edit, OrderEditFragment.class);
        ViewGroup products = screen.requireView().findViewById(R.id.product_container);
        ViewGroup offers = screen.requireView().findViewById(R.id.offer_container);
        Spinner reasons = screen.requireView().findViewById(R.id.spinner_return_reason);
        // The order lines and the reason spinner load separately, so the test waits for both,
        // including the spinner's three entries.
        await(() -> products.getChildCount() == 2 && reasons.getAdapter() != null && reasons.getAdapter().getCount() == 3);

        // Update re-prices: over 5000 the retailers' campaign applies by itself, 200 off
        screen.requireView().findViewById(R.id.btn_update).performClick();
        await(() -> offers.getChildCount() == 1 && "200.0".equals(text(screen, R.id.tv_discount)));
        assertTrue(texts(offers).contains("Discount on the amount"));

        // 100 juices: re-priced after a pause, the campaign is only suggested and its discount goes
        ((EditText) products.getChildAt(0).findViewById(R.id.et_quantity)).setText("100");
        // Repricing after a quantity change runs after a pause in typing, so the looper is
        // advanced two seconds. 100 x 27.5 + 180 = 2930 is below 5000, so the campaign is only
        // offered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_campaign_selection_done) != null);
        Dialog campaigns = ShadowDialog.getLatestDialog();
        assertTrue(texts(campaigns.findViewById(R.id.ll_campaign_select)).contains("• Retailer Snack Week"));
        // Closing the dialog with nothing selected removes the offer row and sets the discount to
        // 0.0.
        campaigns.findViewById(R.id.btn_campaign_selection_done).performClick();
        await(() -> offers.getChildCount() == 0 && "0.0".equals(text(screen, R.id.tv_discount)));

        // 30 lemon sodas picked in the product picker join the order's two lines
        Screens.pickProducts(home, screen.requireView().findViewById(R.id.btn_add_product), "Lemon Soda 500ml", "30");
        // The new line shows unit price 37.00, quantity 30 and line total 30 x 37 = 1110.
        assertEquals(List.of("Lemon Soda 500ml", "37.00", "30", "Tk 1110.0"), texts(products.getChildAt(2)).subList(0, 4));

        // two soaps come back with the order
        screen.requireView().findViewById(R.id.btn_add_return).performClick();
        await(() -> screen.getChildFragmentManager().findFragmentByTag("Product List") != null);
        AlertDialog picker = (AlertDialog) ((ProductPickerDialog) screen.getChildFragmentManager().findFragmentByTag("Product List")).getDialog();
        // The picker's list fills only after the product list arrives; six products are expected.
        await(() -> picker.getListView().getAdapter() != null && picker.getListView().getAdapter().getCount() == 6);
        for (int i = 0; i < 6; i++) {
            // Items are matched by their label, so the check holds whatever order the list has.
            if ("Bath Soap 100g".equals(picker.getListView().getAdapter().getItem(i))) picker.getListView().setItemChecked(i, true);
        }
        // Confirming adds one return line for each checked product.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewGroup returns = screen.requireView().findViewById(R.id.return_container);
        await(() -> returns.getChildCount() == 1);
        ((EditText) returns.getChildAt(0).findViewById(R.id.et_quantity)).setText("2");
        // The amount fills from quantity and unit price: 2 x 42 = 84.00.
        assertEquals("84.00", ((TextView) returns.getChildAt(0).findViewById(R.id.et_amount)).getText().toString());

        // a return needs its reason
        screen.requireView().findViewById(R.id.btn_submit).performClick();
        // A return line needs a reason; the spinner's starting position 0 is not accepted as one.
        assertEquals("Select a return reason.", ShadowToast.getTextOfLatestToast());
        reasons.setSelection(1);
        await(() -> true);
        screen.requireView().findViewById(R.id.btn_submit).performClick();
        await(() -> dialogShown("The order was updated."));
        // This order's stored lines, each reduced to "productId x quantity" in store order.
        List<String> lines = server.store.filter("secondaryOrderLines", l -> orderId == l.get("orderId").getAsLong()).stream()
                .map(l -> l.get("productId").getAsLong() + " x " + l.get("quantity").getAsDouble()).collect(Collectors.toList());
        // 11 and 12 are the order's own lines, with the juice now at 100; 14 is the picked soda.
        assertEquals(List.of("11 x 100.0", "12 x 10.0", "14 x 30.0"), lines);
        JsonObject returned = server.store.filter("secondaryOrderReturns", l -> orderId == l.get("orderId").getAsLong()).get(0);
        // Product 13 is the soap, and reasonId 1 matches the spinner position 1 chosen above.
        assertEquals(13, returned.get("productId").getAsLong());
        assertEquals(2.0, returned.get("quantity").getAsDouble(), 0.001);
        assertEquals(1, returned.get("reasonId").getAsLong());
        // 100 x 27.5 + 10 x 18 + 30 x 37, less the returned 2 x 42
        assertEquals(3956.0, server.store.find("secondaryOrders", orderId).get("totalAmount").getAsDouble(), 0.001);
        // Confirming the success dialog leads back to the order details.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> current(home) instanceof OrderDetailsFragment);
    }

    @Test
    public void aReturnPickerClosedBeforeItsProductsArriveLeavesTheScreenUsable() {
        HomeActivity home = openRtmOrderDetails(karimsOrder("PENDING"));
        Fragment screen = tapOnDetails(home, R.id.btn_order_details_edit, OrderEditFragment.class);
        // the picker is closed at once: it is gone before the product list's answer is handled
        screen.requireView().findViewById(R.id.btn_add_return).performClick();
        // Running pending transactions adds the picker at once, so it can be found and closed
        // before the product list answers.
        screen.getChildFragmentManager().executePendingTransactions();
        ProductPickerDialog closed = (ProductPickerDialog) screen.getChildFragmentManager().findFragmentByTag("Product List");
        AlertDialog list = (AlertDialog) closed.getDialog();
        closed.dismiss();
        screen.getChildFragmentManager().executePendingTransactions();
        // The dialog is closed and the fragment detached, and its list is still empty because the
        // product request has not been answered yet.
        assertTrue(!list.isShowing() && !closed.isAdded() && list.getListView().getAdapter().getCount() == 0);
        // its answer arrives without a crash, and the picker opens again with the products
        await(() -> server.getRequestLog().contains("POST product/list") && list.getListView().getAdapter().getCount() == 6);
        // Opening the return picker again adds a new ProductPickerDialog under the same tag.
        screen.requireView().findViewById(R.id.btn_add_return).performClick();
        await(() -> screen.getChildFragmentManager().findFragmentByTag("Product List") != null);
        AlertDialog picker = (AlertDialog) ((ProductPickerDialog) screen.getChildFragmentManager().findFragmentByTag("Product List")).getDialog();
        await(() -> picker.getListView().getAdapter().getCount() == 6);
        // All six items are gathered so that both the soap and the soda can be checked among them.
        List<Object> listed = IntStream.range(0, 6).mapToObj(picker.getListView().getAdapter()::getItem).collect(Collectors.toList());
        assertTrue(picker.isShowing() && listed.contains("Bath Soap 100g") && listed.contains("Lemon Soda 500ml"));
    }
}
