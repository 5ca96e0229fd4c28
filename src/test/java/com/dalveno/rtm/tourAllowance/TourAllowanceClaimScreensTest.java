/*
 * Drives the tour allowance claim screens from the dashboard as a signed-in user: the list of the
 * user's own claims and its filter dialog, then the add screen's checks. The claims RecyclerView
 * is read through Screens.rows as rows of text cells (date, amount, status), and dates are
 * compared through dayText offsets counted in days from today, so the expectations follow the date
 * of the run. Both tests rely on the same data: claims 2, 5 and 9 days old appear in the list, and
 * a claim 30 days old appears only once the filter's window is widened.
 */
package com.dalveno.rtm.tourAllowance;

import static com.dalveno.rtm.support.Screens.current;
import static com.dalveno.rtm.support.Screens.dayText;
import static com.dalveno.rtm.support.Screens.pickDay;
import static com.dalveno.rtm.support.Screens.dialogShown;
import static com.dalveno.rtm.support.Screens.rows;
import static com.dalveno.rtm.support.Screens.tapDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.tourAllowance.TourAllowanceClaimAddFragment;
import com.dalveno.generic.ui.tourAllowance.claim.TourAllowanceClaimListFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.SignedInTestBase;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TourAllowanceClaimScreensTest extends SignedInTestBase {

    @Test
    public void ownClaimsOfTheLastTwoWeeksAndTheStatusFilter() {
        HomeActivity home = tapDashboard("Tour Allowance");
        TourAllowanceClaimListFragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.rv_claims);
        // the user's claims of 2, 5 and 9 days ago; the one of 30 days ago and another user's are not shown
        await(() -> rows(list).size() == 3);
        // Rows come newest first, so the offsets go -2, -5, -9 from index 0 down.
        assertEquals(List.of(dayText(-2), "750.00", "PENDING"), rows(list).get(0));
        assertEquals(List.of(dayText(-5), "750.00", "APPROVED"), rows(list).get(1));
        assertEquals(List.of(dayText(-9), "600.00", "REJECTED"), rows(list).get(2));

        // approved claims of the last 40 days
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        // The filter dialog is a child fragment tagged "filter"; it is read only after it is
        // attached, because requireView throws while the fragment has no view.
        await(() -> screen.getChildFragmentManager().findFragmentByTag("filter") != null);
        View dialog = screen.getChildFragmentManager().findFragmentByTag("filter").requireView();
        dialog.findViewById(R.id.iv_start_date).performClick();
        // A start 40 days back widens the window enough to take in the 30-day-old claim.
        pickDay(-40);
        ((Spinner) dialog.findViewById(R.id.sp_status)).setSelection(2);
        dialog.findViewById(R.id.apply_button).performClick();
        // Only the date column is compared. The status spinner's position 2 is taken as APPROVED,
        // which the 5-day-old row (APPROVED above) bears out.
        await(() -> dates(list).equals(List.of(dayText(-5), dayText(-30))));
    }

    @Test
    public void aClaimForADayIsAddedAndADayAlreadyClaimedIsRefused() {
        HomeActivity home = tapDashboard("Tour Allowance");
        TourAllowanceClaimListFragment list = current(home);
        RecyclerView claims = list.requireView().findViewById(R.id.rv_claims);
        await(() -> rows(claims).size() == 3);
        // The add button replaces the list with TourAllowanceClaimAddFragment in the same
        // activity, so current(home) is polled until the type changes.
        list.requireView().findViewById(R.id.btn_add).performClick();
        await(() -> current(home) instanceof TourAllowanceClaimAddFragment);
        Fragment add = current(home);
        View submit = add.requireView().findViewById(R.id.btn_submit);

        // no day chosen
        submit.performClick();
        // The first check happens before any date is picked, and its message comes as a toast, not
        // a dialog.
        assertEquals("Please select a date", ShadowToast.getTextOfLatestToast());

        // 2 days ago is claimed already: refused, nothing sent
        add.requireView().findViewById(R.id.tv_date).performClick();
        pickDay(-2);
        submit.performClick();
        // The expected message is built with the same dayText so its date format matches whatever
        // the screen prints.
        String refusal = "The allowance for " + dayText(-2) + " is already claimed.";
        await(() -> dialogShown(refusal));
        // Only the exact add entry is looked for, so other requests in the log do not fail this
        // check.
        assertFalse(server.getRequestLog().contains("POST tour-allowance-claim/add"));

        add.requireView().findViewById(R.id.tv_date).performClick();
        // Three days back has no claim in the data, so this submission is accepted.
        pickDay(-3);
        submit.performClick();
        await(() -> dialogShown("Submitted successfully."));
        // back on the list, it fetches again and shows the new claim
        home.onBackPressed();
        await(() -> current(home) instanceof TourAllowanceClaimListFragment);
        RecyclerView shown = current(home).requireView().findViewById(R.id.rv_claims);
        // The new claim lands between the 2- and 5-day-old ones, which shows the refetched list is
        // sorted by date, newest first, and now holds four rows.
        await(() -> dates(shown).equals(List.of(dayText(-2), dayText(-3), dayText(-5), dayText(-9))));
        assertEquals(List.of(dayText(-3), "750.00", "PENDING"), rows(shown).get(1));
    }

    /**
     * Collects the first cell of every row, which is the date text, in list order.
     */
    private static List<String> dates(RecyclerView list) {
        List<String> dates = new ArrayList<>();
        for (List<String> row : rows(list)) dates.add(row.get(0));
        return dates;
    }
}
