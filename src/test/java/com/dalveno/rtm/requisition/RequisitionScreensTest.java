/*
 * Works through the retailer, distributor and project sample requisition lists opened from the
 * dashboard. It compares each list's rows with the stored data, then acts on one requisition at a
 * time. The list screen hands off to the filter and details screens through started intents. The
 * test launches those screens itself and, for the filter, returns the result with receiveResult.
 * openRow and detailRequests together make sure a details screen is read only after its own fetch
 * was sent, and each decision is checked both in the stored JSON and on the reloaded details
 * screen.
 */
package com.dalveno.rtm.requisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveno.generic.ui.requisition.SampleRequisitionDetailsActivity;
import com.dalveno.generic.ui.requisition.SampleRequisitionListActivity;
import com.dalveno.generic.ui.requisition.SampleRequisitionListFilterActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Sample requisitions from the dashboard: listed, searched and filtered by date; opened, approved with quantities and a note, or rejected. */
public class RequisitionScreensTest extends ServerTestBase {

    @Test
    public void retailerRequisitionsAreSearchedAndFilteredByDate() {
        SampleRequisitionListActivity list = Screens.openFromDashboard("Retailer Sample Requisitions", SampleRequisitionListActivity.class);
        // the last 15 days: the requisition of 40 days ago is left out; newest first
        await(() -> Screens.rows(list, R.id.list).size() == 2);
        assertEquals(List.of("Karim Store", "Bismillah Traders"), Screens.rows(list, R.id.list));

        ((EditText) list.findViewById(R.id.et_search)).setText("bismillah");
        await(() -> Screens.rows(list, R.id.list).size() == 1);
        assertEquals(List.of("Bismillah Traders"), Screens.rows(list, R.id.list));
        ((EditText) list.findViewById(R.id.et_search)).setText("");

        list.findViewById(R.id.iv_filter).performClick();
        Intent toFilter = shadowOf(list).getNextStartedActivity();
        SampleRequisitionListFilterActivity filter = Screens.start(SampleRequisitionListFilterActivity.class, toFilter);
        // A range of 60 to 3 days ago takes in the 40-day-old requisition and leaves out the first
        // row of the default view. The expected rows are the older two, newest first.
        filter.onDateRangeChanged(daysAgo(60), daysAgo(3));
        // The apply item is taken from the menu the filter activity inflated and passed to
        // onOptionsItemSelected. The result code and intent it leaves are what the list then
        // receives.
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        shadowOf(list).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        await(() -> Screens.rows(list, R.id.list).contains("Padma General Store"));
        assertEquals(List.of("Bismillah Traders", "Padma General Store"), Screens.rows(list, R.id.list));
    }

    @Test
    public void distributorRequisitionIsApprovedWithQuantitiesAndNote() {
        SampleRequisitionListActivity list = Screens.openFromDashboard("Distributor Sample Requisitions", SampleRequisitionListActivity.class);
        await(() -> Screens.rows(list, R.id.list).size() == 2);
        assertEquals("Rahman Distribution", Screens.rows(list, R.id.list).get(0));
        SampleRequisitionDetailsActivity details = openRow(list, 0);
        // containsAll ignores order. It checks only that each product name and its requested
        // quantity appear somewhere in the product list's texts.
        assertTrue(texts(details.findViewById(R.id.ll_product_list)).containsAll(List.of("Potato Chips 50g", "20", "Visi Freezer", "1")));
        assertEquals("Pending", ((TextView) details.findViewById(R.id.tv_status)).getText().toString());

        // On a pending requisition the submit button opens the approval dialog, with one row per
        // line (two here).
        details.findViewById(R.id.btn_submit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout rows = dialog.findViewById(R.id.ll);
        assertEquals(2, rows.getChildCount());
        ((EditText) rows.getChildAt(0).findViewById(R.id.tv_approved_quantity)).setText("15");
        ((EditText) dialog.findViewById(R.id.et_approval_note)).setText("Chips from the next load");
        // Only the first row is changed, to 15. The second keeps its prefilled value, which is
        // stored as 1.
        dialog.findViewById(R.id.btn_done).performClick();
        await(() -> Screens.dialogShown("Approved successfully"));

        // stored: each line's approved quantity and the note; the reloaded screen shows them
        JsonObject stored = server.store.find("sampleRequisitions", 4);
        assertEquals("APPROVED", stored.get("approveStatus").getAsString());
        assertEquals("Chips from the next load", stored.get("approvalNote").getAsString());
        List<Double> approved = new ArrayList<>();
        // Approved quantities are read in line order: 15 typed against the first line's 20
        // requested, and 1 left as it was.
        for (JsonElement line : stored.getAsJsonArray("lines")) approved.add(line.getAsJsonObject().get("approvedQuantity").getAsDouble());
        assertEquals(List.of(15.0, 1.0), approved);
        await(() -> "Approved".equals(((TextView) details.findViewById(R.id.tv_status)).getText().toString()));
        // After the reload, the first line shows both its requested 20 and its approved 15.
        assertTrue(texts(details.findViewById(R.id.ll_product_list)).containsAll(List.of("Potato Chips 50g", "20", "15")));
        assertEquals("Approval note: Chips from the next load", ((TextView) details.findViewById(R.id.tv_approval_note)).getText().toString());
    }

    @Test
    public void projectRequisitionIsRejectedAndADecidedOneIsNotDecidedAgain() {
        SampleRequisitionListActivity list = Screens.openFromDashboard("Project Sample Requisitions", SampleRequisitionListActivity.class);
        await(() -> Screens.rows(list, R.id.list).size() == 2);
        assertEquals(List.of("Riverside Tower", "Green Valley Housing"), Screens.rows(list, R.id.list));
        SampleRequisitionDetailsActivity details = openRow(list, 0);
        assertEquals("Code: PRJ-01", ((TextView) details.findViewById(R.id.tv_project_code)).getText().toString());

        details.findViewById(R.id.btn_reject).performClick();
        await(() -> Screens.dialogShown("Rejected successfully"));
        // The first project row is requisition 6 in the store.
        assertEquals("REJECTED", server.store.find("sampleRequisitions", 6).get("approveStatus").getAsString());
        await(() -> "Rejected".equals(((TextView) details.findViewById(R.id.tv_status)).getText().toString()));

        // the other is already rejected: no approve or reject buttons
        SampleRequisitionDetailsActivity decided = openRow(list, 1);
        // For a requisition that is already decided, both decision buttons are GONE, not just
        // disabled.
        assertEquals(View.GONE, decided.findViewById(R.id.btn_submit).getVisibility());
        assertEquals(View.GONE, decided.findViewById(R.id.btn_reject).getVisibility());
    }

    /**
     * The count of details requests is taken before the tap, so the await below waits for this
     * screen's own fetch even when an earlier openRow already logged one.
     */
    private SampleRequisitionDetailsActivity openRow(SampleRequisitionListActivity list, int position) {
        long fetched = detailRequests();
        Screens.tapRow(list, R.id.list, position);
        SampleRequisitionDetailsActivity details = Screens.start(SampleRequisitionDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        // the screen shows the list's copy, then the one it fetches
        await(() -> detailRequests() > fetched);
        // A logged request only shows the fetch was sent. This await, whose condition holds at
        // once, gives one more pass before the caller reads the screen.
        await(() -> true);
        return details;
    }

    private long detailRequests() {
        // Counts every logged GET whose text starts with the details path.
        return server.getRequestLog().stream().filter(r -> r.startsWith("GET sample-requisition/details/")).count();
    }
}
