/*
 * Tests FilterDateRangeFragment inside a minimal Robolectric host activity that records every
 * range report. It checks that a preset start is displayed, that each pick made in the date picker
 * updates its label and is reported once to the host, and that a pick made with no start reports a
 * null start. The pick helper taps an icon, sets the latest DatePickerDialog, confirms it, and
 * idles the main looper so posted work has run before the assertions.
 */
package com.dalveno.rtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalveno.generic.ui.fragment.filter.FilterDateRangeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FilterDateRangeFragmentTest {

    /**
     * Nothing registers a listener on the fragment, so the tests rely on the fragment reporting to
     * this host activity.
     */
    public static class Host extends AppCompatActivity implements FilterDateRangeFragment.DateRangeListener {
        Calendar start;
        Calendar end;
        int reports;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the AppCompat views inflate under the
            // app's theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container gets the id that the fragment transactions add into.
            container.setId(R.id.menu_fragment_container);
            setContentView(container);
        }

        @Override
        public void onDateRangeChanged(Calendar startDate, Calendar endDate) {
            start = startDate;
            end = endDate;
            // Counting reports lets the tests check that each pick produces exactly one callback.
            reports++;
        }
    }

    @Test
    public void eachPickIsShownAndReportedToTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FilterDateRangeFragment fragment = new FilterDateRangeFragment();
        Calendar from = date(2026, Calendar.MARCH, 1);
        // Only the start is preset; the end is left null.
        fragment.setRange(from, null);
        host.getSupportFragmentManager().beginTransaction().add(R.id.menu_fragment_container, fragment).commitNow();
        TextView startText = host.findViewById(R.id.tv_start_date);
        assertEquals("01 Mar 2026", startText.getText().toString());

        pick(host, R.id.iv_end_date, 2026, Calendar.MARCH, 31);
        assertEquals(1, host.reports);
        // Calendar.equals compares both the instant and the calendar settings, so this checks that
        // the reported start is the preset one.
        assertEquals(from, host.start);
        assertEquals(31, host.end.get(Calendar.DAY_OF_MONTH));
        assertEquals("31 Mar 2026", ((TextView) host.findViewById(R.id.tv_end_date)).getText().toString());

        // the picker opens on the stored start date, and the pick changes that same object
        pick(host, R.id.iv_start_date, 2026, Calendar.FEBRUARY, 10);
        assertEquals(2, host.reports);
        assertEquals(Calendar.FEBRUARY, from.get(Calendar.MONTH));
        assertEquals("10 Feb 2026", startText.getText().toString());
    }

    @Test
    public void aPickWithoutAStartReportsTheMissingStartAsNull() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.menu_fragment_container, new FilterDateRangeFragment()).commitNow();
        // setRange is never called here, so both ends start out unset.
        pick(host, R.id.iv_end_date, 2026, Calendar.APRIL, 2);
        assertNull(host.start);
        assertEquals(Calendar.APRIL, host.end.get(Calendar.MONTH));
    }

    private static void pick(Host host, int iconId, int year, int month, int day) {
        host.findViewById(iconId).performClick();
        // The latest dialog is the one the icon tap just opened; the cast fails if any other
        // dialog type is shown.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month uses Calendar's zero-based constants, which DatePickerDialog also expects.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper so the listener call and label update are done
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // set changes only year, month and day; the time of day stays at the current clock value.
        calendar.set(year, month, day);
        return calendar;
    }
}
