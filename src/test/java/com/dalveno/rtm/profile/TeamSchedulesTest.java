/*
 * Checks the team schedules screen opened from the team menu. The month label starts at the
 * current month, and the first tab lists one row per member with a count of planned days. The
 * second tab lists every entry by day, and picking the previous month through the date picker
 * empties the list and shows the empty-state text. The private rows helper always reads whichever
 * ViewPager2 page is current, so each await re-reads the list after a tab or month change.
 */
package com.dalveno.rtm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.workSchedule.TeamSchedulesTabHolderFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TeamSchedulesTest extends SignedInTestBase {

    @Test
    public void theTeamsSchedulesOfAMonthShowByMemberAndByDay() {
        HomeActivity home = TeamPresenceTest.openTeamEntry("Team schedules");
        await(() -> Screens.current(home) instanceof TeamSchedulesTabHolderFragment);
        TeamSchedulesTabHolderFragment holder = Screens.current(home);
        TextView month = home.findViewById(R.id.month_selector);
        // The label is compared with the current month formatted by a US-English "MMMM yyyy"
        // pattern, so the screen must format months the same way.
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(Calendar.getInstance().getTime()), month.getText().toString());

        // members tab: Sabbir has entries on two days, Tania on one
        await(() -> rows(holder).size() == 2);
        assertEquals(List.of(List.of("Sabbir Hossain (FF-011)", "2 days planned"), List.of("Tania Akter (FF-012)", "1 days planned")), rows(holder));

        // team schedule tab: every entry by day
        ((ViewPager2) home.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Waiting for four rows also waits for the second page's fragment to exist, because rows
        // returns a single "loading" row until it does.
        await(() -> rows(holder).size() == 4);
        // Only the name after the dot separator is pinned; the day text before it depends on the
        // date the test runs.
        assertTrue(rows(holder).get(0).get(0).endsWith(" · Sabbir Hossain"));
        assertEquals("ROUTE_PLAN: Mirpur 10 route", rows(holder).get(0).get(1));
        assertEquals("TOUR: Gazipur", rows(holder).get(3).get(1));

        // last month has nothing planned
        month.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Calendar.add also rolls the year back, so a run in January picks December of the year
        // before; day 1 keeps the date valid in every month.
        picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        // updateDate only moves the picker; the positive button commits the choice to the screen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isEmpty can only hold once a real adapter with no rows is in place, since the not-ready
        // case yields one "loading" row.
        await(() -> rows(holder).isEmpty());
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(last.getTime()), month.getText().toString());
        assertTrue(texts(holder.requireView()).contains("No work schedules in this month."));
    }

    /** The rows of the tab shown now. */
    private static List<List<String>> rows(TeamSchedulesTabHolderFragment holder) {
        ViewPager2 pager = holder.requireView().findViewById(R.id.view_pager);
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which by default
        // equals the position, so this finds the fragment of the current tab.
        String tag = "f" + pager.getCurrentItem();
        View page = holder.getChildFragmentManager().findFragmentByTag(tag) == null ? null
                : holder.getChildFragmentManager().findFragmentByTag(tag).getView();
        RecyclerView list = page == null ? null : page.findViewById(R.id.recycler_view);
        // One "loading" row stands for a page, list or adapter not yet created, so the callers'
        // size and emptiness checks cannot pass too early.
        return list == null || list.getAdapter() == null ? List.of(List.of("loading")) : Screens.rows(list);
    }
}
