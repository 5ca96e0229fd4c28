/*
 * Drives the order edit screen for a primary order against orders kept in the test server's store.
 * Each test signs in, fetches one order over the API and opens the screen with it. It then types a
 * quantity into the first line, presses save and checks both the message shown and the order as
 * stored. A pending order takes a valid edit, while an approved one refuses the save and keeps its
 * figures.
 */
package com.dalveno.rtm.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveno.generic.dto.PrimaryOrderDTO;
import com.dalveno.generic.ui.order.OrderEditActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import api.PrimaryOrderService;
import auth.TokenHelper;
import helper.ApiClientProvider;

/** The order edit screen, opened as the order details screen opens it (kind flags and the loaded order). */
public class OrderEditTest extends ServerTestBase {

    @Before
    public void signIn() {
        // The refresh does not return the token, so the wait below polls until it has been stored,
        // before any request needs it.
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    private OrderEditActivity open(long primaryOrderId) throws Exception {
        // The call is executed at once and its body unwrapped. The screen therefore receives the
        // order exactly as the server holds it, with the lines and totals the assertions start
        // from.
        PrimaryOrderDTO order = ApiClientProvider.get(context).create(PrimaryOrderService.class).fetch(primaryOrderId).execute().body().getData().getPrimaryOrder();
        Intent intent = new Intent(context, OrderEditActivity.class).putExtra("IS_PRIMARY_ORDER", true)
                .putExtra("FOR_DEALER_ORDER", false).putExtra("ORDER", order);
        return Screens.start(OrderEditActivity.class, intent);
    }

    private static EditText quantity(Activity a, int line) {
        // Each child of the lines container is one row, and the row's second view (index 1) is the
        // quantity field. If that row layout changes, these casts fail.
        return (EditText) ((LinearLayout) ((LinearLayout) a.findViewById(R.id.ll_order_edit_lines)).getChildAt(line)).getChildAt(1);
    }

    @Test
    public void storesTheEditedQuantitiesOfAPendingOrder() throws Exception {
        OrderEditActivity edit = open(2);   // pending: 200 Lemon Soda at 33.00
        assertEquals("Order #2", ((TextView) edit.findViewById(R.id.tv_order_edit_title)).getText().toString());
        assertEquals("200", quantity(edit, 0).getText().toString());

        // a quantity of nothing is refused on the screen
        quantity(edit, 0).setText("0");
        edit.findViewById(R.id.btn_order_edit_save).performClick();
        assertEquals("Each quantity must be more than zero", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the stored total at 200 × 33.00 = 6600.
        assertEquals(6600, server.store.find("primaryOrders", 2).get("totalAmount").getAsInt());

        quantity(edit, 0).setText("150");
        edit.findViewById(R.id.btn_order_edit_save).performClick();
        await(() -> Screens.dialogShown("Order saved"));
        // With the quantity at 150, the total becomes 150 × 33.00 = 4950, and the stored line
        // carries the new quantity as well.
        assertEquals(4950, server.store.find("primaryOrders", 2).get("totalAmount").getAsInt());
        assertEquals(150, server.store.find("primaryOrders", 2).getAsJsonArray("lines").get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    @Test
    public void anApprovedOrderCanNoLongerBeEdited() throws Exception {
        OrderEditActivity edit = open(1);   // approved
        quantity(edit, 0).setText("10");
        edit.findViewById(R.id.btn_order_edit_save).performClick();
        await(() -> Screens.dialogShown("Only a pending order can be edited"));
        // The refusal leaves the screen open, and order 1 keeps its stored total of 24,500.
        assertFalse(edit.isFinishing());
        assertEquals(24500, server.store.find("primaryOrders", 1).get("totalAmount").getAsInt());
    }
}
