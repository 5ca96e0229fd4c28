/*
 * Exercises the visit screens, which are separate activities: each test gets the Intent the
 * dashboard entry would start and builds every next activity itself with
 * Robolectric.buildActivity, following the intents that each click records. The list is read
 * through its adapter, the filter screen's answer is fed back with receiveResult, and approve or
 * reject outcomes are checked on the visit records in the server's store by id. Dates are counted
 * back from now, so the default seven-day window and the 20-, 30- and 100-day cases hold on any
 * run.
 */
package com.dalveno.rtm.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.dalveno.generic.ui.visit.VisitDetailsActivity;
import com.dalveno.generic.ui.visit.VisitListActivity;
import com.dalveno.generic.ui.visit.VisitListFilterActivity;
import com.dalveno.generic.ui.visit.VisitOptionActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import auth.TokenHelper;

/** The visit screens, from the dashboard's Visits / Pending Visits entries, against the stand-in server. */
public class VisitScreensTest extends ServerTestBase {

    @Before
    public void signIn() {
        TokenHelper.refreshToken(context);
        // The token arrives asynchronously, so the test waits for it before any screen asks the
        // server for data.
        await(() -> TokenHelper.getToken(context) != null);
    }

    /** Dashboard entry → option screen → the list of the tapped kind, with its first answer shown. */
    private VisitListActivity openList(String entry, int kindButton) {
        // Screens.openFromDashboard gives the Intent the entry starts rather than a running
        // activity, so the test first checks that it targets the option screen.
        Intent toOption = Screens.openFromDashboard(entry);
        assertEquals(VisitOptionActivity.class.getName(), toOption.getComponent().getClassName());
        VisitOptionActivity option = Robolectric.buildActivity(VisitOptionActivity.class, toOption).setup().get();
        option.findViewById(kindButton).performClick();
        // getNextStartedActivity takes the Intent that the kind button started, and setup() runs
        // the list through create, start and resume.
        VisitListActivity list = Robolectric.buildActivity(VisitListActivity.class,
                shadowOf(option).getNextStartedActivity()).setup().get();
        // A list of a kind with no visits can never meet this wait, so openList suits only kinds
        // with data.
        await(() -> ((ListView) list.findViewById(R.id.list_visit)).getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Asks the adapter for a fresh view at each position instead of reading laid-out children, so
     * every item is read even if it is off screen.
     */
    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.list_visit);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_visit_entity)).getText().toString());
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives null when no dialog exists, when the latest one is hidden or when it has no message,
     * so a stale closed dialog never matches.
     */
    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
    }

    /**
     * Reads the record straight from the server's store, so the check does not depend on what the
     * screen shows.
     */
    private String status(long id) {
        return server.store.find("visits", id).get("approveStatus").getAsString();
    }

    @Test
    public void listsTheLastWeeksVisitsOfTheChosenKindAndSearchesThem() {
        VisitListActivity list = openList("Visits", R.id.btn_distributor_visit);
        // distributor visits of the last seven days only (Delta Supply's is 20 days old)
        assertEquals(List.of("Rahman Distribution", "Bhuiyan Traders", "Chowdhury Enterprise"), rows(list));
        // The count label equals the three rows listed.
        assertEquals("3", text(list, R.id.tv_visit_count));
        // not the pending list: no selection, no approval bar
        assertEquals(View.GONE, list.findViewById(R.id.cb_visit_select_all).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.ll_approval).getVisibility());

        ((EditText) list.findViewById(R.id.et_search)).setText("follow");
        // The expected row's name does not contain "follow", so the search also matches a field
        // other than the entity name.
        await(() -> rows(list).size() == 1);
        assertEquals(List.of("Bhuiyan Traders"), rows(list));
    }

    @Test
    public void filtersByStatusAndDateRange() {
        VisitListActivity list = openList("Visits", R.id.btn_distributor_visit);
        list.findViewById(R.id.iv_filter).performClick();
        Intent toFilter = shadowOf(list).getNextStartedActivity();
        VisitListFilterActivity filter = Robolectric.buildActivity(VisitListFilterActivity.class, toFilter).setup().get();
        Spinner status = filter.findViewById(R.id.spinner_approve_status);
        // The filter opens with status "All"; position 1 of the spinner is Pending.
        assertEquals("All", status.getSelectedItem());
        status.setSelection(1);   // Pending
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -30);
        // The date range is set through the activity's callback rather than through a picker.
        filter.onDateRangeChanged(from, Calendar.getInstance());
        MenuBuilder menu = new MenuBuilder(filter);
        filter.onCreateOptionsMenu(menu);
        filter.onOptionsItemSelected(menu.findItem(R.id.action_apply));
        // Applying the filter finishes the filter activity, and its result intent is read from the
        // shadow below.
        assertTrue(filter.isFinishing());

        // Delivers the filter's result to the list as an activity result, as the system would
        // after the filter finishes.
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        await(() -> rows(list).size() == 3 && rows(list).contains("Delta Supply"));
        // Pending over 30 days: the 20-day-old visit joins the list, and the third row of the
        // unfiltered list drops out because it is not pending.
        assertEquals(List.of("Rahman Distribution", "Bhuiyan Traders", "Delta Supply"), rows(list));

        // an empty window is told as "no data" and clears the list
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DATE, -100);
        // Builds by hand the same extras the filter returns, with start and end on one day 100
        // days back, a window with no visits.
        Intent result = new Intent().putExtra("FILTER_APPROVE_STATUS", "ALL")
                .putExtra("FILTER_START_DATE", old).putExtra("FILTER_END_DATE", old);
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, result);
        await(() -> rows(list).isEmpty());
        assertEquals("0", text(list, R.id.tv_visit_count));
    }

    @Test
    public void theSearchStaysAppliedWhenTheListReloads() {
        VisitListActivity list = openList("Visits", R.id.btn_distributor_visit);
        ((EditText) list.findViewById(R.id.et_search)).setText("follow");
        await(() -> rows(list).size() == 1);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -30);
        // Over 30 days with status ALL, the count becomes 4: the three recent visits plus the
        // 20-day-old one.
        Intent result = new Intent().putExtra("FILTER_APPROVE_STATUS", "ALL")
                .putExtra("FILTER_START_DATE", from).putExtra("FILTER_END_DATE", Calendar.getInstance());
        list.findViewById(R.id.iv_filter).performClick();
        // The filter's intent is taken from the list so the result is matched to the request that
        // the click made.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, result);
        await(() -> "4".equals(text(list, R.id.tv_visit_count)));
        // Although four visits load, only the one matching "follow" shows, because the query typed
        // earlier is applied again to the reloaded data.
        await(() -> rows(list).equals(List.of("Bhuiyan Traders")));
    }

    @Test
    public void opensAVisit() {
        VisitListActivity list = openList("Visits", R.id.btn_customer_visit);
        assertEquals(List.of("Karim Store", "Bismillah Traders", "Nobin Stores"), rows(list));
        ListView lv = list.findViewById(R.id.list_visit);
        // Clicks position 1, the second row; the details screen must show that visit, not the
        // first one.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent toDetails = shadowOf(list).getNextStartedActivity();
        assertEquals(VisitDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        VisitDetailsActivity details = Robolectric.buildActivity(VisitDetailsActivity.class, toDetails).setup().get();
        assertEquals("Bismillah Traders", text(details, R.id.tv_visit_entity));
        assertEquals("Shelf space", text(details, R.id.tv_visit_purpose));
        assertEquals("REJECTED", text(details, R.id.tv_visit_status));
    }

    @Test
    public void approvesTheSelectedPendingVisitsInOneRequest() {
        VisitListActivity list = openList("Pending Visits", R.id.btn_distributor_visit);
        assertEquals(List.of("Rahman Distribution", "Bhuiyan Traders"), rows(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_approval).getVisibility());

        // nothing selected: the server refuses and nothing changes
        list.findViewById(R.id.btn_approve).performClick();
        await(() -> "Select at least one visit".equals(dialog()));
        // Visit 1 is still pending, which proves the refused request changed nothing in the store.
        assertEquals("PENDING", status(1));

        View selectAll = list.findViewById(R.id.cb_visit_select_all);
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        selectAll.setPressed(true);
        selectAll.performClick();
        list.findViewById(R.id.btn_approve).performClick();
        // Visits 1 and 2 are the two listed pending visits; both being approved and the list
        // emptying show that selecting all sent both.
        await(() -> "APPROVED".equals(status(2)) && rows(list).isEmpty());
        assertEquals("APPROVED", status(1));
        assertEquals("PENDING", status(4));   // outside the list, untouched
    }

    @Test
    public void rejectsOneCheckedVisit() {
        VisitListActivity list = openList("Pending Visits", R.id.btn_customer_visit);
        assertEquals(List.of("Karim Store"), rows(list));
        ListView lv = list.findViewById(R.id.list_visit);
        // The checkbox clicked belongs to a view made by getView, not to one on screen, so the
        // reject sees the selection only if it is kept outside the view.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.cb_visit_select).performClick();
        list.findViewById(R.id.btn_reject).performClick();
        // Visit 5 is the one listed customer visit; visit 8 stays pending because it belongs to
        // another kind.
        await(() -> "REJECTED".equals(status(5)) && rows(list).isEmpty());
        assertEquals("PENDING", status(8));   // a project visit, untouched
    }
}
