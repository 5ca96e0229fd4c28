package com.dalveno.rtm.retailerReturn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.retailerReturn.RetailerReturnListFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import utils.DateUtils;

/** Retailer returns, from the dashboard's Retailer Returns entry, against the stand-in server. */
public class RetailerReturnScreensTest extends SignedInTestBase {

    private static RecyclerView list(HomeActivity home) {
        Fragment shown = Screens.current(home);
        return shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.rv_returns);
    }

    private static List<String> rows(HomeActivity home) {
        List<String> rows = new ArrayList<>();
        if (list(home) == null) return rows;
        for (List<String> row : Screens.rows(list(home))) rows.add(String.join(" | ", row));
        return rows;
    }

    private static String chip(HomeActivity home, int id) {
        return ((TextView) Screens.current(home).getView().findViewById(id)).getText().toString();
    }

    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return DateUtils.formatDate(day);
    }

    private static void awaitRows(HomeActivity home, List<String> expected) {
        try {
            await(() -> rows(home).equals(expected));
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(home));
        }
    }

    @Test
    public void listsTheLastTwoWeeksByStatusChipAndFiltersByDistributor() {
        HomeActivity home = Screens.tapDashboard("Retailer Returns");
        await(() -> Screens.current(home) instanceof RetailerReturnListFragment && chip(home, R.id.chip_pending).equals("Pending (2)"));
        // the return 40 days ago is out of the default 14 days; value = quantity x retailer price
        assertEquals("Approved (1)", chip(home, R.id.chip_approved));
        assertEquals("Rejected (1)", chip(home, R.id.chip_rejected));
        awaitRows(home, List.of("Karim Store | Rahman Distribution · " + day(2) + " | 73.00"));

        Screens.current(home).getView().findViewById(R.id.chip_pending).performClick();
        awaitRows(home, List.of("Bismillah Traders | Rahman Distribution · " + day(3) + " | 27.50",
                "Nobin Stores | Bhuiyan Traders · " + day(5) + " | 126.00"));
        Screens.current(home).getView().findViewById(R.id.chip_rejected).performClick();
        awaitRows(home, List.of("Karim Store | Rahman Distribution · " + day(6) + " | 37.00"));

        // filter dialog: distributor Bhuiyan Traders; the list asks again and keeps the chosen chip
        Screens.current(home).getView().findViewById(R.id.chip_pending).performClick();
        Fragment fragment = Screens.current(home);
        Menu options = new MenuBuilder(home);
        fragment.onCreateOptionsMenu(options, home.getMenuInflater());
        fragment.onOptionsItemSelected(options.findItem(R.id.action_filter));
        await(() -> fragment.getChildFragmentManager().findFragmentByTag("filter") != null);
        View dialog = ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("filter")).getView();
        dialog.findViewById(R.id.tv_filter_distributor).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        DistributorListActivity distributors = Screens.start(DistributorListActivity.class, started.intent);
        ListView names = distributors.findViewById(R.id.list);
        await(() -> names.getAdapter() != null && Screens.rowTexts(names).contains("Bhuiyan Traders"));
        int position = Screens.rowTexts(names).indexOf("Bhuiyan Traders");
        names.performItemClick(names.getAdapter().getView(position, null, names), position, position);
        shadowOf(home).receiveResult(started.intent, shadowOf(distributors).getResultCode(), shadowOf(distributors).getResultIntent());
        await(() -> true);
        dialog.findViewById(R.id.apply_button).performClick();
        await(() -> chip(home, R.id.chip_pending).equals("Pending (1)"));
        assertEquals("Approved (0)", chip(home, R.id.chip_approved));
        awaitRows(home, List.of("Nobin Stores | Bhuiyan Traders · " + day(5) + " | 126.00"));
    }
}
