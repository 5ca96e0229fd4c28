/*
 * Drives the movement screens from the dashboard as a signed-in user and checks what the lists
 * show against the server's store. Each test opens My Movements or Team Movements, takes the
 * current MovementListFragment and its RecyclerView, and waits for rows to load before tapping
 * status chips, row buttons, the filter dialog or the add form. Rows are compared through
 * destinations, which picks one column out of each row, so one helper serves both lists. Decisions
 * are then checked on the store by movement id: 4 is this user's pending movement, and 6 and 7 are
 * the team's.
 */
package com.dalveno.rtm.field;

import static com.dalveno.rtm.support.Screens.current;
import static com.dalveno.rtm.support.Screens.find;
import static com.dalveno.rtm.support.Screens.dialogShown;
import static com.dalveno.rtm.support.Screens.row;
import static com.dalveno.rtm.support.Screens.rows;
import static com.dalveno.rtm.support.Screens.tapDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.movement.MovementAddFragment;
import com.dalveno.generic.ui.movement.MovementListFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.SignedInTestBase;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MovementScreensTest extends SignedInTestBase {

    @Test
    public void ownMovementsAreListedByStatusChipAndDateRange() {
        // The own list opens on the approved chip with the default range, so PENDING has to be
        // tapped to switch status.
        HomeActivity home = tapDashboard("My Movements");
        MovementListFragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        // today's approved movements of this user
        await(() -> destinations(list, 2).equals(List.of("Mirpur market", "Uttara depot")));
        find(screen.requireView(), "PENDING").performClick();
        // tomorrow's pending one is outside the default range (today)
        await(() -> destinations(list, 2).equals(List.of("Banani office")));

        // The filter is opened by calling the menu handler directly. Its dialog fragment is added
        // under the tag filter on the child fragment manager, so the test waits for that tag
        // before reading the fragment's view.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        await(() -> screen.getChildFragmentManager().findFragmentByTag("filter") != null);
        View dialog = screen.getChildFragmentManager().findFragmentByTag("filter").requireView();
        // Only the end date moves, to tomorrow, which widens the range to today through tomorrow
        // and brings in the pending movement that was outside it.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        dialog.findViewById(R.id.iv_end_date).performClick();
        // The end-date icon opens a platform DatePickerDialog, and pressing its OK button sets the
        // end of the range.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is always true, so the wait returns at once; it lets work queued by the
        // picker's click run before Apply is tapped.
        await(() -> true);
        dialog.findViewById(R.id.apply_button).performClick();
        // After Apply, the PENDING chip shows today's and tomorrow's pending rows together.
        await(() -> destinations(list, 2).equals(List.of("Banani office", "Gazipur branch")));
    }

    @Test
    public void anOwnPendingMovementIsCancelled() {
        HomeActivity home = tapDashboard("My Movements");
        MovementListFragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        // The two approved rows of the default view mark the list as loaded, so its buttons are
        // read only after that.
        await(() -> rows(list).size() == 2);
        // approved movements cannot be cancelled
        assertFalse(rows(list).get(0).contains("Cancel"));
        find(screen.requireView(), "PENDING").performClick();
        await(() -> destinations(list, 2).equals(List.of("Banani office")));
        // The only pending row is movement 4 in the store. Once it is cancelled it leaves the
        // pending list, and the store's cancelled flag shows that the server recorded it.
        row(list, 0).itemView.findViewById(R.id.cancel_button).performClick();
        await(() -> dialogShown("Movement request cancelled"));
        await(() -> rows(list).isEmpty());
        assertTrue(server.store.find("movements", 4).get("cancelled").getAsBoolean());
    }

    @Test
    public void theTeamsPendingMovementsAreRejectedAndApproved() {
        HomeActivity home = tapDashboard("Team Movements");
        MovementListFragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        // pending today, of this user's team only, with who asked
        await(() -> rows(list).size() == 2);
        // Team rows start with the requester's name and code, which pushes the destination to
        // index 3. They offer reject and approve but never Cancel.
        assertEquals("Karim Hossain (SR-101)", rows(list).get(0).get(0));
        assertEquals(List.of("Tongi market", "Ashulia depot"), destinations(list, 3));
        assertFalse(rows(list).get(0).contains("Cancel"));

        // Row 0 is movement 6. Rejecting it removes it from the pending list, so the remaining
        // movement moves up to row 0.
        row(list, 0).itemView.findViewById(R.id.reject_button).performClick();
        await(() -> dialogShown("Movement request rejected"));
        await(() -> destinations(list, 3).equals(List.of("Ashulia depot")));
        // an approve after a reject says approved
        row(list, 0).itemView.findViewById(R.id.approve_button).performClick();
        await(() -> dialogShown("Movement request approved"));
        await(() -> rows(list).isEmpty());
        // A reject is stored as approved false and an approve as approved true.
        assertFalse(server.store.find("movements", 6).get("approved").getAsBoolean());
        assertTrue(server.store.find("movements", 7).get("approved").getAsBoolean());

        // The APPROVED chip then lists the newly approved movement next to one that was approved
        // before.
        find(screen.requireView(), "APPROVED").performClick();
        await(() -> destinations(list, 3).equals(List.of("Ashulia depot", "Mohakhali")));
    }

    @Test
    public void aMovementDecidedMeanwhileShowsTheServersRefusal() {
        HomeActivity home = tapDashboard("Team Movements");
        MovementListFragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        await(() -> rows(list).size() == 2);
        // The store is changed behind the screen, so the row still shows movement 6 as pending.
        // Approving it must bring up the server's refusal text in a dialog.
        server.store.find("movements", 6).addProperty("approved", true);
        row(list, 0).itemView.findViewById(R.id.approve_button).performClick();
        await(() -> dialogShown("Only a pending movement can be decided"));
    }

    @Test
    public void aNewMovementIsSentAndListedAsPending() {
        HomeActivity home = tapDashboard("My Movements");
        MovementListFragment list = current(home);
        // The add button is tapped only after the own list has loaded its two rows.
        await(() -> rows(list.requireView().findViewById(R.id.recycler_view)).size() == 2);
        list.requireView().findViewById(R.id.add_button).performClick();
        await(() -> current(home) instanceof MovementAddFragment);
        View add = ((Fragment) current(home)).requireView();
        ((EditText) add.findViewById(R.id.et_from_time)).setText("15:00");
        ((EditText) add.findViewById(R.id.et_to_time)).setText("16:00");
        // no destination: nothing is sent
        add.findViewById(R.id.submit_button).performClick();
        // Validation runs on the tap itself. The toast is read right after the click with no wait,
        // and the request log must hold no movement POST.
        assertEquals("Enter the destination", ShadowToast.getTextOfLatestToast());
        assertFalse(server.getRequestLog().contains("POST movement/add"));

        ((EditText) add.findViewById(R.id.et_destination)).setText("Narayanganj depot");
        ((EditText) add.findViewById(R.id.et_reason)).setText("Stock count");
        add.findViewById(R.id.submit_button).performClick();
        // A successful send returns to the list. The new movement joins the existing pending one
        // under the PENDING chip.
        await(() -> current(home) instanceof MovementListFragment);
        MovementListFragment back = current(home);
        RecyclerView rows = back.requireView().findViewById(R.id.recycler_view);
        find(back.requireView(), "PENDING").performClick();
        await(() -> destinations(rows, 2).equals(List.of("Banani office", "Narayanganj depot")));
    }

    /** The text at the index of each row (the destination: 2 in the own list, 3 in the team list after the name). */
    private static List<String> destinations(RecyclerView list, int index) {
        // A row shorter than index gives null instead of throwing, so a half-loaded list just
        // fails the comparison while await keeps polling.
        List<String> found = new ArrayList<>();
        for (List<String> row : rows(list)) found.add(row.size() > index ? row.get(index) : null);
        return found;
    }
}
