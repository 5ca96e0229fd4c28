/*
 * Fills the sample requisition form from the dashboard as a user would, submits it, and inspects
 * the record kept in the server's store. The tests expect seven requisitions before each run, so a
 * successful submit becomes id 8 and a refused one leaves the count at seven. Choices come back
 * through Screens picker helpers, or for the site list through receiveResult on the form's shadow.
 * lines() turns stored product lines into comparable strings. The first test also reopens the
 * retailer list to show the new record is read back.
 */
package com.dalveno.rtm.requisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveno.generic.ui.project.SiteListFragment;
import com.dalveno.generic.ui.requisition.SampleRequisitionAddActivity;
import com.dalveno.generic.ui.requisition.SampleRequisitionListActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** New sample requisitions from the dashboard: for a retailer with its distributor, and for a picked site; stored and listed. */
public class RequisitionAddTest extends ServerTestBase {

    @Test
    public void retailerRequisitionIsSentWithProductsDateAndAddressAndListed() {
        SampleRequisitionAddActivity form = Screens.openFromDashboard("New Retailer Sample Requisition", SampleRequisitionAddActivity.class);
        // no product yet: the form says so and sends nothing
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Add at least one product.", ShadowToast.getTextOfLatestToast());
        // noneMatch over the whole log shows the empty submit sent no requisition request of any
        // kind.
        assertTrue(server.getRequestLog().stream().noneMatch(r -> r.contains("sample-requisition")));

        // Customer row 0 is picked by position, so its name is looked up from the stored record
        // later instead of being written into the test.
        Screens.pickCustomer(form, R.id.iv_customer_add, 0);
        Screens.pickDistributor(form, R.id.iv_distributor_add, "Rahman Distribution");
        // These two picks are stored as products 11 and 13 with quantities 5 and 3, in the order
        // they were picked.
        Screens.pickProduct(form, R.id.iv_add_item, "Mango Juice 250ml", "5");
        Screens.pickProduct(form, R.id.iv_add_item, "Bath Soap 100g", "3");
        form.findViewById(R.id.iv_start_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 0 is January. The label shows day, short month
        // name and year, while the stored expectedDate is in ISO year-month-day form.
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        assertEquals("15 Jan 2027", ((TextView) form.findViewById(R.id.tv_start_date)).getText().toString());
        ((EditText) form.findViewById(R.id.et_shipping_address)).setText("12 Station Road, back gate");
        form.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("Submitted successfully."));

        JsonObject stored = server.store.find("sampleRequisitions", 8);
        assertEquals("retailer", stored.get("kind").getAsString());
        // The distributor picked by name is id 1 in the store.
        assertEquals(1, stored.get("distributorId").getAsLong());
        assertEquals("PENDING", stored.get("approveStatus").getAsString());
        assertEquals("2027-01-15", stored.get("expectedDate").getAsString());
        assertEquals("12 Station Road, back gate", stored.get("shippingAddress").getAsString());
        assertEquals(List.of("11:5.0", "13:3.0"), lines(stored));
        String customer = server.store.find("customers", stored.get("customerId").getAsLong()).get("name").getAsString();

        // readable back: the newest in the retailer list
        SampleRequisitionListActivity list = Screens.openFromDashboard("Retailer Sample Requisitions", SampleRequisitionListActivity.class);
        // Three rows are expected: the two recent stored requisitions plus the new one, which
        // sorts first.
        await(() -> Screens.rows(list, R.id.list).size() == 3);
        assertEquals(customer, Screens.rows(list, R.id.list).get(0));
    }

    @Test
    public void projectRequisitionIsSentForAPickedSite() {
        SampleRequisitionAddActivity form = Screens.openFromDashboard("New Project Sample Requisition", SampleRequisitionAddActivity.class);
        // The site picker is a separate screen started for a result. The test launches it from the
        // intent the form started and hands its result code and intent back to the form.
        form.findViewById(R.id.iv_project_add).performClick();
        Intent toSites = shadowOf(form).getNextStartedActivity();
        SiteListFragment sites = Screens.start(SiteListFragment.class, toSites);
        ListView siteList = sites.findViewById(R.id.list_view);
        // The site rows come from a fetch, so the adapter is awaited at two entries before row 1
        // is tapped.
        await(() -> siteList.getAdapter() != null && siteList.getAdapter().getCount() == 2);
        Screens.tapRow(sites, R.id.list_view, 1);
        shadowOf(form).receiveResult(toSites, shadowOf(sites).getResultCode(), shadowOf(sites).getResultIntent());
        assertEquals("Site: Green Valley Housing", ((TextView) form.findViewById(R.id.tv_project_name)).getText().toString());

        Screens.pickProduct(form, R.id.iv_add_item, "Display Cooler", "2");
        form.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("Submitted successfully."));
        JsonObject stored = server.store.find("sampleRequisitions", 8);
        assertEquals("project", stored.get("kind").getAsString());
        // Site row 1 is project id 2. The single line is product 15 with quantity 2.
        assertEquals(2, stored.get("projectId").getAsLong());
        assertEquals(List.of("15:2.0"), lines(stored));
    }

    @Test
    public void retailerRequisitionWithoutItsDistributorIsRefused() {
        SampleRequisitionAddActivity form = Screens.openFromDashboard("New Retailer Sample Requisition", SampleRequisitionAddActivity.class);
        Screens.pickCustomer(form, R.id.iv_customer_add, 0);
        Screens.pickProduct(form, R.id.iv_add_item, "Mango Juice 250ml", "2");
        form.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("A distributor is required"));
        // The count of seven is unchanged, so the refused submit stored nothing.
        assertEquals(7, server.store.list("sampleRequisitions").size());
        assertTrue(!Screens.dialogShown("Submitted successfully."));
    }

    /**
     * Turns each stored line into "productId:quantity". Quantity goes through getAsDouble, so 5
     * becomes "5.0". The list keeps the stored array order, so the expected lists are
     * order-sensitive.
     */
    private static List<String> lines(JsonObject requisition) {
        List<String> lines = new ArrayList<>();
        for (JsonElement line : requisition.getAsJsonArray("lines")) {
            lines.add(line.getAsJsonObject().get("productId").getAsLong() + ":" + line.getAsJsonObject().get("quantity").getAsDouble());
        }
        return lines;
    }
}
