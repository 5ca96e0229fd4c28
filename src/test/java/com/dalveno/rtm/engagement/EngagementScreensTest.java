/*
 * Exercises the engagement list, filter, details, approval and route map screens, each reached
 * through Screens helpers from a dashboard entry and then a kind button on the option screen.
 * Tests seed rows into the device's OfflineVisitStore tables to mix unsynced visits into the list.
 * They confirm approvals by reading what the server stored or logged, and they pass a RecordingMap
 * to the map screen to capture what it draws. Every test runs after signIn has a token. Network
 * answers arrive asynchronously, so each check that depends on one is wrapped in await.
 */
package com.dalveno.rtm.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalveno.generic.ui.engagement.EngagementDetailsActivity;
import com.dalveno.generic.ui.engagement.EngagementListActivity;
import com.dalveno.generic.ui.engagement.EngagementListFilterActivity;
import com.dalveno.generic.ui.engagement.EngagementMapActivity;
import com.dalveno.generic.ui.engagement.EngagementOptionActivity;
import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import auth.TokenHelper;
import storage.OfflineVisitStore;

/** The engagement screens, from the dashboard's Engagements / Pending Engagements entries, against the stand-in server. */
public class EngagementScreensTest extends ServerTestBase {

    @Before
    public void signIn() {
        // Requests a token, then polls until one is present, so each test starts signed in.
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    /** Dashboard entry → option screen → the list of the tapped kind, once its first answer shows. */
    private static EngagementListActivity openList(String entry, int kindButton) {
        // Asserting the component name makes the test fail early, with a clear message, if the
        // dashboard entry leads anywhere but the option screen.
        Intent toOption = Screens.openFromDashboard(entry);
        assertEquals(EngagementOptionActivity.class.getName(), toOption.getComponent().getClassName());
        EngagementOptionActivity option = Screens.start(EngagementOptionActivity.class, toOption);
        option.findViewById(kindButton).performClick();
        // The list is started from the intent the option screen fired, and the helper returns only
        // after the adapter holds a row, so callers can read rows without waiting again; a kind
        // with no rows never satisfies the wait.
        EngagementListActivity list = Screens.start(EngagementListActivity.class, shadowOf(option).getNextStartedActivity());
        await(() -> ((ListView) list.findViewById(R.id.list_visit)).getAdapter().getCount() > 0);
        return list;
    }

    private static List<String> rows(Activity a) {
        // Passing null as convertView makes the adapter build a fresh view for each position, and
        // its tv_visit_entity text gives the names in adapter order.
        ListView list = a.findViewById(R.id.list_visit);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_visit_entity)).getText().toString());
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String status(long id) {
        // Reads a visit's approveStatus straight from the server's store, independent of what the
        // screen shows.
        return server.store.find("visits", id).get("approveStatus").getAsString();
    }

    private void keepOffline(String table, String json) {
        // Inserts one row, holding the given JSON and an age_before_request of 30, into the named
        // table of the app's offline visit database, then closes the helper.
        OfflineVisitStore store = new OfflineVisitStore(context);
        SQLiteDatabase db = store.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("json", json);
        values.put("age_before_request", 30);
        db.insert(table, null, values);
        store.close();
    }

    @Test
    public void listsFiltersSearchesAndOpensEngagementsBesideOfflineOnes() {
        // Two unsynced distributor visits, Delta Supply at 600 and Faruk Store at 900; they appear
        // only after chip_offline is tapped.
        keepOffline("DISTRIBUTOR", "{\"distributor\": {\"id\": 4, \"name\": \"Delta Supply\"}, \"duration\": 600}");
        keepOffline("DISTRIBUTOR", "{\"distributor\": {\"id\": 5, \"name\": \"Faruk Store\"}, \"duration\": 900}");
        EngagementListActivity list = openList("Engagements", R.id.btn_distributor_visit);
        // the last seven days' distributor engagements (Delta Supply's is 20 days old)
        assertEquals(List.of("Rahman Distribution", "Bhuiyan Traders", "Chowdhury Enterprise"), rows(list));
        // The count label matches the three rows, and the approval bar stays hidden on the plain
        // Engagements list.
        assertEquals("3", text(list, R.id.tv_visit_count));
        assertEquals(View.GONE, list.findViewById(R.id.ll_approval).getVisibility());

        ((EditText) list.findViewById(R.id.et_search)).setText("follow");
        // Search is applied asynchronously, so the test waits for one row; "follow" is not in the
        // name Bhuiyan Traders, so the search must match some field other than the displayed name.
        await(() -> rows(list).size() == 1);
        assertEquals(List.of("Bhuiyan Traders"), rows(list));

        // filter: pending ones of the last 30 days
        list.findViewById(R.id.iv_filter).performClick();
        Intent toFilter = shadowOf(list).getNextStartedActivity();
        // The filter opens on status All; selection 1 is the next status, and onDateRangeChanged
        // is called directly with a start 30 days back and an end of now.
        EngagementListFilterActivity filter = Screens.start(EngagementListFilterActivity.class, toFilter);
        Spinner spinner = filter.findViewById(R.id.spinner_approve_status);
        assertEquals("All", spinner.getSelectedItem());
        spinner.setSelection(1);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -30);
        filter.onDateRangeChanged(from, Calendar.getInstance());
        // Applying through the menu's action_apply item finishes the filter, and its result intent
        // is handed to the list by hand along with the original filter intent.
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        assertTrue(filter.isFinishing());
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        await(() -> rows(list).contains("Delta Supply"));
        // With the pending status and a 30-day range, Chowdhury Enterprise drops out and the
        // 20-day-old Delta Supply comes in, and the earlier search no longer narrows the rows.
        assertEquals(List.of("Rahman Distribution", "Bhuiyan Traders", "Delta Supply"), rows(list));

        // the visits not yet synced, from the device's store
        assertEquals(View.VISIBLE, list.findViewById(R.id.cv_visit_list).getVisibility());
        // chip_offline swaps in the device store's rows at once, in insertion order, so no await
        // is needed; chip_online reloads from the server, hence the wait.
        list.findViewById(R.id.chip_offline).performClick();
        assertEquals(List.of("Delta Supply", "Faruk Store"), rows(list));
        list.findViewById(R.id.chip_online).performClick();
        await(() -> rows(list).contains("Rahman Distribution"));

        // The first online row is Rahman Distribution, whose details show a 45-minute duration and
        // a check-in at 10:00:00, with the longitude printed as 90.407, without the trailing zero
        // of 90.4070.
        Screens.tapRow(list, R.id.list_visit, 0);
        Intent toDetails = shadowOf(list).getNextStartedActivity();
        EngagementDetailsActivity details = Screens.start(EngagementDetailsActivity.class, toDetails);
        assertEquals("Rahman Distribution", text(details, R.id.tv_visit_entity));
        assertEquals("Duration: 45 min", text(details, R.id.tv_duration));
        assertTrue(text(details, R.id.tv_check_in).endsWith("10:00:00 at 23.7806, 90.407"));
    }

    @Test
    public void approvesAndRejectsTheCheckedPendingEngagementsOneByOne() {
        // The pending list shows the approval bar and only the two pending distributor visits.
        EngagementListActivity list = openList("Pending Engagements", R.id.btn_distributor_visit);
        assertEquals(List.of("Rahman Distribution", "Bhuiyan Traders"), rows(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_approval).getVisibility());

        // nothing checked: nothing is sent
        list.findViewById(R.id.btn_approve).performClick();
        // An always-true await lets queued work run once before the checks that no bulk-approval
        // request went out and visit 1 is still PENDING.
        await(() -> true);
        assertTrue(server.getRequestLog().stream().noneMatch(r -> r.endsWith("visit/bulk-approval")));
        assertEquals("PENDING", status(1));

        View selectAll = list.findViewById(R.id.cb_visit_select_all);
        // The view is pressed before the click, as a finger tap would leave it, and the select-all
        // click then checks both rows.
        selectAll.setPressed(true);
        selectAll.performClick();
        list.findViewById(R.id.btn_approve).performClick();
        // The batch sends one bulk-approval request per checked visit, two here, reports "Approved
        // 2 of 2", and then the approved rows leave the pending list.
        await(() -> Screens.dialogShown("Approved 2 of 2") && rows(list).isEmpty());
        assertEquals("APPROVED", status(1));
        assertEquals("APPROVED", status(2));
        assertEquals(2, server.getRequestLog().stream().filter(r -> r.endsWith("visit/bulk-approval")).count());
        assertEquals("PENDING", status(4));   // outside the list, untouched

        EngagementListActivity customers = openList("Pending Engagements", R.id.btn_customer_visit);
        assertEquals(List.of("Karim Store"), rows(customers));
        ListView lv = customers.findViewById(R.id.list_visit);
        // The checkbox clicked belongs to a view built by getView, not the one on screen; the
        // rejection of visit 5 that follows shows the click still reaches the list's selection.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.cb_visit_select).performClick();
        customers.findViewById(R.id.btn_reject).performClick();
        await(() -> Screens.dialogShown("Rejected 1 of 1") && "REJECTED".equals(status(5)));
        assertEquals("PENDING", status(8));   // a project engagement, untouched
    }

    /** Leaving the list and coming back while a batch is on its way neither resends a visit nor miscounts. */
    @Test
    public void aBatchGoesOnWhereItWasWhenTheListIsLeftAndResumed() {
        // The ActivityController is kept, instead of going through Screens.start, so that the list
        // can be paused and resumed mid-batch.
        EngagementOptionActivity option = Screens.start(EngagementOptionActivity.class, Screens.openFromDashboard("Pending Engagements"));
        option.findViewById(R.id.btn_distributor_visit).performClick();
        ActivityController<EngagementListActivity> screen = Robolectric.buildActivity(EngagementListActivity.class, shadowOf(option).getNextStartedActivity()).setup();
        EngagementListActivity list = screen.get();
        await(() -> rows(list).size() == 2);
        View selectAll = list.findViewById(R.id.cb_visit_select_all);
        selectAll.setPressed(true);
        selectAll.performClick();
        list.findViewById(R.id.btn_approve).performClick();
        // Pausing and resuming right after approve, while requests are in flight: exactly two
        // bulk-approval requests rule out a resend, and "Approved 2 of 2" rules out a miscount.
        screen.pause().resume();
        await(() -> Screens.dialogShown("Approved 2 of 2") && rows(list).isEmpty());
        assertEquals(2, server.getRequestLog().stream().filter(r -> r.endsWith("visit/bulk-approval")).count());
    }

    @Test
    public void mapsAnEngagementsRouteWithItsOrders() {
        EngagementListActivity list = openList("Engagements", R.id.btn_distributor_visit);
        Screens.tapRow(list, R.id.list_visit, 0);
        EngagementDetailsActivity details = Screens.start(EngagementDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        details.findViewById(R.id.btn_route_map).performClick();
        Intent toMap = shadowOf(details).getNextStartedActivity();
        // The route map intent carries the whole EngagementDTO under ENGAGEMENT.
        assertEquals("Rahman Distribution", ((EngagementDTO) toMap.getSerializableExtra("ENGAGEMENT")).getEntityName());
        EngagementMapActivity map = Screens.start(EngagementMapActivity.class, toMap);

        RecordingMap renderer = new RecordingMap();
        // onMapReady is called directly with the recorder's GoogleMap, so every marker, line and
        // camera move the screen makes lands in its lists.
        map.onMapReady(renderer.map);
        // before the tracked points arrive: the check-in and check-out only; then the whole route
        await(() -> renderer.markers.size() == 4);
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : renderer.markers) titles.add(marker.getTitle());
        assertEquals("Check-in", titles.get(0));
        assertTrue(titles.get(1).startsWith("Order at ") && titles.get(1).endsWith("10:10:00"));
        assertTrue(titles.get(2).startsWith("Order at ") && titles.get(2).endsWith("10:30:00"));
        assertEquals("Check-out", titles.get(3));
        assertEquals(1, renderer.lines.size());
        // check-in, the three points tracked between 10:00 and 10:45 (not 09:40 or 11:30), check-out
        List<LatLng> points = renderer.lines.get(0).getPoints();
        // Index 0 is the check-in position, 4 the check-out position and 2 the second of the three
        // tracked points.
        assertEquals(5, points.size());
        assertEquals(new LatLng(23.7806, 90.4070), points.get(0));
        assertEquals(new LatLng(23.7860, 90.4060), points.get(2));
        assertEquals(new LatLng(23.7925, 90.4078), points.get(4));
        // Any moveCamera call counted by the recorder shows the screen moved the camera.
        assertTrue(renderer.cameraMoves > 0);
    }
}
