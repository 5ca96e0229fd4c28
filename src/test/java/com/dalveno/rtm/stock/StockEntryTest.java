/*
 * Exercises the set-stock and adjust-stock forms opened from the dashboard. Each form is filled
 * through the real distributor and product pickers, and the outcome is checked in the test
 * server's distributorStock store. Setting replaces the quantities of listed products only.
 * Adjusting adds signed amounts, records one stockAdjustments entry and closes the screen once its
 * success dialog is confirmed; an adjustment that would take any product below zero is refused
 * whole. Validation toasts are checked before any request is sent.
 */
package com.dalveno.rtm.stock;

import static com.dalveno.rtm.support.Screens.openFromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalveno.generic.ui.stock.StockAdjustActivity;
import com.dalveno.generic.ui.stock.StockSetActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import auth.TokenHelper;
import repository.DistributorSearchRepository;
import repository.DistributorSync;

/** Setting and adjusting a distributor's stock, from the dashboard, against the stand-in server. */
public class StockEntryTest extends ServerTestBase {

    @Before
    public void signInAndSyncDistributors() {
        // The token arrives later, so waiting here keeps screens from calling the server unsigned.
        // The sync runs after it, and the wait for five stored distributors lets each test start
        // with the sync finished.
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
        DistributorSync.sync(context);
        await(() -> new DistributorSearchRepository(context).getAll().size() == 5);
    }

    /**
     * Scans the server's distributorStock rows for the distributor and product pair and returns
     * its quantity. A missing row gives -1, so a missing row cannot pass an assertion that expects
     * zero.
     */
    private double stock(long distributorId, long productId) {
        for (JsonObject r : server.store.list("distributorStock")) {
            if (r.get("distributorId").getAsLong() == distributorId && r.get("productId").getAsLong() == productId) return r.get("quantity").getAsDouble();
        }
        return -1;
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog reads as null, so awaits on the text wait for a dialog that is still
        // on screen.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void setsADistributorsStock() {
        StockSetActivity a = openFromDashboard("Set stock", StockSetActivity.class);
        // Submitting with no distributor is caught by the form itself: a toast appears and no
        // request is made.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("Select a distributor.", ShadowToast.getTextOfLatestToast());

        Screens.pickDistributor(a, R.id.iv_distributor_add, "Bhuiyan Traders");
        Screens.pickProduct(a, R.id.iv_add_item, "Mango Juice 250ml", "50");
        Screens.pickProduct(a, R.id.iv_add_item, "Lemon Soda 500ml", "8");
        Screens.pickProduct(a, R.id.iv_add_item, "Mango Juice 250ml", "10");   // the same product again adds to its row
        // Rows keep the order of first pick. The second Mango Juice pick of 10 was added to the
        // first 50, giving 60 instead of a new row.
        assertEquals(List.of("Mango Juice 250ml=60", "Lemon Soda 500ml=8"), productRows(a));

        a.findViewById(R.id.btn_submit).performClick();
        await(() -> "The stock was set.".equals(dialogText()));
        // Distributor 2 is the picked one; products 11 and 14 now hold exactly the submitted 60
        // and 8.
        assertEquals(60, stock(2, 11), 0);
        assertEquals(8, stock(2, 14), 0);
        assertEquals(75, stock(2, 13), 0);   // products not listed keep their stock
    }

    @Test
    public void adjustsADistributorsStockAndClosesOnSuccess() {
        StockAdjustActivity a = openFromDashboard("Adjust stock", StockAdjustActivity.class);
        Screens.pickDistributor(a, R.id.iv_distributor_add, "Rahman Distribution");
        a.findViewById(R.id.btn_submit).performClick();
        // With a distributor but no product rows, submit is stopped by a toast before any request.
        assertEquals("Add at least one product.", ShadowToast.getTextOfLatestToast());

        Screens.pickProduct(a, R.id.iv_add_item, "Mango Juice 250ml", "-20");
        Screens.pickProduct(a, R.id.iv_add_item, "Potato Chips 50g", "5");
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> "The stock adjustment was submitted.".equals(dialogText()));
        // Adjustments are signed deltas: product 11 goes from 120 to 100 with -20, and product 12
        // from 40 to 45 with +5. These starting values are the ones the refusal test shows
        // unchanged.
        assertEquals(100, stock(1, 11), 0);
        assertEquals(45, stock(1, 12), 0);
        // One adjustment record is stored per submit, however many products it holds.
        assertEquals(1, server.store.list("stockAdjustments").size());

        // Confirming the success dialog is what finishes the screen; idling the main looper runs
        // whatever the click left queued before the result code is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anAdjustmentBelowZeroIsRefusedAndNothingChanges() {
        StockAdjustActivity a = openFromDashboard("Adjust stock", StockAdjustActivity.class);
        Screens.pickDistributor(a, R.id.iv_distributor_add, "Rahman Distribution");
        Screens.pickProduct(a, R.id.iv_add_item, "Potato Chips 50g", "-5");
        // Chips alone would stay above zero (40 - 5 = 35), but Mango Juice (120 - 500) would not,
        // so the whole submission is refused.
        Screens.pickProduct(a, R.id.iv_add_item, "Mango Juice 250ml", "-500");
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> "The stock of Mango Juice 250ml cannot go below zero".equals(dialogText()));
        // Both products keep their stored quantities, so no part of the adjustment was applied,
        // and the screen stays open.
        assertEquals(40, stock(1, 12), 0);
        assertEquals(120, stock(1, 11), 0);
        assertTrue(!a.isFinishing());
    }

    /** Name and quantity of each product row: "Mango Juice 250ml=60". */
    private static List<String> productRows(Activity screen) {
        // Each row's first child is the name text and its second the quantity text; the casts fail
        // if the layout changes that order.
        ViewGroup rows = screen.findViewById(R.id.ll_product_list);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            found.add(((TextView) row.getChildAt(0)).getText() + "=" + ((TextView) row.getChildAt(1)).getText());
        }
        return found;
    }

}
