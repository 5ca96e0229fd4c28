/*
 * Robolectric tests of the team hub opened from the dashboard's My team entry. With a team, the
 * hub lists the team's entries and each starts its screen. With the server's teams cleared, a
 * dialog says the user leads none, while the summary part still offers Notices.
 */
package com.dalveno.rtm.people;

import com.dalveno.rtm.support.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.fieldForce.FieldForceListActivity;
import com.dalveno.generic.ui.team.TeamFragment;
import com.dalveno.rtm.R;

import org.junit.Test;

import java.util.List;

public class TeamScreensTest extends PeopleTestBase {

    /**
     * Two containers are read: menu_fragment_container for the team's entries and
     * team_menu_fragment_container for notices and notifications.
     */
    @Test
    public void theTeamHubShowsTheTeamsMenuAndOpensItsScreens() {
        HomeActivity home = Screens.tapDashboard("My team", () -> true);
        TeamFragment team = team(home);
        View teamMenu = team.requireView().findViewById(R.id.menu_fragment_container);
        View summary = team.requireView().findViewById(R.id.team_menu_fragment_container);
        // the user leads a supervisor team and may monitor it: members, markets and the current locations
        await(() -> texts(teamMenu).containsAll(List.of("Field force", "Field force by market", "Current locations")));
        assertTrue(texts(summary).containsAll(List.of("Notices", "Notifications")));

        Screens.find(teamMenu, "Field force").performClick();
        // Waits for the tap's Intent by peeking, so it stays queued for the read below.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(FieldForceListActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void withoutATeamTheMenuStaysEmpty() {
        // Clearing the store's teams list before the hub opens makes the server report no team.
        server.store.list("teams").clear();
        HomeActivity home = Screens.tapDashboard("My team", () -> true);
        TeamFragment team = team(home);
        await(() -> "You lead no team".equals(Screens.latestDialogMessage()));
        assertTrue(texts(team.requireView().findViewById(R.id.menu_fragment_container)).isEmpty());
        assertTrue(texts(team.requireView().findViewById(R.id.team_menu_fragment_container)).contains("Notices"));
    }

    /**
     * Returns the TeamFragment once the nav host shows it as its primary navigation fragment.
     */
    private static TeamFragment team(HomeActivity home) {
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        await(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof TeamFragment);
        return (TeamFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
