/*
 * Records engagements from distributor and customer details screens. Location fixes are fed
 * straight into the engagement screen's onLocationChanged, and the main looper's clock advances
 * between check-in and check-out. Unlike the other tests, this class extends ServerTestBase and
 * signs in itself by refreshing the token and waiting for one. record() runs a check-in fix,
 * start, a clock advance, a check-out fix and submit, in that order. The test then reads the
 * server's visits marked as today to check what was sent.
 */
package com.dalveno.rtm.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.distributor.DistributorDetailsActivity;
import com.dalveno.generic.ui.engagement.EngagementAddActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

import auth.TokenHelper;

/**
 * A new engagement, from a distributor's or customer's details screen: the GPS fixes are handed
 * to the screen as the fused provider would, and the clock runs on while the engagement lasts.
 */
public class EngagementAddTest extends ServerTestBase {

    @Before
    public void signIn() {
        // The token arrives after refreshToken returns, so screens are started only once one is
        // stored.
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    private static Location fix(double latitude, double longitude) {
        // The provider name "fused" matches what the fused location provider reports; only
        // latitude and longitude are set.
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static EngagementAddActivity record(EngagementAddActivity add, double[] checkIn, double[] checkOut, long seconds) {
        // The check-in fix must come before start, and the check-out fix after the clock advance,
        // so that each press sees the matching location.
        add.onLocationChanged(fix(checkIn[0], checkIn[1]));
        add.findViewById(R.id.btn_visit_start).performClick();
        // idleFor moves the looper clock forward and runs what falls due. The submitted duration
        // follows it: 125 seconds here is stored as duration 125.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        add.onLocationChanged(fix(checkOut[0], checkOut[1]));
        add.findViewById(R.id.btn_visit_submit).performClick();
        return add;
    }

    private List<JsonObject> engagementsOfToday() {
        // Only visits with daysAgo 0 count; records lacking the field are skipped.
        return server.store.filter("visits", v -> v.has("daysAgo") && v.get("daysAgo").getAsLong() == 0);
    }

    @Test
    public void recordsEngagementsWithADistributorAndACustomer() {
        DistributorDTO distributor = new DistributorDTO();
        distributor.setId(2L);
        distributor.setName("Bhuiyan Traders");
        DistributorDetailsActivity details = Screens.start(DistributorDetailsActivity.class,
                new Intent(context, DistributorDetailsActivity.class).putExtra("DISTRIBUTOR_DETAILS_KEY", distributor));
        details.findViewById(R.id.btn_new_engagement).performClick();
        EngagementAddActivity add = Screens.start(EngagementAddActivity.class, shadowOf(details).getNextStartedActivity());

        // leaving before submitting asks first and stays
        add.onBackPressed();
        // Back before submitting shows a confirmation dialog and leaves the activity open.
        assertEquals("The engagement is not submitted. Leave anyway?", Screens.latestDialogMessage());
        assertFalse(add.isFinishing());

        record(add, new double[]{23.8103, 90.4125}, new double[]{23.8110, 90.4130}, 125);
        await(() -> Screens.dialogShown("Submitted successfully."));
        // Index 0 is taken as this submission; the later wait for two records confirms one record
        // per submit.
        JsonObject stored = engagementsOfToday().get(0);
        assertEquals("DISTRIBUTOR", stored.get("visitFor").getAsString());
        assertEquals(2, stored.get("distributorId").getAsLong());
        assertEquals(125, stored.get("duration").getAsLong());
        assertEquals("PENDING", stored.get("approveStatus").getAsString());
        // Check-in latitude comes from the first fix and check-out longitude from the second,
        // showing that the two fixes land in separate fields.
        assertEquals(23.8103, stored.getAsJsonObject("checkInLocation").get("latitude").getAsDouble(), 1e-9);
        assertEquals(90.4130, stored.getAsJsonObject("checkOutLocation").get("longitude").getAsDouble(), 1e-9);

        CustomerDTO customer = new CustomerDTO();
        customer.setId(3L);
        customer.setCustomerName("Nobin Stores");
        CustomerDetailsActivity customerDetails = Screens.start(CustomerDetailsActivity.class,
                new Intent(context, CustomerDetailsActivity.class).putExtra("CUSTOMER_DETAILS_KEY", customer));
        customerDetails.findViewById(R.id.btn_new_engagement).performClick();
        record(Screens.start(EngagementAddActivity.class, shadowOf(customerDetails).getNextStartedActivity()),
                new double[]{23.75, 90.39}, new double[]{23.76, 90.38}, 60);
        // No dialog is awaited for the second recording, so the test waits on the stored count
        // instead.
        await(() -> engagementsOfToday().size() == 2);
        JsonObject second = engagementsOfToday().get(1);
        assertEquals("CUSTOMER", second.get("visitFor").getAsString());
        assertEquals(3, second.get("customerId").getAsLong());
        assertEquals(60, second.get("duration").getAsLong());
        // Both timestamps must be stored along with the duration.
        assertTrue(second.has("checkInAt") && second.has("checkOutAt"));
    }
}
