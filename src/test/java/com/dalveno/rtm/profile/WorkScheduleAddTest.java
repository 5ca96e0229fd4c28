/*
 * Exercises the schedule builder screen. Entries are picked in a dialog fragment tagged "filter",
 * shown as cards in a container and submitted to the server, whose stored records the tests then
 * read. The builder is reached from the "Work Schedule" and "Plan My Day" dashboard tiles and from
 * a member row in team schedules, which opens it for that member with their existing entries
 * already as cards. The addEntry helper opens the dialog, waits for the route spinner's adapter as
 * a sign the options loaded, fills the fields of the chosen kind and waits for the dialog to
 * close. Further tests cover an empty distributor list and a dialog restored after the activity is
 * recreated.
 */
package com.dalveno.rtm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.dashboard.DashboardFragment;
import com.dalveno.generic.ui.workSchedule.TeamSchedulesTabHolderFragment;
import com.dalveno.generic.ui.workSchedule.WorkScheduleAddFragment;
import com.dalveno.generic.ui.workSchedule.WorkScheduleFilterDialog;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import schedule.SharedScheduleViewModel;
import utils.DateUtils;

public class WorkScheduleAddTest extends SignedInTestBase {

    @Test
    public void myDaysScheduleIsBuiltFromCardsAndSubmitted() {
        HomeActivity home = Screens.tapDashboard("Work Schedule");
        await(() -> Screens.current(home) instanceof WorkScheduleAddFragment);
        WorkScheduleAddFragment add = Screens.current(home);
        // nothing added yet: refused before anything is sent
        home.findViewById(R.id.btn_submit).performClick();
        // The toast shows the empty schedule was refused before any request, since the screen
        // stays on the builder.
        assertEquals("Add at least one entry to the schedule.", ShadowToast.getTextOfLatestToast());

        // Arguments are kind, first spinner position and second spinner position: here market 0
        // with distributor 1.
        addEntry(add, R.id.rb_pjp, 0, 1, "");
        addEntry(add, R.id.rb_route, 0, 0, "");
        // a second visit to the same market joins the first card
        addEntry(add, R.id.rb_pjp, 0, 2, "");
        addEntry(add, R.id.rb_tour, 0, 1, "Gazipur");
        LinearLayout cards = home.findViewById(R.id.entry_container);
        // Four additions give three cards because the second PJP in market 0 joined the first
        // card.
        assertEquals(3, cards.getChildCount());
        // "2 Distributor" is the merged PJP card counting both distributor picks.
        assertTrue(texts(cards).containsAll(List.of("PJP", "Dhaka North Area", "2 Distributor", "TOUR", "Gazipur", "Purpose: Distributor meeting", "ROUTE_PLAN", "Mirpur 10 route")));
        // the route card is taken out again
        View route = cards.getChildAt(1);
        // The merged PJP card stays at index 0, so the route card added second sits at index 1;
        // this check guards the delete that follows.
        assertTrue(texts(route).contains("ROUTE_PLAN"));
        route.findViewById(R.id.btn_delete).performClick();

        home.findViewById(R.id.btn_submit).performClick();
        // Leaving the builder marks a successful submit, and only then are the stored records
        // read.
        await(() -> !(Screens.current(home) instanceof WorkScheduleAddFragment));
        // Dates are formatted with the same helper as the stored records, so the string comparison
        // in the filter matches.
        String today = DateUtils.formatApiDate(Calendar.getInstance());
        // userId 1 with today's date selects the records this submit wrote.
        List<JsonObject> mine = server.store.filter("workSchedules", w -> w.get("userId").getAsLong() == 1 && today.equals(w.get("date").getAsString()));
        // The deleted route is absent and the remaining kinds come back in card order.
        assertEquals(List.of("PJP", "TOUR"), mine.stream().map(w -> w.get("workScheduleType").getAsString()).collect(Collectors.toList()));
        // Gson's toString gives compact JSON; distributor positions 1 and 2 arrive as ids 2 and 3
        // in one array on the merged record.
        assertEquals("[2,3]", mine.get(0).get("dbIds").toString());
        // A tour's typed destination is stored as its name.
        assertEquals("Gazipur", mine.get(1).get("name").getAsString());
    }

    @Test
    public void aMembersDayIsPlannedFromTheTeamSchedules() {
        String today = DateUtils.formatApiDate(Calendar.getInstance());
        JsonObject planned = new JsonObject();
        planned.addProperty("userId", 12);
        planned.addProperty("date", today);
        planned.addProperty("workScheduleType", "TOUR");
        planned.addProperty("name", "Savar");
        // The tour is stored before the screen opens, so the builder must load it as an existing
        // card.
        server.store.add("workSchedules", planned);
        HomeActivity home = TeamPresenceTest.openTeamEntry("Team schedules");
        await(() -> Screens.current(home) instanceof TeamSchedulesTabHolderFragment);
        // findViewById returns the first list with this id, the members tab's list.
        RecyclerView members = home.findViewById(R.id.recycler_view);
        await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2);
        // Row 1 is the member with userId 12, whose day the builder then edits.
        Screens.row(members, 1).itemView.performClick();
        await(() -> Screens.current(home) instanceof WorkScheduleAddFragment);
        WorkScheduleAddFragment add = Screens.current(home);
        LinearLayout cards = home.findViewById(R.id.entry_container);
        assertTrue(texts(cards).contains("Savar"));

        // a route is added to the member's day beside what it had
        addEntry(add, R.id.rb_route, 1, 0, "");
        // The seeded card plus the new route.
        assertEquals(2, cards.getChildCount());
        home.findViewById(R.id.btn_submit).performClick();
        await(() -> !(Screens.current(home) instanceof WorkScheduleAddFragment));
        List<JsonObject> tanias = server.store.filter("workSchedules", w -> w.get("userId").getAsLong() == 12 && today.equals(w.get("date").getAsString()));
        // Both records belong to user 12; the new route is expected before the seeded tour.
        assertEquals(List.of("Uttara sector 7 route", "Savar"), tanias.stream().map(w -> w.get("name").getAsString()).collect(Collectors.toList()));
    }

    @Test
    public void inTheAttendanceFlowUpGoesBackToTheDashboard() {
        HomeActivity home = Screens.tapDashboard("Plan My Day");
        await(() -> Screens.current(home) instanceof WorkScheduleAddFragment);
        WorkScheduleAddFragment add = Screens.current(home);
        // The up item must be handled, returning true, and must lead to the dashboard.
        assertTrue(add.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        await(() -> Screens.current(home) instanceof DashboardFragment);
    }

    @Test
    public void inTheAttendanceFlowTheDayPlanMayBeSkipped() {
        HomeActivity home = Screens.tapDashboard("Plan My Day");
        await(() -> Screens.current(home) instanceof WorkScheduleAddFragment);
        // The skip button is shown in the Plan My Day flow.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_skip).getVisibility());
        home.findViewById(R.id.btn_skip).performClick();
        await(() -> !(Screens.current(home) instanceof WorkScheduleAddFragment));
        // Skipping sets workScheduleDone in the activity-scoped shared ViewModel, read here
        // through the same provider.
        assertTrue(new ViewModelProvider(home).get(SharedScheduleViewModel.class).getWorkScheduleDone().getValue());
        // Skipping stores no schedule for the signed-in user.
        assertTrue(server.store.list("workSchedules").stream().noneMatch(w -> w.get("userId").getAsLong() == 1));
    }

    @Test
    public void aPjpIsAddedWhenThereIsNoDistributorToChoose() {
        // Distributors are cleared before the screen loads its options.
        server.store.list("distributors").clear();
        HomeActivity home = Screens.tapDashboard("Work Schedule");
        await(() -> Screens.current(home) instanceof WorkScheduleAddFragment);
        WorkScheduleAddFragment add = Screens.current(home);
        add.requireView().findViewById(R.id.btn_add).performClick();
        await(() -> add.getChildFragmentManager().findFragmentByTag("filter") != null);
        View view = add.getChildFragmentManager().findFragmentByTag("filter").requireView();
        // The route spinner's adapter signals the dialog finished loading, even though a PJP is
        // chosen.
        await(() -> ((Spinner) view.findViewById(R.id.spinner_route)).getAdapter() != null);
        ((RadioButton) view.findViewById(R.id.rb_pjp)).setChecked(true);
        view.findViewById(R.id.btn_add).performClick();
        await(() -> add.getChildFragmentManager().findFragmentByTag("filter") == null);
        // With no distributor, the card still shows the kind and the market.
        assertTrue(texts(home.findViewById(R.id.entry_container)).containsAll(List.of("PJP", "Dhaka North Area")));
    }

    @Test
    public void anEntryAddedInTheDialogAfterTurningTheScreenReachesTheSchedule() {
        // Unlike tapDashboard, this returns the ActivityController, which is needed to recreate
        // the activity.
        ActivityController<HomeActivity> controller = Screens.tapDashboardOf("Work Schedule", () -> true);
        HomeActivity home = controller.get();
        await(() -> Screens.current(home) instanceof WorkScheduleAddFragment);
        WorkScheduleAddFragment add = Screens.current(home);
        add.requireView().findViewById(R.id.btn_add).performClick();
        await(() -> add.getChildFragmentManager().findFragmentByTag("filter") != null
                && ((Spinner) add.getChildFragmentManager().findFragmentByTag("filter").requireView().findViewById(R.id.spinner_route)).getAdapter() != null);

        // the screen is turned while the dialog is open: the restored dialog still adds its route
        controller.recreate();
        // After recreate, get returns the new activity; home and add refer to the destroyed ones.
        HomeActivity turned = controller.get();
        await(() -> Screens.current(turned) instanceof WorkScheduleAddFragment);
        WorkScheduleAddFragment rebuilt = Screens.current(turned);
        // The fragment manager restores the dialog under its "filter" tag inside the rebuilt
        // builder fragment.
        await(() -> rebuilt.getChildFragmentManager().findFragmentByTag("filter") != null);
        View view = rebuilt.getChildFragmentManager().findFragmentByTag("filter").requireView();
        // The restored dialog loads its options again, so the adapter is awaited anew.
        await(() -> ((Spinner) view.findViewById(R.id.spinner_route)).getAdapter() != null);
        ((RadioButton) view.findViewById(R.id.rb_route)).setChecked(true);
        ((Spinner) view.findViewById(R.id.spinner_route)).setSelection(0);
        view.findViewById(R.id.btn_add).performClick();
        await(() -> rebuilt.getChildFragmentManager().findFragmentByTag("filter") == null);
        // The card appears in the new activity, so the restored dialog delivers its entry to the
        // rebuilt fragment.
        assertTrue(texts(turned.findViewById(R.id.entry_container)).containsAll(List.of("ROUTE_PLAN", "Mirpur 10 route")));
    }

    /** Opens the entry dialog, picks the kind and the options (first and second spinner of the kind, or the destination) and adds it. */
    private static void addEntry(WorkScheduleAddFragment add, int type, int first, int second, String destination) {
        add.requireView().findViewById(R.id.btn_add).performClick();
        await(() -> add.getChildFragmentManager().findFragmentByTag("filter") != null);
        WorkScheduleFilterDialog dialog = (WorkScheduleFilterDialog) add.getChildFragmentManager().findFragmentByTag("filter");
        View view = dialog.requireView();
        // The route spinner's adapter is the load signal for every kind, not only for routes.
        await(() -> ((Spinner) view.findViewById(R.id.spinner_route)).getAdapter() != null);
        // A hidden tour option fails here instead of later as a missing card.
        if (type == R.id.rb_tour) assertEquals(View.VISIBLE, view.findViewById(R.id.rb_tour).getVisibility());
        ((RadioButton) view.findViewById(type)).setChecked(true);
        // Routes use the first position; PJPs use first for market and second for distributor;
        // tours use the destination text and second for purpose.
        if (type == R.id.rb_route) {
            ((Spinner) view.findViewById(R.id.spinner_route)).setSelection(first);
        } else if (type == R.id.rb_pjp) {
            ((Spinner) view.findViewById(R.id.spinner_market)).setSelection(first);
            ((Spinner) view.findViewById(R.id.spinner_distributor)).setSelection(second);
        } else {
            ((EditText) view.findViewById(R.id.et_destination)).setText(destination);
            ((Spinner) view.findViewById(R.id.spinner_purpose)).setSelection(second);
        }
        view.findViewById(R.id.btn_add).performClick();
        // The dialog's removal means its entry has been handed to the builder.
        await(() -> add.getChildFragmentManager().findFragmentByTag("filter") == null);
    }
}
