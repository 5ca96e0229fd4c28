/*
 * Exercises the screen that updates a customer's photo, and the shared screen that updates
 * location and photo for customers, distributors and dealers. Each test makes a camera available
 * with Screens.installCamera and takes the photo through Screens.takePhoto at the path
 * ImagePathStore gives. It checks the refusal toasts given before anything is sent, and the server
 * records afterwards. The shared screen picks its kind of record from the COMMAND extra. It gets
 * its position only through direct onLocationChanged calls, so each test decides whether a fix
 * exists when saving.
 */
package com.dalveno.rtm.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.util.Base64;
import android.widget.ImageView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.customer.UpdateCustomerImageActivity;
import com.dalveno.generic.ui.customer.UpdateLocationAndImageActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import d2.ImagePathStore;

public class CustomerUpdateTest extends CustomerTestBase {

    /** The details screen of a stored customer, as the customer list opens it. */
    private CustomerDetailsActivity details(long id, String name, String code) {
        // Only id, name and code are set, so the screen starts with no location and no image.
        CustomerDTO customer = new CustomerDTO();
        customer.setId(id);
        customer.setCustomerName(name);
        customer.setCustomerCode(code);
        return Robolectric.buildActivity(CustomerDetailsActivity.class,
                new Intent(context, CustomerDetailsActivity.class).putExtra("CUSTOMER_DETAILS_KEY", customer)).setup().get();
    }

    /**
     * A fix with only latitude and longitude set, handed to the screen as its location updates
     * would.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void shopPhotoFromTheCameraIsStoredOnTheCustomer() throws Exception {
        Screens.installCamera(context);
        CustomerDetailsActivity details = details(2, "Bismillah Traders", "C-1002");
        details.findViewById(R.id.btn_update_image).performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();
        UpdateCustomerImageActivity screen = Robolectric.buildActivity(UpdateCustomerImageActivity.class, opened).setup().get();

        // no photo yet: refused before anything is sent
        screen.findViewById(R.id.btn_update_location_image).performClick();
        // The button is checked before any request: with no photo there is a toast and no
        // update-image POST.
        assertEquals("Take a photo of the shop first", ShadowToast.getTextOfLatestToast());
        assertFalse(server.getRequestLog().contains("POST customer/update-image"));

        screen.findViewById(R.id.iv_capture).performClick();
        // The photo is written to the path the screen reads from ImagePathStore.
        Screens.takePhoto(screen, ImagePathStore.getImagePath(screen));
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_shop)).getDrawable());
        screen.findViewById(R.id.btn_update_location_image).performClick();
        // The upload completes asynchronously, so the test polls until customer 2's image is no
        // longer JSON null.
        await(() -> !stored("customers", 2).get("image").isJsonNull());
        // The image is stored Base64-encoded; decoding must give some bytes, with imageType JPEG.
        byte[] jpeg = Base64.decode(stored("customers", 2).get("image").getAsString(), Base64.DEFAULT);
        assertTrue(jpeg.length > 0);
        assertEquals("JPEG", stored("customers", 2).get("imageType").getAsString());
        // Customer 1's image stays null, so the update went only to the id in the extra.
        assertTrue(stored("customers", 1).get("image").isJsonNull());
        await(() -> Screens.dialogShown("The customer's photo is updated"));
    }

    @Test
    public void customerLocationAndPhotoGoToTheServerAndBackToTheDetails() throws Exception {
        Screens.installCamera(context);
        CustomerDetailsActivity details = details(3, "Nobin Stores", "C-1003");
        // Customer 3 has no coordinates in the DTO, so the details show the placeholder text.
        assertTrue(texts(details.findViewById(android.R.id.content)).contains("Location not set"));
        details.findViewById(R.id.btn_update_location).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(details).getNextStartedActivityForResult();
        // The details screen opens the shared screen for a result, with a command naming the
        // customer update.
        assertEquals("UPDATE_CUSTOMER_LOCATION_AND_IMAGE", opened.intent.getStringExtra("COMMAND"));
        UpdateLocationAndImageActivity screen = Robolectric.buildActivity(UpdateLocationAndImageActivity.class, opened.intent).setup().get();
        // Submit stays disabled until a photo exists.
        assertFalse(screen.findViewById(R.id.btn_update_location_image).isEnabled());

        screen.findViewById(R.id.iv_capture).performClick();
        Screens.takePhoto(screen, ImagePathStore.getImagePath(screen));
        assertTrue(screen.findViewById(R.id.btn_update_location_image).isEnabled());
        // no position from the GPS yet: refused before anything is sent
        screen.findViewById(R.id.btn_update_location_image).performClick();
        // A photo alone is not enough: with no fix the screen refuses and sends no update-location
        // POST.
        assertEquals("The current location is not known yet", ShadowToast.getTextOfLatestToast());
        assertFalse(server.getRequestLog().contains("POST customer/update-location"));

        screen.onLocationChanged(location(23.7806, 90.4193));
        screen.findViewById(R.id.btn_update_location_image).performClick();
        // RESULT_OK is set only once the server has answered, hence the poll.
        await(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        JsonObject customer = stored("customers", 3);
        assertEquals(23.7806, customer.get("latitude").getAsDouble(), 1e-9);
        assertEquals(90.4193, customer.get("longitude").getAsDouble(), 1e-9);
        assertFalse(customer.get("image").isJsonNull());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Handing the result back redraws the details' location with six decimals: 23.7806 shows
        // as 23.780600.
        shadowOf(details).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(texts(details.findViewById(android.R.id.content)).contains("23.780600, 90.419300"));
    }

    @Test
    public void distributorAndDealerLocationsAndPhotosAreStoredToo() throws Exception {
        Screens.installCamera(context);
        // The test polls these same JsonObjects after saving, so it expects the store to update
        // the added records in place.
        JsonObject distributorRecord = new JsonObject();
        distributorRecord.addProperty("name", "Rahman Distribution");
        long distributorId = server.store.add("distributors", distributorRecord);
        JsonObject dealerRecord = new JsonObject();
        dealerRecord.addProperty("name", "Sikder Dealers");
        long dealerId = server.store.add("dealers", dealerRecord);

        DistributorDTO distributor = new DistributorDTO();
        distributor.setId(distributorId);
        // COMMAND selects the distributor variant, which reads the distributor from
        // DISTRIBUTOR_DETAILS_KEY.
        UpdateLocationAndImageActivity forDistributor = Robolectric.buildActivity(UpdateLocationAndImageActivity.class,
                new Intent(context, UpdateLocationAndImageActivity.class).putExtra("COMMAND", "UPDATE_DISTRIBUTOR_LOCATION_AND_IMAGE")
                        .putExtra("DISTRIBUTOR_DETAILS_KEY", distributor)).setup().get();
        // Here the fix comes before the photo, the reverse of the customer test, and saving still
        // succeeds.
        forDistributor.onLocationChanged(location(22.3569, 91.7832));
        forDistributor.findViewById(R.id.iv_capture).performClick();
        Screens.takePhoto(forDistributor, ImagePathStore.getImagePath(forDistributor));
        forDistributor.findViewById(R.id.btn_update_location_image).performClick();
        await(() -> distributorRecord.has("latitude"));
        assertEquals(22.3569, distributorRecord.get("latitude").getAsDouble(), 1e-9);
        // The image is saved as a non-empty string.
        assertTrue(distributorRecord.get("image").getAsString().length() > 0);
        await(() -> Screens.dialogShown("The distributor's location and photo are updated"));

        DealerDTO dealer = new DealerDTO();
        dealer.setId(dealerId);
        UpdateLocationAndImageActivity forDealer = Robolectric.buildActivity(UpdateLocationAndImageActivity.class,
                new Intent(context, UpdateLocationAndImageActivity.class).putExtra("COMMAND", "UPDATE_DEALER_LOCATION_AND_IMAGE")
                        .putExtra("DEALER_DETAILS_KEY", dealer)).setup().get();
        // The dealer gets its fix but no photo before the first submit.
        forDealer.onLocationChanged(location(24.3636, 88.6241));
        // no photo yet: refused
        forDealer.findViewById(R.id.btn_update_location_image).performClick();
        // The dealer variant's missing-photo message comes from a string resource.
        assertEquals(context.getString(R.string.dealer_validation_image), ShadowToast.getTextOfLatestToast());
        forDealer.findViewById(R.id.iv_capture).performClick();
        Screens.takePhoto(forDealer, ImagePathStore.getImagePath(forDealer));
        forDealer.findViewById(R.id.btn_update_location_image).performClick();
        // The second submit, made after the photo, stores the fix; the dealer record gains
        // latitude and longitude.
        await(() -> dealerRecord.has("latitude"));
        assertEquals(88.6241, dealerRecord.get("longitude").getAsDouble(), 1e-9);
        await(() -> Screens.dialogShown("The dealer's location and photo are updated"));
    }

    @Test
    public void anUnknownDistributorIsRefusedByTheServer() throws Exception {
        Screens.installCamera(context);
        DistributorDTO distributor = new DistributorDTO();
        // Id 999 is not in the store; the server's refusal, naming the collection and id, must
        // appear in a dialog.
        distributor.setId(999L);
        UpdateLocationAndImageActivity screen = Robolectric.buildActivity(UpdateLocationAndImageActivity.class,
                new Intent(context, UpdateLocationAndImageActivity.class).putExtra("COMMAND", "UPDATE_DISTRIBUTOR_LOCATION_AND_IMAGE")
                        .putExtra("DISTRIBUTOR_DETAILS_KEY", distributor)).setup().get();
        screen.onLocationChanged(location(22.3569, 91.7832));
        screen.findViewById(R.id.iv_capture).performClick();
        Screens.takePhoto(screen, ImagePathStore.getImagePath(screen));
        screen.findViewById(R.id.btn_update_location_image).performClick();
        await(() -> Screens.dialogShown("No such record: distributors 999"));
    }
}
