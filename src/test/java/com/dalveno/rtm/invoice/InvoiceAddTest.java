/*
 * Opens the invoice screen for orders fetched through the app's API services, as the order details
 * screen would, and checks line quantities, campaign choice, discounts, validation and what the
 * server stores. Setup signs in and opens the Summary entry so the profile settings are loaded.
 * The helpers read the screen by walking view trees: lines flattens each product row into its
 * texts, campaignDialog finds the campaign selector among shown dialogs, and confirmLatest presses
 * the positive button of the last dialog. Each invoice is checked as the last record of its kind
 * in the store, with amounts worked out from each order's remaining quantity times its price.
 */
package com.dalveno.rtm.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.ui.invoice.InvoiceAddActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import api.DealerOrderService;
import api.PrimaryOrderService;
import api.RetailerToDealerOrderService;
import auth.TokenHelper;
import helper.ApiClientProvider;

/** Making invoices from approved orders (the screen OrderDetailsActivity opens), against the stand-in server. */
public class InvoiceAddTest extends ServerTestBase {

    @Before
    public void signIn() {
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
        // the profile, for the campaign, discount and adjustment settings
        Screens.tapDashboard("Summary");
    }

    /** The screen as the order details screen opens it, for an order fetched from the server. */
    private InvoiceAddActivity open(boolean primary, boolean forDealer, OrderBaseDTO order) {
        // The tests pass (true, false) for a distributor order, (true, true) for a dealer order
        // and (false, true) for a retailer-to-dealer order.
        return Screens.start(InvoiceAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), InvoiceAddActivity.class)
                .putExtra("IS_PRIMARY_ORDER", primary).putExtra("FOR_DEALER_ORDER", forDealer).putExtra("ORDER", order));
    }

    /** Product name, price, quantity, discount and total of each line shown. */
    private static List<List<String>> lines(Activity add) {
        // Each child of the product list is one line. Its texts are gathered depth first, so each
        // line's list follows the layout order.
        LinearLayout list = add.findViewById(R.id.ll_product_list);
        List<List<String>> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            lines.add(texts);
        }
        return lines;
    }

    private static void collect(View view, List<String> texts) {
        // EditText extends TextView, so typed quantities are collected too, which is how 400 and
        // 28 appear in a line's texts.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonObject latest(String kind) {
        // The newest record is the last in the store's list. For an empty kind, size() - 1 is -1
        // and get throws.
        List<JsonObject> all = server.store.list(kind);
        return all.get(all.size() - 1);
    }

    @Test
    public void makesADistributorInvoiceWithACampaignOfferAdditionalDiscountAndAdjustment() throws Exception {
        // primary order 1: 1,000 of Mango Juice, 600 invoiced already (DI-0001, DI-0002)
        OrderBaseDTO order = ApiClientProvider.get(context).create(PrimaryOrderService.class).fetch(1L).execute().body().getData().getPrimaryOrder();
        InvoiceAddActivity add = open(true, false, order);
        assertEquals(1, lines(add).size());
        // Only the 400 left of 1,000, after 600 invoiced, are offered: 400 × 24.50 = 9,800.00.
        assertTrue(lines(add).get(0).containsAll(List.of("24.50", "400", "9800.00")));
        assertEquals("Rahman Distribution", text(add, R.id.tv_distributor_name));

        // the preview offers Winter Juice Bonanza's two offers to choose from, and suggests Soap Drive
        add.findViewById(R.id.btn_campaign_preview).performClick();
        await(() -> campaignDialog() != null);
        Dialog campaigns = campaignDialog();
        // Suggested campaigns appear as bulleted text, and offers to choose from appear as radio
        // buttons.
        List<String> shown = texts(campaigns.findViewById(R.id.ll_campaign_select));
        assertTrue(shown.contains("• Soap Drive"));
        List<RadioButton> options = new ArrayList<>();
        findRadios(campaigns.findViewById(R.id.ll_campaign_select), options);
        assertEquals(2, options.size());
        // done without a choice: the dialog asks for one
        campaigns.findViewById(R.id.btn_campaign_selection_done).performClick();
        // Tapping Done with no radio checked leaves the dialog open.
        assertTrue(campaigns.isShowing());
        options.get(0).performClick();
        campaigns.findViewById(R.id.btn_campaign_selection_done).performClick();
        await(() -> texts(add.findViewById(R.id.ll_campaign_product_list)).size() == 1);
        // Choosing the first offer lists one campaign line: 490.00 off 9,800.00, leaving 9,310.
        assertEquals("Winter Juice Bonanza: 490.00 off", texts(add.findViewById(R.id.ll_campaign_product_list)).get(0));

        // 2 % additional discount on 9,800 and an adjustment of 50: 9,310 - 196 - 50
        ((EditText) add.findViewById(R.id.et_additional_discount)).setText("2");
        ((EditText) add.findViewById(R.id.et_adjustment)).setText("50");
        // The 2 % is taken on the gross 9,800 rather than 9,310, which gives 196.00 and a net
        // payable of 9,064.00. The check accepts the total with or without a thousands separator.
        assertEquals("196.00", text(add, R.id.tv_additional_discount));
        assertTrue(text(add, R.id.tv_net_payable).contains("9,064.00") || text(add, R.id.tv_net_payable).contains("9064.00"));

        add.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown(add.getString(R.string.invoice_add_successful)));
        // The stored invoice carries the same 9,064 total and is tied to order 1.
        JsonObject stored = latest("distributorInvoices");
        assertEquals(9064.0, stored.get("totalAmount").getAsDouble(), 0.001);
        assertEquals(1L, stored.get("orderId").getAsLong());
        // A confirm dialog follows success, and its positive button ends the screen with
        // RESULT_OK.
        confirmLatest();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // the order shows the invoice: the next invoice of it has nothing left of the 400
        OrderBaseDTO again = ApiClientProvider.get(context).create(PrimaryOrderService.class).fetch(1L).execute().body().getData().getPrimaryOrder();
        assertEquals(Integer.valueOf(3), again.getInvoiceCount());   // DI-0001, DI-0002 and this one
        // 1,000 − 600 − 400 leaves nothing, so a fresh screen for the refetched order shows no
        // lines.
        assertEquals(0, lines(open(true, false, again)).size());
    }

    private static Dialog campaignDialog() {
        // Only a showing dialog that holds the campaign layout counts. Returning null lets await
        // keep polling until that dialog appears.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.ll_campaign_select) != null) return d;
        return null;
    }

    /** Taps the positive button of the latest dialog (a platform or an appcompat AlertDialog). */
    private static void confirmLatest() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The platform and appcompat AlertDialog classes share no type that declares getButton, so
        // each is cast separately.
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through the main looper
        await(() -> true);
    }

    private static void findRadios(View view, List<RadioButton> found) {
        // Depth-first order matches the layout order, so index 0 is the first offer shown.
        if (view instanceof RadioButton) found.add((RadioButton) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findRadios(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void makesDealerAndRetailerToDealerInvoicesAddingAndRemovingProducts() throws Exception {
        // dealer order 2: 200 of Mango Juice, 8 invoiced; add 10 Potato Chips, then remove them again
        OrderBaseDTO dealerOrder = ApiClientProvider.get(context).create(DealerOrderService.class).fetch(2L).execute().body().getData().getDealerOrder();
        InvoiceAddActivity add = open(true, true, dealerOrder);
        assertEquals("Nadia Store", text(add, R.id.tv_dealer_name));
        add.findViewById(R.id.iv_add_item).performClick();
        // Adding an item opens product selection in select-only mode, and the chosen product is
        // handed back by hand as its result.
        Intent toProducts = shadowOf(add).getNextStartedActivity();
        assertTrue(toProducts.getBooleanExtra("SELECT_ONLY", false));
        // Product 12 is read from the store and turned into a ProductDTO with Gson.
        ProductDTO chips = new com.google.gson.Gson().fromJson(server.store.find("products", 12), ProductDTO.class);
        shadowOf(add).receiveResult(toProducts, Activity.RESULT_OK, new Intent().putExtra("PRODUCT_DETAILS_KEY", chips));
        // The quantity dialog's first EditText takes 10, and confirming adds a second line.
        findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("10");
        confirmLatest();
        assertEquals(2, lines(add).size());
        LinearLayout rows = add.findViewById(R.id.ll_product_list);
        // A long press on the added line asks to remove it, and confirming leaves only the order's
        // own line.
        rows.getChildAt(1).performLongClick();
        confirmLatest();
        assertEquals(1, lines(add).size());
        add.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown(add.getString(R.string.invoice_add_successful)));
        JsonObject dealerInvoice = latest("dealerInvoices");
        // the 192 left at the order's price of 24.50; no chips
        assertEquals(1, dealerInvoice.getAsJsonArray("itemList").size());
        // 192 × 24.50 = 4,704.00, and the removed product adds nothing.
        assertEquals(4704.0, dealerInvoice.get("totalAmount").getAsDouble(), 0.001);

        // retailer-to-dealer order 2: 30 Lemon Soda, 2 invoiced
        OrderBaseDTO rtdOrder = ApiClientProvider.get(context).create(RetailerToDealerOrderService.class).fetch(2L).execute().body().getData().getRetailerToDealerOrder();
        InvoiceAddActivity rtd = open(false, true, rtdOrder);
        // 30 ordered less 2 invoiced leaves 28 on the single line.
        assertTrue(lines(rtd).get(0).contains("28"));
        rtd.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown(rtd.getString(R.string.invoice_add_successful)));
        // The retailer-to-dealer invoice is tied to order 2.
        assertEquals(2L, latest("retailerToDealerInvoices").get("orderId").getAsLong());
    }

    private static EditText findEdit(View view) {
        // This returns the first EditText found depth first, or null when the tree has none. A
        // null from one child moves the search on to the next child.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aQuantityChangedAfterTheCampaignIsChosenDropsItsDiscountFromTheNetPayable() throws Exception {
        OrderBaseDTO order = ApiClientProvider.get(context).create(PrimaryOrderService.class).fetch(1L).execute().body().getData().getPrimaryOrder();
        InvoiceAddActivity add = open(true, false, order);
        add.findViewById(R.id.btn_campaign_preview).performClick();
        await(() -> campaignDialog() != null);
        Dialog campaigns = campaignDialog();
        List<RadioButton> options = new ArrayList<>();
        findRadios(campaigns.findViewById(R.id.ll_campaign_select), options);
        options.get(0).performClick();
        campaigns.findViewById(R.id.btn_campaign_selection_done).performClick();
        await(() -> texts(add.findViewById(R.id.ll_campaign_product_list)).size() == 1);

        // 300 of the 400: the campaign is reset, so the net payable is 300 x 24.50 with nothing off
        LinearLayout row = (LinearLayout) ((LinearLayout) add.findViewById(R.id.ll_product_list)).getChildAt(0);
        findEdit(row).setText("300");
        // Setting the text alone triggers the recalculation, so the campaign line is gone at once,
        // with no wait.
        assertEquals(0, texts(add.findViewById(R.id.ll_campaign_product_list)).size());
        assertTrue(text(add, R.id.tv_net_payable), text(add, R.id.tv_net_payable).contains("7,350.00") || text(add, R.id.tv_net_payable).contains("7350.00"));
    }

    @Test
    public void refusesMoreThanTheOrderHasLeftToInvoice() throws Exception {
        OrderBaseDTO order = ApiClientProvider.get(context).create(PrimaryOrderService.class).fetch(1L).execute().body().getData().getPrimaryOrder();
        InvoiceAddActivity add = open(true, false, order);
        LinearLayout row = (LinearLayout) ((LinearLayout) add.findViewById(R.id.ll_product_list)).getChildAt(0);
        // 450 is more than the 400 left on the order.
        findEdit(row).setText("450");
        // The count taken before submit lets the test show that the refusal stores no invoice.
        int before = server.store.list("distributorInvoices").size();
        add.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("Quantity of Mango Juice 250ml is more than the order allows (400 left)"));
        assertEquals(before, server.store.list("distributorInvoices").size());
    }
}
