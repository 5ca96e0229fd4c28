/*
 * Opens the fridge form the way the customer details screen does, then drives serial lookup,
 * scanning, validation, photo and year entry, and submission, checking the results in the server's
 * store. openForm builds the details activity with a minimal customer, taps Register fridge and
 * starts the HomeActivity that activity asked for, then waits until the FridgeAddFragment is
 * current. Each test works on the returned host's views. A known serial fills the form from the
 * store and submitting updates that fridge. A new serial needs every field plus a photo and
 * creates a fridge whose image is an attachment. A refused submission changes nothing.
 */
package com.dalveno.rtm.fridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalveno.generic.barcodeReader.BarcodeScannerNewActivity;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.fridge.FridgeAddFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import auth.TokenHelper;

/** Registering a fridge at a retailer, from the customer's details screen, against the stand-in server. */
public class FridgeAddTest extends ServerTestBase {

    @Before
    public void signIn() {
        // Every test needs a token before the screens call the server, and the wait holds until
        // one is stored.
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    /** The customer's details screen (as the customer list opens it) → Register fridge → the form. */
    private HomeActivity openForm(long customerId, String name) {
        // Only the id and name are set. The id is what ends up as the fridge's retailerId, as the
        // tests assert.
        CustomerDTO customer = new CustomerDTO();
        customer.setId(customerId);
        customer.setCustomerName(name);
        CustomerDetailsActivity details = Screens.start(CustomerDetailsActivity.class,
                new Intent(context, CustomerDetailsActivity.class).putExtra("CUSTOMER_DETAILS_KEY", customer));
        details.findViewById(R.id.btn_register_fridge).performClick();
        // Robolectric does not start the next activity by itself, so the intent is taken from the
        // details screen's started activities and started here.
        HomeActivity host = Screens.start(HomeActivity.class, shadowOf(details).getNextStartedActivity());
        // The fragment may not be current at once, hence the wait before the form is used.
        await(() -> Screens.current(host) instanceof FridgeAddFragment);
        return host;
    }

    private static String text(HomeActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void aKnownSerialIsPrefilledAndMovedToTheRetailer() {
        HomeActivity host = openForm(1, "Karim Store");
        ((EditText) host.findViewById(R.id.et_serial)).setText("FR-1001");
        // Checking a stored serial shows the details layout filled from that fridge. It also
        // disables the serial field, so the checked serial cannot change before submit.
        host.findViewById(R.id.btn_check_serial).performClick();
        await(() -> host.findViewById(R.id.layout_fridge_details).isShown());
        assertEquals("Vestfrost", text(host, R.id.et_brand));
        assertEquals("VS-250", text(host, R.id.et_model));
        assertEquals("250 L", text(host, R.id.et_size));
        assertEquals("2019", text(host, R.id.tv_purchase_year));
        assertFalse(host.findViewById(R.id.et_serial).isEnabled());

        ((EditText) host.findViewById(R.id.et_size)).setText("260 L");
        host.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("The fridge is registered"));
        JsonObject fridge = server.store.find("fridges", 1);
        assertEquals(1, fridge.get("retailerId").getAsLong());
        assertEquals("260 L", fridge.get("size").getAsString());
        assertEquals("images/products/bev-001.png", fridge.get("imageUrl").getAsString());
        // The store holds two fridges before and after, so existing fridge 1 is updated and moved
        // to retailer 1, keeping its stored image, and no new record is added.
        assertEquals(2, server.store.list("fridges").size());
    }

    @Test
    public void aScannedNewSerialIsRegisteredWithItsPhotoAndYear() throws Exception {
        HomeActivity host = openForm(2, "Bismillah Traders");
        // no serial yet: told, and nothing is asked of the server
        host.findViewById(R.id.btn_check_serial).performClick();
        assertEquals("Enter or scan the serial", ShadowToast.getTextOfLatestToast());
        assertTrue(server.getRequestLog().stream().noneMatch(r -> r.contains("fridge/serial")));

        // the scanner hands back the first serial it reads
        host.findViewById(R.id.btn_scan).performClick();
        // The scanner is launched for a result, and the intent asks for single selection.
        Intent toScan = shadowOf(host).getNextStartedActivityForResult().intent;
        assertTrue(toScan.getBooleanExtra("IS_SINGLE_SELECTION", false));
        // The scanner is built from the very intent the form sent, so it sees the same extras.
        // Handing it one read finishes it at once.
        ActivityController<BarcodeScannerNewActivity> scanner = org.robolectric.Robolectric.buildActivity(BarcodeScannerNewActivity.class, toScan).setup();
        BarcodeScannerNewActivity scan = scanner.get();
        scan.handleResult(new Result("FR-2001", null, null, BarcodeFormat.CODE_128));
        assertTrue(scan.isFinishing());
        // Robolectric does not route results between activities, so the scanner's result code and
        // intent are passed back to the form by hand before the scanner is torn down.
        shadowOf(host).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        scanner.pause().stop().destroy();
        await(() -> host.findViewById(R.id.layout_fridge_details).isShown());
        assertEquals("FR-2001", text(host, R.id.et_serial));
        // An empty brand after the lookup shows that the serial is not in the store, so every
        // field must be typed.
        assertEquals("", text(host, R.id.et_brand));

        host.findViewById(R.id.btn_submit).performClick();
        // Submit checks the brand first and asks for the photo only after brand, model and size
        // are filled.
        assertEquals("Enter the brand", ShadowToast.getTextOfLatestToast());
        ((EditText) host.findViewById(R.id.et_brand)).setText("Haier");
        ((EditText) host.findViewById(R.id.et_model)).setText("SC-220");
        ((EditText) host.findViewById(R.id.et_size)).setText("220 L");
        host.findViewById(R.id.btn_submit).performClick();
        assertEquals("Take a photo of the fridge", ShadowToast.getTextOfLatestToast());

        // A camera app is installed so the camera button's intent resolves. The Uri it puts in
        // EXTRA_OUTPUT tells takePhoto where to write the picture.
        Screens.installCamera(context);
        host.findViewById(R.id.btn_camera).performClick();
        Uri output = shadowOf(host).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Screens.takePhoto(host, output.getPath().substring("/root".length()));

        // The purchase year comes from a NumberPicker dialog, and OK copies the picked value to
        // the label.
        host.findViewById(R.id.tv_purchase_year).performClick();
        Dialog years = ShadowDialog.getLatestDialog();
        ((NumberPicker) years.findViewById(R.id.year_picker)).setValue(2022);
        years.findViewById(R.id.btn_ok).performClick();
        assertEquals("2022", text(host, R.id.tv_purchase_year));

        host.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("The fridge is registered"));
        // The photo is stored as an attachment. The new fridge gets id 3 after the two seeded
        // ones, and its imageUrl is built from that attachment's id and file name.
        JsonObject attachment = server.store.list("attachments").get(0);
        assertEquals("FRIDGE", attachment.get("target").getAsString());
        JsonObject fridge = server.store.find("fridges", 3);
        assertEquals("FR-2001", fridge.get("serial").getAsString());
        assertEquals(2, fridge.get("retailerId").getAsLong());
        assertEquals(2022, fridge.get("purchaseYear").getAsInt());
        assertEquals("attachment/" + attachment.get("id").getAsLong() + "/" + attachment.get("fileName").getAsString(),
                fridge.get("imageUrl").getAsString());
    }

    /** The server refuses a retailer it does not know: its message is shown, and nothing is stored or moved. */
    @Test
    public void aRefusedRegistrationShowsTheServersMessage() {
        // Customer 99 is not in the store, so the server refuses the submission.
        HomeActivity host = openForm(99, "Gone Store");
        ((EditText) host.findViewById(R.id.et_serial)).setText("fr-1002");
        host.findViewById(R.id.btn_check_serial).performClick();
        await(() -> host.findViewById(R.id.layout_fridge_details).isShown());
        assertEquals("Haier", text(host, R.id.et_brand));
        host.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("No such retailer"));
        // The success dialog never appears, and fridge 2 stays with retailer 3.
        assertFalse(Screens.dialogShown("The fridge is registered"));
        assertEquals(3, server.store.find("fridges", 2).get("retailerId").getAsLong());
    }
}
