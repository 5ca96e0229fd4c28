/*
 * Records deliveries through DeliveryAddActivity and then checks what the server stored: invoice
 * statuses, delivery records and the remaining stock. The screen opens either from an Intent built
 * with the order type, the flow flags and an invoice id list, or by walking from the dashboard
 * through the invoice screens. Each test reads the product rows as lists of texts, edits quantity
 * or serial cells, then submits and confirms the success dialog. profileWith must run first in
 * most tests because it saves the signed-in user's profile and configs locally, and the screen
 * reads that profile. Serial flows sign in as a different user whose invoices hold serial-tracked
 * products.
 */
package com.dalveno.rtm.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalveno.generic.barcodeReader.BarcodeMainActivity;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.PrimaryOrderDTO;
import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.generic.ui.delivery.DeliveryAddActivity;
import com.dalveno.generic.ui.invoice.InvoiceDetailsActivity;
import com.dalveno.generic.ui.invoice.InvoiceListActivity;
import com.dalveno.generic.ui.invoice.InvoiceOptionActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import auth.TokenHelper;
import helper.UserUtils;
import utils.PreferenceUtils;

/**
 * Recording a delivery against an order's invoices, in the four flows and by serial, against the
 * stand-in server: the dealer flow from the dashboard through the invoice list and details, the
 * others with the Intent that the order and invoice details screens build.
 */
public class DeliveryAddTest extends SignedInTestBase {

    /**
     * Single Gson used both to turn JSON literals into order DTOs and to turn the stored user
     * record into a UserDTO.
     */
    private static final Gson GSON = new Gson();

    /** The signed-in user's profile (the stored user the username setting names) with these KEY=value configs added. */
    private void profileWith(String... configs) {
        // Falls back to "field.user" when no username is stored, then takes the first stored user
        // with that userName; get(0) throws if there is none.
        String me = PreferenceUtils.getString(context, TokenHelper.KEY_USERNAME, "field.user");
        // deepCopy keeps the added configs out of the server's own user record, so they reach only
        // the locally saved profile.
        JsonObject user = server.store.filter("users", u -> me.equals(u.get("userName").getAsString())).get(0).deepCopy();
        // Each argument must have the form KEY=value: the key is the text before the first "=" and
        // the value is the text between the first and second "=". With no arguments, the stored
        // profile is saved unchanged.
        for (String config : configs) user.getAsJsonObject("configs").addProperty(config.split("=")[0], config.split("=")[1]);
        UserUtils.saveUser(context, GSON.fromJson(user, UserDTO.class));
    }

    /**
     * Builds the same Intent the order and invoice screens build. INVOICE_ID_LIST is a JSON array
     * of string ids such as ["1","2"]. The method returns only after at least one product row has
     * rendered.
     */
    private DeliveryAddActivity open(boolean primary, boolean dealer, OrderBaseDTO order, String invoiceIds) {
        Intent intent = new Intent(context, DeliveryAddActivity.class).putExtra("IS_PRIMARY", primary)
                .putExtra("FOR_DEALER_ORDER", dealer).putExtra("ORDER", order).putExtra("INVOICE_ID_LIST", invoiceIds);
        DeliveryAddActivity screen = Screens.start(DeliveryAddActivity.class, intent);
        await(() -> rowsOf(screen).size() > 0);
        return screen;
    }

    /**
     * One inner list per child of the product list, holding that row's texts in view order, for
     * example name, ordered quantity and quantity to deliver.
     */
    private static List<List<String>> rowsOf(Activity screen) {
        LinearLayout list = screen.findViewById(R.id.ll_product_list);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    /**
     * Returns the column-th child of the row-th row; in quantity rows column 2 is the editable
     * delivery quantity, and in serial rows column 1 is the serial cell.
     */
    private static View cell(Activity screen, int row, int column) {
        return ((ViewGroup) ((LinearLayout) screen.findViewById(R.id.ll_product_list)).getChildAt(row)).getChildAt(column);
    }

    /** Submits, waits for the success dialog and confirms it: the screen closes with RESULT_OK. */
    private static void submitAndConfirm(Activity screen) {
        // Clicking submit sends the delivery; the success dialog appears only after the server
        // accepts it, so the test waits for that text.
        screen.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("The delivery is recorded."));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button closes the screen, which is awaited before its result code is read.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    private JsonObject stored(String collection, long id) {
        return server.store.find(collection, id);
    }

    private double stock(String collection, String ownerKey, long owner, long product) {
        // Takes the first stock record for that owner and product and throws if none matches; the
        // owner key differs by collection, either distributorId or dealerId.
        return server.store.filter(collection, r -> r.get(ownerKey).getAsLong() == owner && r.get("productId").getAsLong() == product)
                .get(0).get("quantity").getAsDouble();
    }

    private static <T> T dto(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    @Test
    public void deliversPartOfACustomerInvoiceFromTheDistributorsStock() {
        // Saves the unchanged profile so the screen sees the user's default configs.
        profileWith();
        SecondaryOrderDTO order = dto("{\"id\":1,\"distributor\":{\"id\":1,\"name\":\"Rahman Distribution\",\"code\":\"D-001\"},"
                + "\"customer\":{\"id\":1,\"customerName\":\"Karim Store\",\"customerCode\":\"C-1001\"}}", SecondaryOrderDTO.class);
        // Not primary and not for a dealer: this is the customer flow, for one customer invoice.
        DeliveryAddActivity screen = open(false, false, order, "[\"1\"]");
        assertEquals("Karim Store", ((TextView) screen.findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals("Distributor: Rahman Distribution", ((TextView) screen.findViewById(R.id.tv_distributor_name)).getText().toString());
        // Both numeric columns start at the quantity still to deliver, so an untouched row
        // delivers all of it.
        assertEquals(List.of(List.of("Mango Juice 250ml", "40.00", "40.00"), List.of("Potato Chips 50g", "10.00", "10.00")), rowsOf(screen));

        // more than the invoice holds: the server refuses and nothing moves
        ((EditText) cell(screen, 0, 2)).setText("45");
        screen.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("Only 40 of Mango Juice 250ml is left to deliver"));
        // The count stays at the one delivery that existed before, so the refused submit stored
        // nothing.
        assertEquals(1, server.store.list("customerDeliveries").size());

        ((EditText) cell(screen, 0, 2)).setText("30");
        // Delivering 30 of 40 leaves the line short, so the invoice becomes partially delivered
        // and the new delivery, id 2, stays in progress.
        submitAndConfirm(screen);
        JsonObject invoice = stored("customerInvoices", 1);
        assertEquals("PARTIALLY_DELIVERED", invoice.get("status").getAsString());
        assertEquals(30, invoice.getAsJsonArray("itemList").get(0).getAsJsonObject().get("deliveredQuantity").getAsDouble(), 0);
        assertEquals(90, stock("distributorStock", "distributorId", 1, 11), 0);
        assertEquals(30, stock("distributorStock", "distributorId", 1, 12), 0);
        assertEquals("IN_PROGRESS", stored("customerDeliveries", 2).get("deliveryStatus").getAsString());
    }

    @Test
    public void deliversTwoDistributorInvoicesLessALineTakenOut() {
        profileWith();
        PrimaryOrderDTO order = dto("{\"id\":1,\"distributor\":{\"id\":1,\"name\":\"Rahman Distribution\"}}", PrimaryOrderDTO.class);
        // Two invoice ids: their lines are merged into one list, with quantities such as 600.00
        // for a product on both invoices.
        DeliveryAddActivity screen = open(true, false, order, "[\"1\",\"2\"]");
        assertEquals("Rahman Distribution", ((TextView) screen.findViewById(R.id.tv_distributor_name)).getText().toString());
        assertEquals(List.of(List.of("Mango Juice 250ml", "600.00", "600.00"), List.of("Potato Chips 50g", "100.00", "100.00"),
                List.of("Bath Soap 100g", "60.00", "60.00")), rowsOf(screen));

        // a long press on a line asks, then takes it out of the delivery
        ((ViewGroup) screen.findViewById(R.id.ll_product_list)).getChildAt(2).performLongClick();
        assertEquals("Remove Bath Soap 100g from the list?", Screens.latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row count drops from 3 to 2 only after the positive button confirms the removal.
        await(() -> rowsOf(screen).size() == 2);

        submitAndConfirm(screen);
        assertEquals("COMPLETED", stored("distributorInvoices", 1).get("status").getAsString());
        // The removed line leaves invoice 2 short, while invoice 1 is fully delivered.
        assertEquals("PARTIALLY_DELIVERED", stored("distributorInvoices", 2).get("status").getAsString());
        JsonObject delivery = stored("distributorDeliveries", 2);
        // The string ids from the Intent are stored as numbers, and only the two remaining lines
        // are recorded.
        assertEquals("[1,2]", delivery.get("invoiceIds").toString());
        assertEquals(2, delivery.getAsJsonArray("lines").size());
        // the distributor's stock grows only once the delivery is received
        assertEquals(120, stock("distributorStock", "distributorId", 1, 11), 0);
    }

    @Test
    public void deliversADealerInvoiceOutOfTheDistributorsStock() {
        // from the dashboard: Invoices -> Dealer Invoices -> Karim Traders' invoice #1 -> Add delivery
        InvoiceOptionActivity option = Screens.openFromDashboard("Invoices", InvoiceOptionActivity.class);
        option.findViewById(R.id.btn_dealer_invoice).performClick();
        InvoiceListActivity invoices = Screens.start(InvoiceListActivity.class, shadowOf(option).getNextStartedActivity());
        await(() -> Screens.rows(invoices, R.id.list_view).contains("#1 Karim Traders"));
        Screens.tapRow(invoices, R.id.list_view, Screens.rows(invoices, R.id.list_view).indexOf("#1 Karim Traders"));
        InvoiceDetailsActivity details = Screens.start(InvoiceDetailsActivity.class, shadowOf(invoices).getNextStartedActivity());
        // The add-delivery button becomes visible only after the invoice details have loaded.
        await(() -> details.findViewById(R.id.btn_delivery_add).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btn_delivery_add).performClick();
        DeliveryAddActivity screen = Screens.start(DeliveryAddActivity.class, shadowOf(details).getNextStartedActivity());
        await(() -> rowsOf(screen).size() > 0);
        // the invoice comes as the ORDER: the screen names the dealer of a dealer order only, and the distributor
        assertEquals("Distributor: Rahman Distribution", ((TextView) screen.findViewById(R.id.tv_distributor_name)).getText().toString());
        assertEquals(List.of(List.of("Mango Juice 250ml", "50.00", "50.00"), List.of("Potato Chips 50g", "30.00", "30.00")), rowsOf(screen));
        submitAndConfirm(screen);
        assertEquals("COMPLETED", stored("dealerInvoices", 1).get("status").getAsString());
        // After delivering 50 and 30, the distributor holds 70 of product 11 and 10 of product 12.
        assertEquals(70, stock("distributorStock", "distributorId", 1, 11), 0);
        assertEquals(10, stock("distributorStock", "distributorId", 1, 12), 0);
    }

    @Test
    public void deliversARetailersInvoiceOutOfTheDealersStock() {
        profileWith();
        RetailerToDealerOrderDTO order = dto("{\"id\":1,\"dealer\":{\"id\":1,\"name\":\"Karim Traders\"},"
                + "\"customer\":{\"id\":1,\"customerName\":\"Karim Store\"}}", RetailerToDealerOrderDTO.class);
        // Not primary but for a dealer: the retailer-to-dealer flow, which names the dealer and
        // takes stock from the dealer.
        DeliveryAddActivity screen = open(false, true, order, "[\"1\"]");
        assertEquals("Dealer: Karim Traders", ((TextView) screen.findViewById(R.id.tv_dealer_name)).getText().toString());
        assertEquals("Karim Store", ((TextView) screen.findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals(List.of(List.of("Mango Juice 250ml", "10.00", "10.00"), List.of("Lemon Soda 500ml", "5.00", "5.00")), rowsOf(screen));
        ((EditText) cell(screen, 1, 2)).setText("4");
        submitAndConfirm(screen);
        assertEquals(14, stock("dealerStock", "dealerId", 1, 11), 0);
        assertEquals(8, stock("dealerStock", "dealerId", 1, 14), 0);
        assertEquals("PARTIALLY_DELIVERED", stored("retailerToDealerInvoices", 1).get("status").getAsString());
    }

    @Test
    public void deliversCustomerUnitsBySerialsPickedFromStock() throws Exception {
        // This user's invoice 4 holds serial-tracked units, so the rows ask for a serial instead
        // of a quantity.
        signInAs("serial.user");
        profileWith();
        SecondaryOrderDTO order = dto("{\"id\":1,\"distributor\":{\"id\":1},\"customer\":{\"id\":1,\"customerName\":\"Karim Store\"}}", SecondaryOrderDTO.class);
        DeliveryAddActivity screen = open(false, false, order, "[\"4\"]");
        assertEquals(List.of(List.of("Display Cooler", "Tap to add serial"), List.of("Visi Freezer", "Tap to add serial")), rowsOf(screen));

        // no serial picked: the screen says which product lacks one and sends nothing
        screen.findViewById(R.id.btn_submit).performClick();
        // The missing-serial check stops at the first row lacking a serial and shows a toast
        // instead of sending anything.
        assertEquals("Add the serial of Display Cooler.", ShadowToast.getTextOfLatestToast());

        // Picks the second of two offered serials for row 0, so the first one is the only serial
        // left in stock afterwards.
        pickSerial(screen, 0, List.of("DC-000000001001,CMP-51001", "DC-000000001002,CMP-51002"), 1);
        pickSerial(screen, 1, List.of("VF-000000002001,CMP-62001"), 0);
        assertEquals(List.of(List.of("Display Cooler", "DC-000000001002, CMP-51002"), List.of("Visi Freezer", "VF-000000002001, CMP-62001")), rowsOf(screen));
        submitAndConfirm(screen);
        JsonElement units = stored("customerDeliveries", 2).get("units");
        assertEquals(2, units.getAsJsonArray().size());
        List<String> left = new ArrayList<>();
        server.store.filter("distributorSerialStock", r -> r.get("distributorId").getAsLong() == 1).forEach(r -> left.add(r.get("serialNumber").getAsString()));
        assertEquals(List.of("DC-000000001001"), left);
        assertEquals("COMPLETED", stored("customerInvoices", 4).get("status").getAsString());
    }

    /** Taps the row's serial cell, checks the serials offered and picks one. */
    private void pickSerial(DeliveryAddActivity screen, int row, List<String> offered, int pick) {
        // Tapping the serial cell opens a dialog fragment tagged "serial" that lists the serials
        // in stock, each as serial and second serial joined by a comma.
        cell(screen, row, 1).performClick();
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("serial") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("serial")).getDialog();
        ListView list = dialog.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(String.valueOf(list.getAdapter().getItem(i)));
        assertEquals(offered, names);
        // The item view comes from the adapter at the same position, so the click handler receives
        // the picked position and id.
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
        // The row then shows the pair as "serial, second serial"; matching only the part before
        // the comma checks that the pick landed.
        await(() -> rowsOf(screen).get(row).get(1).startsWith(offered.get(pick).split(",")[0]));
    }

    @Test
    public void deliversDistributorUnitsWithTypedSerials() throws Exception {
        signInAs("serial.user");
        profileWith();
        PrimaryOrderDTO order = dto("{\"id\":2,\"distributor\":{\"id\":1}}", PrimaryOrderDTO.class);
        DeliveryAddActivity screen = open(true, false, order, "[\"3\"]");
        // In the primary serial flow the header reads "Serial one", and each unit gets its own
        // row, three here.
        assertEquals("Serial one", ((TextView) screen.findViewById(R.id.tv_remaining_quantity)).getText().toString());
        assertEquals(3, rowsOf(screen).size());
        String[][] serials = {{"DC-3001", "CMP-53001"}, {"DC-3002", "CMP-53002"}, {"VF-4001", "CMP-64001"}};
        // Column 1 takes the first serial and column 2 the second, row by row.
        for (int i = 0; i < 3; i++) {
            ((EditText) cell(screen, i, 1)).setText(serials[i][0]);
            ((EditText) cell(screen, i, 2)).setText(serials[i][1]);
        }
        submitAndConfirm(screen);
        JsonObject delivery = stored("distributorDeliveries", 2);
        // Units are stored in row order, so the third unit carries the third row's serial.
        assertEquals("VF-4001", delivery.getAsJsonArray("units").get(2).getAsJsonObject().get("serialOne").getAsString());
        assertEquals("COMPLETED", stored("distributorInvoices", 3).get("status").getAsString());
    }

    @Test
    public void readsABarcodeWhenTheConfigAllowsIt() {
        profileWith();
        SecondaryOrderDTO order = dto("{\"id\":1,\"distributor\":{\"id\":1}}", SecondaryOrderDTO.class);
        // Without READ_BARCODE_DURING_CUSTOMER_DELIVERY, the barcode button stays disabled.
        assertFalse(open(false, false, order, "[\"1\"]").findViewById(R.id.btn_read_barcode).isEnabled());

        profileWith("READ_BARCODE_DURING_CUSTOMER_DELIVERY=true");
        // A new screen is opened because the config is read from the saved profile, here with the
        // flag set to true.
        DeliveryAddActivity screen = open(false, false, order, "[\"1\"]");
        screen.findViewById(R.id.btn_read_barcode).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(BarcodeMainActivity.class.getName(), started.getComponent().getClassName());
        // the camera is a device: the scanner hands the screen what it read
        BarcodeMainActivity scanner = Screens.start(BarcodeMainActivity.class, started);
        // handleResult is called directly with a CODE_128 result, and the scanner shows the text
        // it read.
        scanner.handleResult(new Result("DC-1002", null, null, BarcodeFormat.CODE_128));
        assertEquals("DC-1002", ((TextView) scanner.findViewById(R.id.tv_scanned_text)).getText().toString());
    }
}
