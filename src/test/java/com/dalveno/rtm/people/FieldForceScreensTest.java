/*
 * Robolectric tests drive the field-force screens against the test server that PeopleTestBase
 * signs in to: the member list with its search, a member's card, the KPI and tracking screens the
 * card opens, the current-location map, and the market browser inside the home screen. Each test
 * starts a screen through Screens, waits with the retrying await until the server's data is bound,
 * then reads rows or texts and follows the started Intents into the next screen. The helpers at
 * the end write KPI records into the server store, rebuild a member from the stored team data, and
 * read list items as strings.
 */
package com.dalveno.rtm.people;

import com.dalveno.rtm.support.Screens;
import static com.dalveno.rtm.support.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.fieldForce.FieldForceDetailsActivity;
import com.dalveno.generic.ui.fieldForce.FieldForceListActivity;
import com.dalveno.generic.ui.fieldForce.FieldForceListFragment;
import com.dalveno.generic.ui.kpi.KpiActivity;
import com.dalveno.generic.ui.tracking.FieldForceCurrentLocationMapActivity;
import com.dalveno.generic.ui.tracking.TrackingMapActivity;
import com.dalveno.rtm.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import dto.UserDto;

/**
 * Extends PeopleTestBase, so each test runs signed in and gets its three-try await; member ids 11
 * and 12 refer to records in the server's teamMembers store.
 */
public class FieldForceScreensTest extends PeopleTestBase {

    /**
     * Three members are expected for the signed-in user. The query narrows them to one, whose row
     * click yields the Intent that starts the card. A query that matches nobody then empties the
     * adapter.
     */
    @Test
    public void listsTheTeamSearchesItAndOpensAMembersCard() {
        FieldForceListActivity list = Screens.start(FieldForceListActivity.class, Screens.openFromDashboard("Field force"));
        ListView users = list.findViewById(R.id.list_view);
        // the signed-in user's three members, not another manager's
        await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 3);
        // The label text is compared as a literal string, so it must hold the bare count that
        // matches the adapter.
        assertEquals("3", ((TextView) list.findViewById(R.id.tv_count)).getText().toString());

        Menu menu = Screens.optionsMenu(list);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("tania", false);
        // The query is set without submitting (false), so the list has to filter as the text
        // changes.
        await(() -> users.getAdapter().getCount() == 1);
        // getView builds a fresh row for position 0 to pass as the clicked view. The list's own
        // item-click handling then starts the card.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        FieldForceDetailsActivity card = Screens.start(FieldForceDetailsActivity.class, opened);
        // containsAll lets the card show other text too, but each expected string must appear as a
        // whole entry of texts(...).
        assertTrue(texts(card.findViewById(android.R.id.content)).containsAll(List.of("Tania Akter", "Code: FF-012", "Role: SO", "Market: Uttara")));
        // isShown holds only if the button and every ancestor are visible, which needs a profile
        // that grants KPIs.
        assertTrue(card.findViewById(R.id.btn_kpi).isShown());

        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("nobody by this name", false);
        await(() -> users.getAdapter().getCount() == 0);
    }

    /**
     * The list's options menu offers the map as the item with id 0. Selecting it directly starts
     * the current-location map, which binds one line per member with coordinates to five decimals.
     */
    @Test
    public void theCurrentLocationsShowEachMembersLatestPoint() {
        FieldForceListActivity list = Screens.start(FieldForceListActivity.class, Screens.openFromDashboard("Field force"));
        Menu menu = Screens.optionsMenu(list);
        // the map entry is there for a user allowed to monitor the team
        list.onOptionsItemSelected(menu.findItem(0));
        FieldForceCurrentLocationMapActivity map = Screens.start(FieldForceCurrentLocationMapActivity.class, shadowOf(list).getNextStartedActivity());
        ListView markers = map.findViewById(R.id.lv_lines);
        await(() -> markers.getAdapter() != null);
        // Each line is name, latitude, longitude and time; the expected list fixes both the format
        // and the order of the two members.
        assertEquals(List.of("Sabbir Hossain: 23.80700, 90.36900 at 2026-12-11 08:45", "Tania Akter: 23.87590, 90.37950 at 2026-12-10 10:00"), lines(markers));
        assertEquals("Members on the map: 2", ((TextView) map.findViewById(R.id.tv_summary)).getText().toString());
    }

    /**
     * Only achievements dated in the current month are summed. The two records this month give 20
     * + 10 = 30 and the 99 from an older month is left out, so 30 of a target of 120 shows as 25%.
     * Orders, with nothing achieved, shows 0 / 80 (0%).
     */
    @Test
    public void aMembersKpisSumTheMonthsAchievements() {
        // Tapping the dashboard loads the profile first, so the card's KPI button is available;
        // the condition holds at once.
        Screens.tapDashboard("Field force", () -> true);
        // The month prefix is computed at run time, so the two records fall in whatever month the
        // test runs in; Locale.US keeps the digits ASCII.
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(Calendar.getInstance().getTime());
        achieve(11, "Outlet visits", month + "-02", 20);
        achieve(11, "Outlet visits", month + "-05", 10);
        achieve(11, "Outlet visits", "2020-01-05", 99);
        // The card is started directly, with the stored member as its extra, rather than through
        // the list.
        FieldForceDetailsActivity card = Screens.start(FieldForceDetailsActivity.class,
                new Intent(context, FieldForceDetailsActivity.class).putExtra("USER_DETAILS_KEY", member(11)));
        card.findViewById(R.id.btn_kpi).performClick();
        KpiActivity kpi = Screens.start(KpiActivity.class, shadowOf(card).getNextStartedActivity());
        ListView kpis = kpi.findViewById(R.id.lv_lines);
        await(() -> kpis.getAdapter() != null);
        assertEquals(List.of("Outlet visits: 30 / 120 (25%)", "Orders: 0 / 80 (0%)"), lines(kpis));
    }

    /**
     * The tracking button hands the same member to the track screen. The test adds a day before
     * starting that screen so it loads the stored points, listed by time with the total distance.
     */
    @Test
    public void aMembersTrackListsTheDaysPointsInOrderWithTheDistance() {
        Screens.tapDashboard("Field force", () -> true);
        FieldForceDetailsActivity card = Screens.start(FieldForceDetailsActivity.class,
                new Intent(context, FieldForceDetailsActivity.class).putExtra("USER_DETAILS_KEY", member(11)));
        card.findViewById(R.id.btn_tracking).performClick();
        Intent intent = shadowOf(card).getNextStartedActivity();
        // The extra is the serialized UserDto, and its id must survive the trip.
        assertEquals(11L, (long) ((UserDto) intent.getSerializableExtra("USER_DETAILS_KEY")).getId());
        // the card opens today's track; the stored points are of 10 December
        intent.putExtra("CALENDAR_KEY", new GregorianCalendar(2026, Calendar.DECEMBER, 10));
        TrackingMapActivity track = Screens.start(TrackingMapActivity.class, intent);
        ListView points = track.findViewById(R.id.lv_lines);
        await(() -> points.getAdapter() != null);
        // Each line is the time, two spaces, then the position to five decimals, and the three
        // points must come out in time order.
        assertEquals(List.of("09:00  23.80690, 90.36870", "11:30  23.82230, 90.36540", "15:10  23.81030, 90.41250"), lines(points));
        // The summary counts the points and gives the distance in km to two decimals.
        assertEquals("3 points, 6.72 km", ((TextView) track.findViewById(R.id.tv_summary)).getText().toString());
    }

    /**
     * Without tapDashboard no profile has been loaded, so both permission-gated buttons must be
     * hidden while the member's name still shows.
     */
    @Test
    public void withoutThePermissionsTheCardHidesKpiAndTracking() {
        // started straight away, before any profile (and so any permission) is known
        FieldForceDetailsActivity card = Screens.start(FieldForceDetailsActivity.class,
                new Intent(context, FieldForceDetailsActivity.class).putExtra("USER_DETAILS_KEY", member(12)));
        assertFalse(card.findViewById(R.id.btn_kpi).isShown());
        assertFalse(card.findViewById(R.id.btn_tracking).isShown());
        assertTrue(texts(card.findViewById(android.R.id.content)).contains("Tania Akter"));
    }

    /**
     * The market browser is a FieldForceListFragment in the home screen's navigation host. A tap
     * on a market row goes one level down, a tap on a last-level row sends no request, and refresh
     * reloads the level shown. A row's track button opens the track screen, and the fragment's
     * search and track menu items filter the rows and open the location map.
     */
    @Test
    public void browsesTheMarketsDownToTheirMembersAndTracksOne() {
        HomeActivity home = Screens.tapDashboard("Field force by market", () -> true);
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Navigation switches fragments asynchronously, so the test waits for the primary
        // navigation fragment to be the list before casting it.
        await(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof FieldForceListFragment);
        FieldForceListFragment fragment = (FieldForceListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_list);
        await(() -> rows(list).size() == 2);
        // subList(0, 2) checks the first two texts of the first row: the market's name and code,
        // then the text shown for a market without a member.
        assertEquals(List.of("Region: Dhaka North (DN)", "No member assigned"), rows(list).get(0).subList(0, 2));
        assertEquals("Merchandiser: Jamal Uddin (FF-013)", rows(list).get(1).get(1));
        assertEquals("Markets: 2", ((TextView) fragment.requireView().findViewById(R.id.tv_total)).getText().toString());

        Screens.row(list, 0).itemView.performClick();
        await(() -> rows(list).size() == 2 && rows(list).get(0).get(0).startsWith("Territory"));
        assertEquals("Territory: Mirpur (MRP)", rows(list).get(0).get(0));
        // a last-level market opens nothing further
        int served = server.getRequestLog().size();
        Screens.row(list, 0).itemView.performClick();
        // The condition holds at once, so this await returns without waiting before the count is
        // compared.
        await(() -> true);
        assertEquals(served, server.getRequestLog().size());
        // Refresh asks again for the level shown
        fragment.requireView().findViewById(R.id.btn_refresh).performClick();
        // Refresh must send exactly one request and rebuild the same two territory rows.
        await(() -> server.getRequestLog().size() == served + 1 && rows(list).size() == 2);
        assertEquals("Territory: Uttara (UTR)", rows(list).get(1).get(0));

        // The track button sits inside row 0's item view, and the member it carries is id 11.
        Screens.row(list, 0).itemView.findViewById(R.id.btn_track).performClick();
        Intent track = shadowOf(home).getNextStartedActivity();
        assertEquals(TrackingMapActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(11L, (long) ((UserDto) track.getSerializableExtra("USER_DETAILS_KEY")).getId());

        // The fragment's menu is inflated into a fresh MenuBuilder so its SearchView and track
        // item can be driven without an action bar.
        Menu menu = new MenuBuilder(home);
        fragment.onCreateOptionsMenu(menu, home.getMenuInflater());
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("uttara", false);
        // The query narrows the territories to the single one that matches it.
        await(() -> rows(list).size() == 1);
        fragment.onOptionsItemSelected(menu.findItem(R.id.action_track));
        assertEquals(FieldForceCurrentLocationMapActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Adds one KPI achievement record for a user to the server's kpiAchievements store, with the
     * amount stored as a JSON number.
     */
    private void achieve(long userId, String name, String date, double amount) {
        JsonObject record = new JsonObject();
        record.addProperty("userId", userId);
        record.addProperty("name", name);
        record.addProperty("date", date);
        record.addProperty("amount", amount);
        server.store.add("kpiAchievements", record);
    }

    /**
     * Reads the stored team member with this id and maps it with Gson onto UserDto, the type the
     * screens read under USER_DETAILS_KEY.
     */
    private UserDto member(long id) {
        return new com.google.gson.Gson().fromJson(server.store.find("teamMembers", id), UserDto.class);
    }

    /**
     * Lists String.valueOf of each adapter item, so the expected text depends on the items'
     * toString; an empty adapter gives an empty list.
     */
    private static List<String> lines(ListView list) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) lines.add(String.valueOf(list.getAdapter().getItem(i)));
        return lines;
    }
}
