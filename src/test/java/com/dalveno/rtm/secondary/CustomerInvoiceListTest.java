/*
 * Checks the customer invoice list opened from the dashboard. By default it shows the last 14
 * days, with a count and a formatted total of the invoices shown. Its filter dialog changes the
 * date range, refuses a start after the end, and shows a zero count and total when nothing
 * matches. openFilter opens the dialog fragment tagged "filter" through the options menu, and pick
 * sets a date relative to today through the picker behind an icon.
 */
package com.dalveno.rtm.secondary;

import static com.dalveno.rtm.support.Screens.current;
import static com.dalveno.rtm.support.Screens.rows;
import static com.dalveno.rtm.support.Screens.tapDashboard;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class CustomerInvoiceListTest extends SecondaryTestBase {

    @Test
    public void invoicesOfTheLastTwoWeeksAreCountedAndSummedAndTheFilterWidensTheRange() {
        // tapDashboard opens the screen by its dashboard label.
        HomeActivity home = tapDashboard("Customer Invoices");
        Fragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        // invoices of 2 and 5 days ago; the one of 30 days ago is outside the default 14 days
        await(() -> rows(list).size() == 2);
        // Rows are compared by their first two texts: invoice number, then customer.
        assertEquals(List.of("CI-0001", "Karim Store"), rows(list).get(0).subList(0, 2));
        assertEquals("2", text(screen, R.id.count_text));
        // The total is formatted with thousands separators and two decimals.
        assertEquals("2,000.50", text(screen, R.id.total_text));

        // a start after the end is refused
        View dialog = openFilter(screen);
        // A start one day ahead falls after the end date the dialog holds by default.
        pick(dialog, R.id.iv_start_date, 1);
        dialog.findViewById(R.id.apply_button).performClick();
        // After the refusal the dialog stays usable, and the same view takes the next pick.
        assertEquals("The start date is after the end date", ShadowToast.getTextOfLatestToast());

        // Forty days back takes in the invoice of 30 days ago.
        pick(dialog, R.id.iv_start_date, -40);
        dialog.findViewById(R.id.apply_button).performClick();
        await(() -> rows(list).size() == 3);
        assertEquals("3", text(screen, R.id.count_text));
        // 3,500.50 less the earlier 2,000.50 gives 1,500.00 for the older invoice.
        assertEquals("3,500.50", text(screen, R.id.total_text));
    }

    @Test
    public void aFilterWithNoInvoicesCountsAndSumsThemAsZero() {
        HomeActivity home = tapDashboard("Customer Invoices");
        Fragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        await(() -> rows(list).size() == 2);
        assertEquals("2", text(screen, R.id.count_text));

        // 25 to 20 days ago: between the invoices of 5 and 30 days ago
        View dialog = openFilter(screen);
        pick(dialog, R.id.iv_start_date, -25);
        pick(dialog, R.id.iv_end_date, -20);
        dialog.findViewById(R.id.apply_button).performClick();
        await(() -> rows(list).isEmpty());
        // An empty range shows "0" and "0.00", not blank fields.
        assertEquals(List.of("0", "0.00"), List.of(text(screen, R.id.count_text), text(screen, R.id.total_text)));
    }

    private View openFilter(Fragment screen) {
        // The filter menu item is handed straight to the fragment, without a toolbar.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        // The dialog is a child fragment whose transaction commits later, so the test waits for
        // the tag before reading its view.
        await(() -> screen.getChildFragmentManager().findFragmentByTag("filter") != null);
        return screen.getChildFragmentManager().findFragmentByTag("filter").requireView();
    }

    /** Picks the day so many days from today in the date picker behind the icon. */
    private void pick(View dialog, int icon, int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over months and years, so -40 days still gives a valid date.
        day.add(Calendar.DAY_OF_MONTH, days);
        dialog.findViewById(icon).performClick();
        // The latest dialog is the date picker the icon click just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }
}
