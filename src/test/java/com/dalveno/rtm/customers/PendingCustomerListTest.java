/*
 * Covers the pending customer list fragment under HomeActivity and the approval made from its
 * details screen. Rows live in a RecyclerView, so rows() and row() create and bind view holders
 * themselves instead of reading laid-out children. The first test searches the list, then opens a
 * row and approves it. It waits for the server to store the approval and for the details screen's
 * OK result, then hands that result back so the list reloads. The second test checks that
 * approving a customer the server already holds as approved is refused.
 */
package com.dalveno.rtm.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.customer.PendingCustomerListFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PendingCustomerListTest extends CustomerTestBase {

    /**
     * For each position it creates and binds a fresh holder of view type 0, separate from what the
     * RecyclerView has laid out, and reads the customer name.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_customer_name)).getText().toString());
        }
        return names;
    }

    /**
     * One bound row view, so its click listener can be triggered.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void pendingCustomersAreListedSearchedAndReloadedAfterApproval() {
        HomeActivity home = Screens.tapDashboard("Pending customers");
        Fragment fragment = ((NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(fragment instanceof PendingCustomerListFragment);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // The three pending customers load asynchronously.
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Shapla Mart", "Padma General Store", "Meghna Corner Shop"), rows(list));

        Menu menu = new MenuBuilder(home);
        // The fragment fills a fresh MenuBuilder, so its search view can be driven.
        fragment.onCreateOptionsMenu(menu, home.getMenuInflater());
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // A submitted query that matches nothing empties the adapter.
        search.setQuery("nothing like it", true);
        await(() -> list.getAdapter().getItemCount() == 0);
        // clearing the search box shows every pending customer again
        search.setQuery("", false);
        await(() -> list.getAdapter().getItemCount() == 3);
        // The lower-case query shapla leaves one row, Shapla Mart.
        search.setQuery("shapla", true);
        await(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CustomerDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
        CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class, opened.intent).setup().get();
        // A pending customer is offered the approve button, unlike the approved one in the list
        // test.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_approve).getVisibility());
        details.findViewById(R.id.btn_approve).performClick();
        // Customer 4 is Shapla Mart's record, which the server switches to APPROVED.
        await(() -> "APPROVED".equals(server.store.find("customers", 4).get("approvalStatus").getAsString()));
        // the server stores the approval before its answer reaches the screen
        await(() -> shadowOf(details).getResultCode() == Activity.RESULT_OK);

        // The result makes the fragment reload; Shapla Mart drops out and the other two show, no
        // longer narrowed by the earlier search.
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        await(() -> rows(list).equals(List.of("Padma General Store", "Meghna Corner Shop")));
    }

    @Test
    public void approvingACustomerThatIsNoLongerPendingShowsTheServersRefusal() {
        // The server record is already approved while the screen holds a PENDING copy, so the
        // approve button is still offered.
        server.store.find("customers", 5).addProperty("approvalStatus", "APPROVED");
        com.dalveno.generic.dto.CustomerDTO stale = new com.dalveno.generic.dto.CustomerDTO();
        stale.setId(5L);
        stale.setApprovalStatus("PENDING");
        CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class,
                new android.content.Intent(context, CustomerDetailsActivity.class).putExtra("CUSTOMER_DETAILS_KEY", stale)).setup().get();
        details.findViewById(R.id.btn_approve).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && "The customer is not pending".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // After the refusal the details screen leaves RESULT_CANCELED, so its caller is not told
        // to reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
    }
}
