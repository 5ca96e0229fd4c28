/*
 * Checks the fridge stock survey screens reached from the dashboard: today's surveys listed with
 * their quantity and amount totals, narrowed by the search action, and a tapped survey's detail
 * screen with its product lines, totals and photo dialog. Each test signs in first so a token
 * exists before any screen loads. openList then taps the entry and waits until the nested
 * navigation host shows the list fragment with three rows. The local current helper finds screens
 * two levels down: the activity's primary navigation fragment, then that fragment's own primary
 * navigation fragment.
 */
package com.dalveno.rtm.visits;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.fridge.FridgeStockSurveyDetailsFragment;
import com.dalveno.generic.ui.fridge.FridgeStockSurveyListFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import auth.TokenHelper;

/** The fridge stock survey list, from the dashboard's Fridge Surveys entry, against the stand-in server. */
public class FridgeSurveyListTest extends ServerTestBase {

    @Before
    public void signIn() {
        TokenHelper.refreshToken(context);
        // The token arrives asynchronously, so the test waits until getToken returns one.
        await(() -> TokenHelper.getToken(context) != null);
    }

    /**
     * Reads only the row views the RecyclerView has laid out (its children), not the adapter's
     * full count, and joins each row's customer and totals text with " | ".
     */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) row.findViewById(R.id.tv_survey_customer)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_survey_totals)).getText());
        }
        return texts;
    }

    /** Dashboard entry → the survey list, once today's three surveys show. */
    private static RecyclerView openList(HomeActivity[] homeOut) {
        HomeActivity home = Screens.tapDashboard("Fridge Surveys");
        await(() -> current(home) instanceof FridgeStockSurveyListFragment);
        Fragment fragment = current(home);
        // The list fragment's RecyclerView has the id recycler_view, unlike the claims list's
        // rv_claims.
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // today's surveys only (Karim Store's earlier one is 9 days old); totals from lines x trade price
        await(() -> list.getChildCount() == 3);
        // The activity is handed back through the one-slot array because the method's return value
        // is already the list.
        homeOut[0] = home;
        return list;
    }

    @Test
    public void listsTodaysSurveysWithTotalsAndSearchesThem() {
        HomeActivity[] h = new HomeActivity[1];
        RecyclerView list = openList(h);
        HomeActivity home = h[0];
        Fragment fragment = current(home);
        // The first row's totals agree with its detail screen: 24 + 12 = 36 units and 588.00 +
        // 396.00 = 984.00.
        assertEquals(List.of("Karim Store | Quantity 36, amount 984.00",
                "Bismillah Traders | Quantity 6, amount 198.00",
                "Nobin Stores | Quantity 10, amount 245.00"), rows(list));

        // Builds a MenuBuilder and lets the fragment inflate its own options menu into it, so the
        // SearchView action view can be reached.
        android.view.Menu options = new androidx.appcompat.view.menu.MenuBuilder(home);
        fragment.onCreateOptionsMenu(options, home.getMenuInflater());
        SearchView search = (SearchView) options.findItem(R.id.action_search).getActionView();
        // The lowercase query matches a capitalised customer name, so the search ignores case;
        // passing true submits the query.
        search.setQuery("nobin", true);
        await(() -> list.getChildCount() == 1);
        assertEquals(List.of("Nobin Stores | Quantity 10, amount 245.00"), rows(list));
    }

    @Test
    public void aTappedSurveyShowsItsProductsTotalsAndPhoto() {
        HomeActivity[] h = new HomeActivity[1];
        RecyclerView list = openList(h);
        // Tapping the first row opens that survey's details, the same survey whose totals are 36
        // and 984.00.
        list.getChildAt(0).performClick();
        await(() -> current(h[0]) instanceof FridgeStockSurveyDetailsFragment);
        View details = current(h[0]).getView();
        android.widget.LinearLayout products = details.findViewById(R.id.product_container);
        // The product rows are added to a LinearLayout after the details load, so the test waits
        // for both.
        await(() -> products.getChildCount() == 2);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < products.getChildCount(); i++) {
            View row = products.getChildAt(i);
            lines.add(((TextView) row.findViewById(R.id.tv_product_name)).getText() + " x"
                    + ((TextView) row.findViewById(R.id.tv_product_quantity)).getText() + " = "
                    + ((TextView) row.findViewById(R.id.tv_product_amount)).getText());
        }
        assertEquals(List.of("Mango Juice 250ml x24 = 588.00", "Lemon Soda 500ml x12 = 396.00"), lines);
        assertEquals("36", ((TextView) details.findViewById(R.id.tv_total_quantity)).getText().toString());
        assertEquals("984.00", ((TextView) details.findViewById(R.id.tv_total_amount)).getText().toString());

        // The photo opens in a platform android.app.AlertDialog; ShadowAlertDialog reports the
        // latest one created, and the assertion needs it to be showing.
        details.findViewById(R.id.image_view).performClick();
        android.app.AlertDialog photo = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(true, photo != null && photo.isShowing());
    }

    private static Fragment current(HomeActivity home) {
        Fragment host = home.getSupportFragmentManager().getPrimaryNavigationFragment();
        // Gives null while no navigation host is set, which keeps the instanceof polls above false
        // instead of throwing.
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
