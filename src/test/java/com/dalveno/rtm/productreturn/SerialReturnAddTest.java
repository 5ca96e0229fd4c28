/*
 * Robolectric tests of the return-by-serial screen, run against the test server of ServerTestBase
 * after signing in as a user with the serial permission. Serials reach the screen in two ways:
 * typed into an input dialog through typeSerial, or scanned in SerialBarcodeScanActivity, whose
 * result the test hands back to the screen. The screen checks each serial against the chosen
 * customer or distributor and lists the ones it accepts. Submitting stores the accepted units in
 * the server's store, where the tests read them back. The third test signs in again without the
 * permission, and the same screen then takes products by quantity.
 */
package com.dalveno.rtm.productreturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.ui.product.OrderProductV2Activity;
import com.dalveno.generic.ui.productReturn.SerialBarcodeScanActivity;
import com.dalveno.generic.ui.productReturn.SerialWiseReturnAddActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import repository.DistributorRepository;

/** A customer's return serial by serial (typed and scanned), from the dashboard's Customer Return by Serial entry. */
public class SerialReturnAddTest extends ServerTestBase {

    /**
     * Runs before every test; a test that calls signInAs again, as the last one does, replaces
     * this user.
     */
    @Before
    public void signIn() throws Exception {
        // returns by serial are for users with the permission
        signInAs("serial.user");
    }

    /** Types the serial into the dialog that is showing and confirms it. */
    private static void typeSerial(String serial) {
        // Expects the newest dialog to be an AlertDialog holding an EditText; the first EditText
        // under its decor view gets the text. Callers that need the outcome wait on their own
        // condition afterwards.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.firstOf(dialog.getWindow().getDecorView(), EditText.class).setText(serial);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    /**
     * Returns null while there is no dialog, it is not showing, it has no message view or the
     * message is empty, so callers can poll it until the screen's answer dialog appears.
     */
    private static String message(android.app.Dialog dialog) {
        android.widget.TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null || message.getText().length() == 0 ? null : message.getText().toString().trim();
    }

    /** Opens Customer Return by Serial from the dashboard, with Karim Store and its distributor Rahman Distribution chosen. */
    private SerialWiseReturnAddActivity openForKarimStore() {
        // Waits until the repository holds exactly one distributor for customer id 1, so that the
        // distributor list is loaded before the pickers run; only the id is set on the DTO for
        // that lookup.
        SerialWiseReturnAddActivity add = Screens.openFromDashboard("Customer Return by Serial", SerialWiseReturnAddActivity.class);
        CustomerDTO karimStore = new CustomerDTO();
        karimStore.setId(1L);
        await(() -> new DistributorRepository(context).getByCustomer(karimStore).size() == 1);
        // The customer is picked by position 0 and the distributor by its shown name.
        Screens.pickCustomer(add, R.id.iv_customer_add, 0);   // Karim Store
        Screens.pickDistributor(add, R.id.iv_distributor_add, "Rahman Distribution");
        return add;
    }

    @Test
    public void returnsTypedAndScannedSerialsOfACustomer() {
        SerialWiseReturnAddActivity add = openForKarimStore();

        // a serial of the wrong length is refused and offered again for editing
        add.findViewById(R.id.iv_add_item).performClick();
        // 14 characters, one short, is refused with a toast; the 15-character serial that follows
        // is accepted.
        typeSerial("35693803564380");
        assertEquals("A serial has 15 characters.", ShadowToast.getTextOfLatestToast());
        typeSerial("356938035643802");
        await(() -> texts(add.findViewById(R.id.ll_product_list)).contains("356938035643802"));
        // Each accepted unit adds two texts to the list, its product name and then its serial.
        assertEquals(List.of("Display Cooler", "356938035643802"), texts(add.findViewById(R.id.ll_product_list)));

        // a serial that was not sold to this customer is told and dropped
        add.findViewById(R.id.iv_add_item).performClick();
        // This serial has the right length but is answered by a dialog titled as out of stock,
        // with the serial as its message, and no row is added.
        typeSerial("111111111111111");
        await(() -> message(ShadowDialog.getLatestDialog()) != null);
        assertEquals("111111111111111", message(ShadowDialog.getLatestDialog()));
        assertEquals("These serials are not in stock",
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Dismissed so the dialog does not stay showing over the steps that follow.
        ShadowDialog.getLatestDialog().dismiss();

        // a scanned serial
        add.findViewById(R.id.iv_add_item_by_scanning).performClick();
        // The scan icon starts the scanner; the captured intent is used both to build the scanner
        // activity and later to return its result.
        Intent toScan = shadowOf(add).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<SerialBarcodeScanActivity> scanner =
                org.robolectric.Robolectric.buildActivity(SerialBarcodeScanActivity.class, toScan).setup();
        SerialBarcodeScanActivity scan = scanner.get();
        // A ZXing Result is handed straight to the scanner, so no camera frame is needed; the
        // counter confirms that one serial was taken.
        scan.handleResult(new Result("356938035643803", null, null, BarcodeFormat.CODE_128));
        assertEquals("1 serials scanned", ((android.widget.TextView) scan.findViewById(R.id.tv_scan_count)).getText().toString());
        scan.findViewById(R.id.btn_scan_done).performClick();
        // Delivers the scanner's result code and intent to the return screen as that screen's
        // activity result.
        shadowOf(add).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // Takes the scanner through pause, stop and destroy.
        scanner.pause().stop().destroy();   // the camera is let go, as when the screen closes
        // Four texts mean two rows of name plus serial: the typed Display Cooler and the scanned
        // Visi Freezer.
        await(() -> texts(add.findViewById(R.id.ll_product_list)).size() == 4);
        assertTrue(texts(add.findViewById(R.id.ll_product_list)).containsAll(List.of("Display Cooler", "356938035643802", "Visi Freezer", "356938035643803")));

        add.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("Submitted successfully."));
        // Three rows are stored, and the test reads rows 1 and 2 as the two serials just returned.
        List<JsonObject> stored = server.store.list("customerReturnedProducts");
        assertEquals(3, stored.size());
        // The two serials are compared as a set, because the test does not fix the order in which
        // the rows are stored.
        List<String> serials = List.of(stored.get(1).get("serialOne").getAsString(), stored.get(2).get("serialOne").getAsString());
        assertTrue(serials.containsAll(List.of("356938035643802", "356938035643803")));
        // Ids 1 are Karim Store and Rahman Distribution, as picked in openForKarimStore.
        assertEquals(1, stored.get(1).get("customerId").getAsLong());
        assertEquals(1, stored.get(2).get("distributorId").getAsLong());
    }

    @Test
    public void returnsTypedSerialsOfADistributorWithTheirSecondSerials() {
        // The distributor entry opens the same screen class with no customer to pick.
        SerialWiseReturnAddActivity add = Screens.openFromDashboard("Distributor Return by Serial", SerialWiseReturnAddActivity.class);
        Screens.pickDistributor(add, R.id.iv_distributor_add, "Rahman Distribution");
        // the seeded units' serials have the 15 characters a typed serial needs
        for (String serial : List.of("DC-000000001002", "VF-000000002001")) {
            add.findViewById(R.id.iv_add_item).performClick();
            typeSerial(serial);
        }
        await(() -> texts(add.findViewById(R.id.ll_product_list)).size() == 4);
        // A distributor row shows the serial, a comma, a line break and then the unit's second
        // serial.
        assertTrue(texts(add.findViewById(R.id.ll_product_list)).containsAll(List.of("DC-000000001002,\nCMP-51002", "VF-000000002001,\nCMP-62001")));
        add.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("Submitted successfully."));
        List<JsonObject> stored = server.store.list("distributorReturnedProducts");
        assertEquals(3, stored.size());
        List<String> units = new java.util.ArrayList<>();
        // Joins each returned unit's serialOne and serialTwo as "DC-000000001002 CMP-51002", so a
        // unit whose two serials come from different units fails the check.
        for (JsonObject unit : stored.subList(1, 3)) units.add(unit.get("serialOne").getAsString() + " " + unit.get("serialTwo").getAsString());
        assertTrue(units.containsAll(List.of("DC-000000001002 CMP-51002", "VF-000000002001 CMP-62001")));
    }

    @Test
    public void withoutTheSerialPermissionTheAddIconPicksAProductAndAsksItsQuantity() throws Exception {
        // Overrides the @Before sign-in for this test only.
        signInAs("field.user");   // no permission to return by serial: the screen returns by quantity
        SerialWiseReturnAddActivity add = openForKarimStore();

        // the add icon opens the customer's products, and the chosen one is asked its quantity
        add.findViewById(R.id.iv_add_item).performClick();
        // Null here would mean the icon opened a dialog or nothing at all instead of a screen,
        // hence the message on the assertion.
        Intent started = shadowOf(add).getNextStartedActivity();
        assertNotNull("the add icon started no product picker", started);
        assertEquals(OrderProductV2Activity.class.getName(), started.getComponent().getClassName());
        // SELECT_ONLY makes the product screen a picker that returns the chosen product rather
        // than an order screen.
        assertTrue(started.getBooleanExtra("SELECT_ONLY", false));
        OrderProductV2Activity picker = Screens.start(OrderProductV2Activity.class, started);
        ListView list = picker.findViewById(R.id.list_view);
        // The adapter fills asynchronously, so the test waits for both the adapter and the product
        // before it reads positions.
        await(() -> list.getAdapter() != null && Screens.productNames(list).contains("Lemon Soda 500ml"));
        int position = Screens.productNames(list).indexOf("Lemon Soda 500ml");
        // Clicks by position with a null view, using the adapter's own id for that position.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        // The picker's answer goes back to the return screen, which then asks for the quantity in
        // a dialog.
        shadowOf(add).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AlertDialog quantity = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.firstOf(quantity.getWindow().getDecorView(), EditText.class).setText("2");
        quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        // A quantity row shows the name, the price with two decimals, and the quantity.
        assertEquals(List.of("Lemon Soda 500ml", "37.00", "2"), texts(add.findViewById(R.id.ll_product_list)));

        // the row passes the screen's checks and is sent (not stopped as an empty return)
        add.findViewById(R.id.btn_submit).performClick();
        // Reaching the submit request proves the row passed the screen's own checks; the test does
        // not read the stored result.
        await(() -> server.getRequestLog().contains("POST customer-return/submit"));
    }
}
