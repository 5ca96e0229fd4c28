/*
 * Drives the new-return screen in Robolectric against the test server. Each test opens the screen
 * from a dashboard entry and fills in the party, reason, stock choice and products in the order
 * the screen asks for them. It then submits and checks the rows the server store received. open
 * waits for the reason spinner to load, and chooseReason selects an entry by its label.
 * pickFromStock and pickUnit read the intent of the picker the add screen started, build that
 * picker from it, pass its result back with receiveResult and then answer the follow-up dialog.
 * added skips the seeded records, so only the rows a test created are checked.
 */
package com.dalveno.rtm.productreturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.ui.productReturn.ReturnAddActivity;
import com.dalveno.generic.ui.stock.StockListActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import auth.TokenHelper;
import repository.DistributorRepository;

/** New returns by quantity, from the dashboard's New Distributor Return / New Customer Return entries. */
public class ReturnAddScreensTest extends ServerTestBase {

    @Before
    public void signIn() {
        // A token is requested and awaited before each test, so every screen opened afterwards
        // starts with a stored token.
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    private static ReturnAddActivity open(String entry) {
        ReturnAddActivity add = Screens.openFromDashboard(entry, ReturnAddActivity.class);
        Spinner reasons = add.findViewById(R.id.spinner_return_reason);
        // The spinner must hold more than one entry before the screen is returned, so an adapter
        // with a count of 1 still counts as not loaded.
        await(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() > 1);
        return add;
    }

    private static void chooseReason(ReturnAddActivity add, String reason) {
        Spinner reasons = add.findViewById(R.id.spinner_return_reason);
        // Every adapter item is compared with the label. If a label repeats, the last match is the
        // one selected, and a label that is not found leaves the selection as it was.
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) {
            if (reason.equals(reasons.getAdapter().getItem(i))) reasons.setSelection(i);
        }
        await(() -> true);
    }

    /** Taps add product, picks the product in the stock list it opened and types the quantity. */
    private static void pickFromStock(ReturnAddActivity add, String name, String quantity) {
        // The tap only records the started intent. The intent is read back and checked to target
        // StockListActivity with TYPE DISTRIBUTOR_STOCK_LIST, and the stock screen is then built
        // from that intent.
        add.findViewById(R.id.iv_add_item).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(StockListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("DISTRIBUTOR_STOCK_LIST", intent.getStringExtra("TYPE"));
        StockListActivity stock = Screens.start(StockListActivity.class, intent);
        ListView list = stock.findViewById(R.id.list);
        await(() -> list.getAdapter() != null && Screens.rowTexts(list).contains(name));
        // The await above makes sure the name is among the rows, so indexOf never gives -1 here.
        Screens.tapRow(stock, R.id.list, Screens.rowTexts(list).indexOf(name));
        // The stock screen's result code and data are delivered to the add screen as the answer to
        // the same intent. The add screen adds the product from that answer.
        shadowOf(add).receiveResult(intent, shadowOf(stock).getResultCode(), shadowOf(stock).getResultIntent());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The quantity goes into the first EditText of the latest dialog, so that dialog must be
        // the quantity prompt raised by the result.
        Screens.firstOf(dialog.getWindow().getDecorView(), android.widget.EditText.class).setText(quantity);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    private List<JsonObject> added(String collection, int seeded) {
        // The store lists records in the order they were added. With 3 seeded distributor returns
        // and 5 in the store, subList(3, 5) yields the two this test created. subList throws if
        // the store holds fewer records than seeded.
        List<JsonObject> all = server.store.list(collection);
        return all.subList(seeded, all.size());
    }

    @Test
    public void addsADistributorReturnFromItsMainStock() {
        ReturnAddActivity add = open("New Distributor Return");
        // a product needs the distributor first, then the reason, then (this reason asks) the stock it leaves
        add.findViewById(R.id.iv_add_item).performClick();
        // Each refusal is read from the latest toast, so the three taps check the three
        // preconditions one by one.
        assertEquals("Select a distributor.", ShadowToast.getTextOfLatestToast());
        Screens.pickDistributor(add, R.id.iv_distributor_add, "Rahman Distribution");
        add.findViewById(R.id.iv_add_item).performClick();
        assertEquals("Select a return reason.", ShadowToast.getTextOfLatestToast());
        chooseReason(add, "Damaged in transit");
        // This reason makes the stock choice visible, which is why the third tap asks for a stock.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_return_from).getVisibility());
        add.findViewById(R.id.iv_add_item).performClick();
        assertEquals("Select the stock the goods leave.", ShadowToast.getTextOfLatestToast());
        ((RadioButton) add.findViewById(R.id.radio_main_stock)).setChecked(true);

        pickFromStock(add, "Mango Juice 250ml", "5");
        pickFromStock(add, "Potato Chips 50g", "3");
        // The product list is expected to read as name, price and quantity for each product, in
        // the order the products were added.
        assertEquals(List.of("Mango Juice 250ml", "24.50", "5", "Potato Chips 50g", "15.50", "3"), texts(add.findViewById(R.id.ll_product_list)));

        add.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("The return was submitted."));
        // Three distributor returns are seeded, so the two stored rows are the two products from
        // this one submission.
        List<JsonObject> stored = added("distributorReturns", 3);
        assertEquals(2, stored.size());
        assertEquals(11, stored.get(0).get("productId").getAsLong());
        assertEquals(5.0, stored.get(0).get("quantity").getAsDouble(), 0);
        assertEquals(12, stored.get(1).get("productId").getAsLong());
        // The second row carries reason id 1 and the main-stock flag as well, so every product row
        // stores the reason and stock chosen for the whole return.
        assertEquals(1, stored.get(1).get("reasonId").getAsLong());
        assertTrue(stored.get(1).get("returnFromMainStock").getAsBoolean());
    }

    /** Taps add product, picks the product in the serial product list it opened, then the unit in the serial dialog. */
    private static void pickUnit(ReturnAddActivity add, String name, int unit) {
        add.findViewById(R.id.iv_add_item).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        // For this user, adding an item opens the product list marked for return from main stock
        // instead of the stock list.
        assertEquals("PRODUCT_ADVICE_FOR_RETURN_FROM_MAIN_STOCK", intent.getStringExtra("TYPE"));
        com.dalveno.generic.ui.product.ProductListActivity products = Screens.start(com.dalveno.generic.ui.product.ProductListActivity.class, intent);
        ListView list = products.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && Screens.productNames(list).contains(name));
        list.performItemClick(null, Screens.productNames(list).indexOf(name), 0);
        shadowOf(add).receiveResult(intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        // The serial dialog is a fragment tagged "serial". It has to be present, and so must its
        // dialog, before its list can be clicked.
        await(() -> add.getSupportFragmentManager().findFragmentByTag("serial") != null);
        androidx.fragment.app.DialogFragment serials = (androidx.fragment.app.DialogFragment) add.getSupportFragmentManager().findFragmentByTag("serial");
        // The unit index is used both as the position and as the id of the clicked row. Index 0 is
        // the first unit offered and 1 the second, so unit 1 of Display Cooler gives the serial
        // ending 1002.
        await(() -> serials.getDialog() != null);
        ((androidx.appcompat.app.AlertDialog) serials.getDialog()).getListView().performItemClick(null, unit, unit);
        await(() -> true);
    }

    @Test
    public void addsADistributorReturnUnitByUnitWhenTheUserReturnsBySerial() throws Exception {
        // The test runs as a user whose returns go unit by unit, which changes the picker and the
        // stored collection.
        signInAs("serial.user");
        ReturnAddActivity add = open("New Distributor Return");
        Screens.pickDistributor(add, R.id.iv_distributor_add, "Rahman Distribution");
        chooseReason(add, "Damaged in transit");
        ((RadioButton) add.findViewById(R.id.radio_main_stock)).setChecked(true);
        pickUnit(add, "Display Cooler", 1);
        pickUnit(add, "Visi Freezer", 0);
        // Each unit row shows its two serials joined by a comma instead of a price and quantity.
        assertEquals(List.of("Display Cooler", "DC-000000001002, CMP-51002", "Visi Freezer", "VF-000000002001, CMP-62001"), texts(add.findViewById(R.id.ll_product_list)));

        add.findViewById(R.id.btn_submit).performClick();
        // The serial path confirms with a different message than the quantity path does.
        await(() -> Screens.dialogShown("Submitted successfully."));
        // One returned product is seeded, so get(0) and get(1) are the two units in the order they
        // were picked.
        List<JsonObject> stored = added("distributorReturnedProducts", 1);
        assertEquals(List.of("DC-000000001002", "VF-000000002001"), List.of(stored.get(0).get("serialOne").getAsString(), stored.get(1).get("serialOne").getAsString()));
        assertEquals(1, stored.get(0).get("distributorId").getAsLong());
        assertTrue(stored.get(1).get("returnFromMainStock").getAsBoolean());
    }

    @Test
    public void aReasonThatAsksForNoStockTakesTheUnitsFromTheStockItNames() throws Exception {
        signInAs("serial.user");
        ReturnAddActivity add = open("New Distributor Return");
        Screens.pickDistributor(add, R.id.iv_distributor_add, "Rahman Distribution");
        // this reason hides the stock choice and names the main stock itself
        chooseReason(add, "Wrong product delivered");
        // With the stock choice hidden, no radio is set before picking. pickUnit still asserts the
        // main-stock TYPE, which shows the reason supplies that stock itself.
        assertEquals(View.GONE, add.findViewById(R.id.ll_return_from).getVisibility());
        // Unit 0 is the first serial offered, the one ending 1001.
        pickUnit(add, "Display Cooler", 0);
        assertEquals(List.of("Display Cooler", "DC-000000001001, CMP-51001"), texts(add.findViewById(R.id.ll_product_list)));
    }

    @Test
    public void addsACustomerReturnFromTheProductList() throws Exception {
        ReturnAddActivity add = open("New Customer Return");
        // the distributor picker lists the customer's distributors that the dashboard stored
        CustomerDTO karimStore = new CustomerDTO();
        karimStore.setId(1L);
        // The wait lasts until the local repository holds exactly one distributor for customer id
        // 1, so the distributor picker has its entry to offer.
        await(() -> new DistributorRepository(context).getByCustomer(karimStore).size() == 1);
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_customer_add).getVisibility());
        Screens.pickCustomer(add, R.id.iv_customer_add, 0);   // Karim Store
        // The chosen customer's name is shown with a "Name: " prefix.
        assertEquals("Name: Karim Store", ((android.widget.TextView) add.findViewById(R.id.tv_customer_name)).getText().toString());
        Screens.pickDistributor(add, R.id.iv_distributor_add, "Rahman Distribution");

        Screens.pickProduct(add, R.id.iv_add_item, "Lemon Soda 500ml", "2");
        Screens.pickProduct(add, R.id.iv_add_item, "Bath Soap 100g", "1");
        assertEquals(List.of("Lemon Soda 500ml", "37.00", "2", "Bath Soap 100g", "42.00", "1"), texts(add.findViewById(R.id.ll_product_list)));
        // no reason chosen yet
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("Select a return reason.", ShadowToast.getTextOfLatestToast());
        chooseReason(add, "Expired");
        // Expired also hides the stock choice, so this return needs no stock.
        assertEquals(View.GONE, add.findViewById(R.id.ll_return_from).getVisibility());
        // a photo of the goods, from the camera (the file provider's uri path is the file's, under /root)
        add.findViewById(R.id.iv_capture).performClick();
        // The camera was started for a result, and its EXTRA_OUTPUT holds the uri the photo must
        // be written to.
        android.net.Uri photo = shadowOf(add).peekNextStartedActivityForResult().intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Removing the five characters of "/root" turns "/root/Pictures/a.jpg" into
        // "/Pictures/a.jpg".
        Screens.takePhoto(add, photo.getPath().substring("/root".length()));
        add.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("The return was submitted."));
        // Two customer returns are seeded, so the new rows begin at index 2.
        List<JsonObject> stored = added("customerReturns", 2);
        assertEquals(2, stored.size());
        assertEquals(1, stored.get(0).get("customerId").getAsLong());
        assertEquals(1, stored.get(0).get("distributorId").getAsLong());
        assertEquals(14, stored.get(0).get("productId").getAsLong());
        assertEquals(2.0, stored.get(0).get("quantity").getAsDouble(), 0);
        assertEquals(13, stored.get(1).get("productId").getAsLong());
        assertEquals(2, stored.get(1).get("reasonId").getAsLong());
        // The stored image is the photo uri as a string, typed image/jpeg, and it is saved on the
        // second product row as well.
        assertEquals(photo.toString(), stored.get(1).get("image").getAsString());
        assertEquals("image/jpeg", stored.get(1).get("imageType").getAsString());
    }
}
