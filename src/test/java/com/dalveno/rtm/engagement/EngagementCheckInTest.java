/*
 * Drives a photo check-in under Robolectric, starting from a customer details screen that gets a
 * hand-built customer in its intent. The check-in button starts a HomeActivity, which hosts the
 * check-in fragment. The test answers the camera request itself by writing a JPEG to the uri the
 * screen put in EXTRA_OUTPUT. signIn runs first and blocks until a token exists. The results are
 * then read from two places: the server's attachment store and request log, and the pending
 * check-in JSON the app keeps in preferences.
 */
package com.dalveno.rtm.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.engagement.EngagementCheckInFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

import auth.TokenHelper;
import utils.PreferenceUtils;

/**
 * A check-in with a photo, from a customer's details screen: the camera app is played by the test
 * (a JPEG written to the file the screen asked for).
 */
public class EngagementCheckInTest extends ServerTestBase {

    @Before
    public void signIn() {
        // Requests a fresh token and polls until getToken reports one, so every test body starts
        // signed in.
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    @Test
    public void checksInToACustomerWithAPhoto() throws Exception {
        // Id 1 and the latitude set here are the values the stored check-in is compared with at
        // the end.
        CustomerDTO customer = new CustomerDTO();
        customer.setId(1L);
        customer.setCustomerName("Karim Store");
        customer.setLatitude(23.8041);
        customer.setLongitude(90.3638);
        CustomerDetailsActivity details = Screens.start(CustomerDetailsActivity.class,
                new Intent(context, CustomerDetailsActivity.class).putExtra("CUSTOMER_DETAILS_KEY", customer));
        details.findViewById(R.id.btn_engagement_check_in).performClick();
        // The check-in button does not open the fragment in place; it fires an intent, which the
        // test takes from the details screen's shadow and starts as the HomeActivity that hosts
        // the fragment.
        HomeActivity host = Screens.start(HomeActivity.class, shadowOf(details).getNextStartedActivity());
        // The fragment appears asynchronously, so the test polls until it is the host's current
        // screen.
        await(() -> Screens.current(host) instanceof EngagementCheckInFragment);
        // the customer's position goes to the geocoder (Robolectric's knows no address for it)
        assertEquals("Finding the address…", ((TextView) host.findViewById(R.id.tv_address)).getText().toString());

        // no photo yet: refused before anything is sent
        host.findViewById(R.id.btn_submit).performClick();
        assertEquals("Take a picture first.", ShadowToast.getTextOfLatestToast());
        // No request path in the log may end in attachment/upload, which shows the refusal came
        // before any network call.
        assertTrue(server.getRequestLog().stream().noneMatch(r -> r.endsWith("attachment/upload")));

        host.findViewById(R.id.btn_take_picture).performClick();
        // The capture intent is kept because receiveResult must later be given the same intent to
        // match the pending request.
        Intent capture = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // An 800 by 600 bitmap filled with one colour becomes the picture the camera returns.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF336699);
        // the file provider's "root" path: the uri's path is the file's, under /root
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stripping the five-character /root prefix turns the content uri's path into a file path,
        // so /root/data/x.jpg becomes /data/x.jpg; the JPEG is written there at quality 100 before
        // the result is delivered.
        try (OutputStream out = new FileOutputStream(output.getPath().substring("/root".length()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // RESULT_OK with no data intent is what a camera that wrote to EXTRA_OUTPUT returns, so
        // the screen has to read the photo from the file it chose.
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
        host.findViewById(R.id.btn_submit).performClick();

        // the photo is stored as the customer visit's attachment; the check-in waits on the device
        await(host::isFinishing);
        // Once the host is finishing, the first stored attachment is this photo; the size bound it
        // must meet is 150 * 1024 = 153600 bytes.
        JsonObject attachment = server.store.list("attachments").get(0);
        assertEquals("CUSTOMER_VISIT", attachment.get("target").getAsString());
        assertTrue(attachment.get("size").getAsInt() <= 150 * 1024);
        // The check-in stays on the device as JSON under
        // PREF_PENDING_CUSTOMER_ENGAGEMENT_CHECK_IN, and its checkInImage must equal the id the
        // server gave the attachment, which links the two.
        JsonObject checkIn = JsonParser.parseString(PreferenceUtils.getString(context,
                "PREF_PENDING_CUSTOMER_ENGAGEMENT_CHECK_IN", null)).getAsJsonObject();
        assertEquals(1, checkIn.get("retailerId").getAsLong());
        assertEquals(attachment.get("id").getAsString(), checkIn.get("checkInImage").getAsString());
        assertEquals(23.8041, checkIn.get("latitude").getAsDouble(), 1e-9);
        // Only the host finishes; the details screen that launched it stays open.
        assertFalse(details.isFinishing());
    }
}
