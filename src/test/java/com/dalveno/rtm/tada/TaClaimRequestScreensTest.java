/*
 * Drives the TA claim request list and details fragments, which HomeActivity hosts after the
 * dashboard entry is tapped, and waits on the main looper for the server's replies. What they show
 * is checked against the claims in the server's store. One test reads the list's two rows and
 * opens the approved one. The other moves claim 1 to the first of the month, confirms the filter's
 * date picker unchanged, and expects only claim 2 to remain.
 */
package com.dalveno.rtm.tada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.taDa.TaClaimRequestDetailsFragment;
import com.dalveno.generic.ui.taDa.TaClaimRequestListFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;

import com.google.android.material.datepicker.MaterialDatePicker;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.time.LocalDate;

import java.util.List;

import utils.DateUtils;

/** The TA claim request screens, from the dashboard's TA Claim Requests entry, against the stand-in server. */
public class TaClaimRequestScreensTest extends SignedInTestBase {

    /**
     * Formats a seeded claim's stored date as the screens show it, so the expected text follows
     * the seed data rather than a fixed date.
     */
    private String date(long claimId) {
        return DateUtils.formatDate(server.store.find("dailyTaDaClaims", claimId).get("claimDate").getAsString());
    }

    @Test
    public void thisMonthsRequestsListedAndOneOpenedWithItsStatus() {
        HomeActivity home = Screens.tapDashboard("TA Claim Requests");
        await(() -> Screens.current(home) instanceof TaClaimRequestListFragment);
        RecyclerView list = Screens.current(home).requireView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 2);
        // this month's own claims (claim 3 is of last month); an approved TA replaces the requested one
        List<List<String>> rows = Screens.rows(list);
        // The test does not rely on a row order, so claim 2's date finds the approved row: index 0
        // if the first row shows that date, otherwise 1, and the pending row is the other one.
        int approved = rows.get(0).contains(date(2)) ? 0 : 1;
        assertEquals(List.of(date(1), "Requested TA: 250.00", "Status: PENDING"), rows.get(1 - approved));
        assertEquals(List.of(date(2), "Approved TA: 280.00", "Status: APPROVED"), rows.get(approved));

        Screens.row(list, approved).itemView.performClick();
        await(() -> Screens.current(home) instanceof TaClaimRequestDetailsFragment);
        View details = Screens.current(home).requireView();
        await(() -> ((TextView) details.findViewById(R.id.tv_status)).getText().toString().equals("Status: APPROVED"));
        assertEquals("Approved TA: 280.00", ((TextView) details.findViewById(R.id.tv_approved_ta)).getText().toString());
        // Only the amount at the end of the requested TA text is checked, not its label.
        assertTrue(((TextView) details.findViewById(R.id.tv_requested_ta)).getText().toString().endsWith("300.00"));
    }

    @Test
    public void theRangePickedFromTheFilterIsListed() {
        // claim 1 on the 1st: the picker offers the month from the 2nd, which leaves it out
        server.store.find("dailyTaDaClaims", 1).addProperty("claimDate", LocalDate.now().withDayOfMonth(1).toString());
        HomeActivity home = Screens.tapDashboard("TA Claim Requests");
        await(() -> Screens.current(home) instanceof TaClaimRequestListFragment);
        TaClaimRequestListFragment screen = Screens.current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 2);

        // Calls the fragment's menu handler directly with a fake menu item instead of tapping a
        // toolbar entry.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        await(() -> picker(home) != null && picker(home).getView() != null);
        // Confirms the picker's preset range as it stands, so the list reloads for that range and
        // drops to one row.
        picker(home).getView().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(date(2), Screens.rows(list).get(0).get(0));
    }

    @SuppressWarnings("unchecked")
    private static MaterialDatePicker<Object> picker(HomeActivity home) {
        for (androidx.fragment.app.Fragment f : Screens.current(home).getParentFragmentManager().getFragments()) {
            if (f instanceof MaterialDatePicker) return (MaterialDatePicker<Object>) f;
        }
        return null;
    }
}
