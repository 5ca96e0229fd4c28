/*
 * Tests the dealer request form opened from the dashboard. It covers the validation messages, the
 * cascading market spinners, the photos and location, submission to the server, and the copy of
 * the saved dealer in the local SQLite store. openFromMenu waits for the dealer types and the top
 * market level to load. fill and chooseMarkets enter the form. takePhoto plays the camera by
 * writing a JPEG to the ImagePathStore path and answering OK. After submit, tests poll the server
 * store and the latest showing alert, because the progress dialog is an alert too. A last test
 * recreates the form between the camera request and its answer.
 */
package com.dalveno.rtm.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.dealer.DealerRequestActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import androidx.core.content.FileProvider;

import d2.ImagePathStore;
import s1.DealerDbHelper;

/** The dealer request form, opened from the HomeActivity menu, against the stand-in server. */
public class DealerRequestActivityTest extends ServerTestBase {

    @Test
    public void requestsADealerAndKeepsTheSavedDealerOnTheDevice() throws Exception {
        // Each test starts from a freshly opened form with the FileProvider roots cleared.
        DealerRequestActivity a = openFromMenu();
        fill(a, "Rahman Store", "DLR-0100", "Mizanur Rahman", "3 Sector 9, Uttara", "01712345678");
        ((Spinner) a.findViewById(R.id.spinner_shop_type)).setSelection(2);
        chooseMarkets(a, 1, 2);   // the user's level and below: Dhaka North Area > Uttara Territory
        // Both photos are written and answered before the form is submitted.
        takePhoto(a, R.id.iv_dealer_request_shop_capture);
        takePhoto(a, R.id.iv_dealer_request_trade_license_capture);
        Location fix = new Location("fused");
        fix.setLatitude(23.8759);
        fix.setLongitude(90.3795);
        a.onLocationChanged(fix);   // what the fused location provider hands the screen

        a.findViewById(R.id.btn_dealer_request_submit).performClick();
        // the progress dialog is an alert too: wait for the answer's message
        await(() -> server.store.list("dealers").size() == 4 && "The dealer request was submitted.".equals(dialogText()));
        // Three dealers are seeded, so the new request is stored with id 4.
        JsonObject stored = server.store.find("dealers", 4);
        assertEquals("Rahman Store", stored.get("name").getAsString());
        // Shop type position 2 is sent as the dealer type named Retail shop.
        assertEquals("Retail shop", stored.getAsJsonObject("dealerType").get("name").getAsString());
        // The deepest chosen market is sent: position 2 under area position 1 is the market with
        // id 7.
        assertEquals(7, stored.getAsJsonArray("dealerMarketList").get(0).getAsJsonObject().getAsJsonObject("market").get("id").getAsLong());
        assertEquals(23.8759, stored.get("latitude").getAsDouble(), 1e-6);
        assertFalse(stored.get("image").getAsString().isEmpty());
        assertFalse(stored.get("tradeLicence").getAsString().isEmpty());
        // New requests are stored as PENDING.
        assertEquals("PENDING", stored.get("approvalStatus").getAsString());

        // confirming the success message fetches the saved dealer back into the local store
        assertEquals("The dealer request was submitted.", shadowOf(latestDialog()).getMessage().toString());
        // Pressing OK fetches GET dealer/4 and writes the dealer into the local dealer table.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.getRequestLog().contains("GET dealer/4") && "The dealer was saved on this device.".equals(dialogText()));
        // Reads the local row back: market_id is the deepest market, 7, and longitude is the fix's
        // 90.3795.
        try (Cursor c = new DealerDbHelper(context).getReadableDatabase()
                .rawQuery("SELECT name, code, market_id, longitude FROM dealer WHERE id = ?", new String[]{"4"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Rahman Store", c.getString(0));
            assertEquals("DLR-0100", c.getString(1));
            assertEquals(7, c.getLong(2));
            assertEquals(90.3795, c.getDouble(3), 1e-6);
        }
    }

    @Test
    public void anEmptyShopNameShowsItsMessageAndSendsNothing() {
        DealerRequestActivity a = openFromMenu();
        fill(a, "", "DLR-0101", "Mizanur Rahman", "3 Sector 9, Uttara", "01712345678");
        ((Spinner) a.findViewById(R.id.spinner_shop_type)).setSelection(1);
        chooseMarkets(a, 1);
        a.findViewById(R.id.btn_dealer_request_submit).performClick();
        // Validation runs before any request: an empty name gives its toast and no POST dealer/add
        // is sent.
        assertEquals("Please enter the shop name", ShadowToast.getTextOfLatestToast());
        assertFalse(server.getRequestLog().contains("POST dealer/add"));
    }

    @Test
    public void theMobileMustHaveTheConfiguredNumberOfDigits() {
        DealerRequestActivity a = openFromMenu();
        fill(a, "Rahman Store", "DLR-0102", "Mizanur Rahman", "3 Sector 9, Uttara", "017123");
        // No shop type, market or photo is chosen, yet the mobile message comes first, so a
        // six-digit mobile is rejected ahead of those checks.
        a.findViewById(R.id.btn_dealer_request_submit).performClick();
        assertEquals("The mobile number must have 11 digits", ShadowToast.getTextOfLatestToast());
        assertFalse(server.getRequestLog().contains("POST dealer/add"));
    }

    @Test
    public void aShopPhotoIsRequiredWhenTheConfigurationSaysSo() {
        DealerRequestActivity a = openFromMenu();
        fill(a, "Rahman Store", "DLR-0103", "Mizanur Rahman", "3 Sector 9, Uttara", "01712345678");
        ((Spinner) a.findViewById(R.id.spinner_shop_type)).setSelection(1);
        chooseMarkets(a, 2, 1);
        a.findViewById(R.id.btn_dealer_request_submit).performClick();
        // Markets are chosen but no photo is taken, so the photo rule blocks submission.
        assertEquals("Please add a shop photo", ShadowToast.getTextOfLatestToast());
        assertFalse(server.getRequestLog().contains("POST dealer/add"));
    }

    @Test
    public void clearingTheRegionClearsTheLevelsBelowIt() {
        DealerRequestActivity a = openFromMenu();
        fill(a, "Rahman Store", "DLR-0104", "Mizanur Rahman", "3 Sector 9, Uttara", "01712345678");
        ((Spinner) a.findViewById(R.id.spinner_shop_type)).setSelection(1);
        chooseMarkets(a, 1, 2);
        // Setting level 0 back to its select entry must reset level 1 too, leaving no market
        // chosen.
        marketSpinner(a, 0).setSelection(0);
        assertEquals(0, marketSpinner(a, 1).getSelectedItemPosition());
        a.findViewById(R.id.btn_dealer_request_submit).performClick();
        assertEquals("Please select a market", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDeepestChosenMarketIsSentAndARefusalStoresNothingLocally() throws Exception {
        DealerRequestActivity a = openFromMenu();
        fill(a, "Second Karim Traders", "DLR-0001", "Abdul Karim", "14 Mirpur Road, Dhaka", "01712345679");
        ((Spinner) a.findViewById(R.id.spinner_shop_type)).setSelection(1);
        chooseMarkets(a, 2);   // Dhaka South Area; no territory chosen
        takePhoto(a, R.id.iv_dealer_request_shop_capture);
        a.findViewById(R.id.btn_dealer_request_submit).performClick();
        // DLR-0001 is already taken, so the server refuses it: the store keeps three dealers and
        // no GET dealer/ follows.
        await(() -> "Dealer code DLR-0001 is taken".equals(dialogText()));
        assertEquals(3, server.store.list("dealers").size());
        assertFalse(server.getRequestLog().stream().anyMatch(r -> r.startsWith("GET dealer/")));

        ((EditText) a.findViewById(R.id.et_dealer_request_code)).setText("DLR-0105");
        // The same form is resubmitted with a new code. Since no territory was chosen, area
        // position 2 itself, id 4, is sent.
        a.findViewById(R.id.btn_dealer_request_submit).performClick();
        await(() -> server.store.list("dealers").size() == 4);
        assertEquals(4, server.store.find("dealers", 4).getAsJsonArray("dealerMarketList").get(0).getAsJsonObject()
                .getAsJsonObject("market").get("id").getAsLong());
    }

    @Test
    public void aShopPhotoTakenWhileTheFormIsRecreatedIsStillSent() throws Exception {
        clearFileProviderRoots();
        // A controller is kept, not just the activity, so the form can be recreated mid-flow.
        ActivityController<DealerRequestActivity> form =
                Robolectric.buildActivity(DealerRequestActivity.class, Screens.openFromDashboard("Dealer request")).setup();
        await(() -> marketSpinner(form.get(), 0).getCount() == 4);
        // The camera request is made and the photo written, but the answer is held back until
        // after recreation.
        ShadowActivity.IntentForResult camera = photoWritten(form.get(), R.id.iv_dealer_request_shop_capture);
        form.recreate();   // the system recreates the form while the camera app is in front
        DealerRequestActivity a = form.get();
        // The answer reaches the new instance, which must still know where the photo was written.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // Dealer types load again in the recreated form before it is filled.
        await(() -> ((Spinner) a.findViewById(R.id.spinner_shop_type)).getCount() == 3);
        fill(a, "Rahman Store", "DLR-0106", "Mizanur Rahman", "3 Sector 9, Uttara", "01712345678");
        ((Spinner) a.findViewById(R.id.spinner_shop_type)).setSelection(1);
        chooseMarkets(a, 1, 2);
        a.findViewById(R.id.btn_dealer_request_submit).performClick();
        await(() -> server.store.list("dealers").size() == 4);
        // The photo taken before recreation is still sent.
        assertFalse(server.store.find("dealers", 4).get("image").getAsString().isEmpty());
    }

    // --- helpers

    private DealerRequestActivity openFromMenu() {
        // Roots are cleared before the form builds any file URIs for this test's files directory.
        clearFileProviderRoots();
        Intent started = Screens.openFromDashboard("Dealer request");
        assertEquals(DealerRequestActivity.class.getName(), started.getComponent().getClassName());
        DealerRequestActivity a = Robolectric.buildActivity(DealerRequestActivity.class, started).setup().get();
        // two active dealer types and the three areas (the user's market level), each after the "select" entry
        await(() -> ((Spinner) a.findViewById(R.id.spinner_shop_type)).getCount() == 3 && marketSpinner(a, 0).getCount() == 4);
        return a;
    }

    /** FileProvider keeps its roots in a static cache; each test has its own files directory. */
    private static void clearFileProviderRoots() {
        try {
            // Reads FileProvider's private static sCache by reflection; if it cannot be reached,
            // the test fails with an AssertionError.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void fill(Activity a, String name, String code, String owner, String address, String mobile) {
        ((EditText) a.findViewById(R.id.et_dealer_request_shop_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_dealer_request_code)).setText(code);
        ((EditText) a.findViewById(R.id.et_owner_name)).setText(owner);
        ((EditText) a.findViewById(R.id.et_dealer_request_address)).setText(address);
        ((EditText) a.findViewById(R.id.et_dealer_request_mobile)).setText(mobile);
    }

    /** Chooses a market position on each level from the top; each choice loads the next level's markets. */
    private static void chooseMarkets(Activity a, int... positions) {
        // Before choosing, waits until each level has more than its select entry; each choice
        // loads the next level.
        for (int level = 0; level < positions.length; level++) {
            Spinner spinner = marketSpinner(a, level);
            int lvl = level;
            await(() -> marketSpinner(a, lvl).getCount() > 1);
            spinner.setSelection(positions[level]);
        }
        // If another level follows the last choice, waits for it to fill, so the form is settled
        // before submit.
        if (positions.length < ((LinearLayout) a.findViewById(R.id.ll_market)).getChildCount()) {
            int next = positions.length;
            await(() -> marketSpinner(a, next).getCount() > 1);
        }
    }

    private static Spinner marketSpinner(Activity a, int level) {
        LinearLayout levels = a.findViewById(R.id.ll_market);
        // Each market level is a child of ll_market holding its own spinner_market.
        return levels.getChildAt(level).findViewById(R.id.spinner_market);
    }

    /** The camera app: the screen asks it for a picture; it writes one to the given file and answers OK. */
    private void takePhoto(Activity a, int captureViewId) throws Exception {
        ShadowActivity.IntentForResult request = photoWritten(a, captureViewId);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    /** The camera app asked for a picture, which it has written to the given file; its answer is still to come. */
    private ShadowActivity.IntentForResult photoWritten(Activity a, int captureViewId) throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the capture click finds an app to
        // start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        a.findViewById(captureViewId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // The form must pass an output URI for the camera to write to.
        assertNotNull(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A solid 1600 by 1200 picture, compressed as JPEG at quality 90 to the path the form
        // reads from ImagePathStore.
        Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(ImagePathStore.getImagePath(context))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return request;
    }

    private static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog counts; a dismissed progress dialog yields null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String dialogText() {
        AlertDialog dialog = latestDialog();
        // Null when no dialog is showing, so polls compare by calling equals on the expected
        // literal.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
