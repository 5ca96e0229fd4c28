/*
 * Robolectric tests of the team presence fragment, opened from My team in HomeActivity. Tallies of
 * team size, present, on leave and absent are read as texts from the summary layout, and rows from
 * the presence list. Searching goes through a SearchView taken from a menu the test builds itself.
 * The date filter goes through the DatePickerDialog that the filter item opens, and the second
 * test checks that the chosen day survives activity recreation.
 */
package com.dalveno.rtm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.team.TeamFragment;
import com.dalveno.generic.ui.team.TeamPresenceSummaryDetailsFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

public class TeamPresenceTest extends SignedInTestBase {

    @Test
    public void theTeamsPresenceIsCountedForTheDaySearchedAndFilteredByDate() {
        HomeActivity home = openTeamEntry("Team presence");
        await(() -> Screens.current(home) instanceof TeamPresenceSummaryDetailsFragment);
        TeamPresenceSummaryDetailsFragment presence = Screens.current(home);
        RecyclerView list = home.findViewById(R.id.rv_presence_list);
        // today: Sabbir and Tania are in, Jamal is on leave
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Team size: 3", "Present: 2", "On leave: 1", "Absent: 0"), counts(home));
        // Each row reads as name, code and status, and row 1 is Tania.
        assertEquals(List.of("Tania Akter", "FF-012", "In at 08:55 AM"), Screens.rows(list).get(1));
        assertEquals(List.of("Jamal Uddin", "FF-013", "On leave (Sick leave)"), Screens.rows(list).get(2));

        // A bare MenuBuilder given to onCreateOptionsMenu is enough for the fragment to inflate
        // its menu and hand over its SearchView.
        MenuBuilder menu = new MenuBuilder(home);
        presence.onCreateOptionsMenu(menu, home.getMenuInflater());
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Submitting the code keeps only the member whose code matches.
        search.setQuery("FF-012", true);
        await(() -> list.getAdapter().getItemCount() == 1);
        // a name nobody has leaves the list empty
        search.setQuery("Nobody", true);
        await(() -> list.getAdapter().getItemCount() == 0);
        // Clearing the query brings back the full list before the date is changed.
        search.setQuery("", true);

        // yesterday: only Sabbir came in; Tania was absent
        Calendar yesterday = pickYesterday(presence);
        // Waits for both the tallies and the list, as each is checked afterwards.
        await(() -> counts(home).contains("Absent: 1") && list.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Team size: 3", "Present: 1", "On leave: 1", "Absent: 1"), counts(home));
        // The date label uses the same format as DateUtils.formatDate.
        assertEquals(utils.DateUtils.formatDate(yesterday), ((TextView) home.findViewById(R.id.tv_date)).getText().toString());
        // Row 1, Tania, now reads Absent in her status column.
        assertEquals("Absent", Screens.rows(list).get(1).get(2));
    }

    /** A day chosen in the filter stays, counted, when the screen is turned and rebuilt. */
    @Test
    public void theChosenDaySurvivesTurningTheScreen() {
        // Goes through the controller rather than tapDashboard so the activity can be recreated
        // later.
        ActivityController<HomeActivity> controller = Screens.tapDashboardOf("My team", () -> true);
        HomeActivity home = controller.get();
        await(() -> Screens.current(home) instanceof TeamFragment);
        Screens.tap(home.getWindow().getDecorView(), "Team presence");
        await(() -> Screens.current(home) instanceof TeamPresenceSummaryDetailsFragment);
        TeamPresenceSummaryDetailsFragment presence = Screens.current(home);
        // Waits for today's tallies before the filter is used, so the later wait for "Absent: 1"
        // can only be met by yesterday's data.
        await(() -> counts(home).contains("Absent: 0"));
        Calendar yesterday = pickYesterday(presence);
        await(() -> counts(home).contains("Absent: 1"));

        // recreate builds a new activity instance, which controller.get returns afterwards in
        // place of home.
        controller.recreate();
        HomeActivity turned = controller.get();
        await(() -> counts(turned).contains("Absent: 1"));
        assertEquals(List.of("Team size: 3", "Present: 1", "On leave: 1", "Absent: 1"), counts(turned));
        assertEquals(utils.DateUtils.formatDate(yesterday), ((TextView) turned.findViewById(R.id.tv_date)).getText().toString());
    }

    /** Opens My team from the dashboard and taps the team menu's entry. */
    static HomeActivity openTeamEntry(String entry) {
        HomeActivity home = Screens.tapDashboard("My team");
        await(() -> Screens.current(home) instanceof TeamFragment);
        TeamFragment team = Screens.current(home);
        // The team menu's entries appear asynchronously, so the test waits until the entry can be
        // found before clicking it.
        await(() -> Screens.find(team.requireView(), entry) != null);
        Screens.find(team.requireView(), entry).performClick();
        return home;
    }

    /** Chooses yesterday in the screen's date filter and returns it. */
    private static Calendar pickYesterday(TeamPresenceSummaryDetailsFragment presence) {
        // Selecting the filter item through the fragment opens the DatePickerDialog without a real
        // toolbar.
        presence.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = daysAgo(1);
        // Calendar months count from 0, as updateDate does, so the fields pass straight through.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return yesterday;
    }

    private static List<String> counts(HomeActivity home) {
        // Returns the summary's texts in layout order, for example "Team size: 3" first and
        // "Absent: 0" last.
        return texts(home.findViewById(R.id.layout_team_summary));
    }
}
