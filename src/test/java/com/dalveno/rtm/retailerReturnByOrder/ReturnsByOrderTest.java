/*
 * Drives the signed-in home activity through the retailer-returns-by-order screens: the row list,
 * status chips, the filter dialog, the details screen and the link to the returned order. openList
 * taps the dashboard entry and waits until the list fragment's adapter holds the expected number
 * of rows. rows flattens each bound row into one " | "-joined string, so a whole list can be
 * compared at once. Tests change the server's store or the user's permissions before acting, and
 * listRequests reads the server's request log to prove that a tap sent no request.
 */
package com.dalveno.rtm.retailerReturnByOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.order.OrderDetailsFragment;
import com.dalveno.generic.ui.retailerReturnByOrder.RetailerReturnByOrderDetailsFragment;
import com.dalveno.generic.ui.retailerReturnByOrder.RetailerReturnByOrderListFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import utils.DateUtils;

/** Retailer returns by order, from the dashboard's Returns by Order entry, against the stand-in server. */
public class ReturnsByOrderTest extends SignedInTestBase {

    /**
     * Computed once when the class loads; expected rows for returns made today embed this string
     * after the order number.
     */
    private static final String TODAY = DateUtils.formatDate(Calendar.getInstance());

    /** Dashboard entry → the list, once today's returns (the default range) show. */
    private HomeActivity openList(int rows) {
        HomeActivity home = Screens.tapDashboard("Returns by Order");
        // The && chain checks the fragment, then its list, then the adapter, then the count, so a
        // screen that is still being set up fails the wait instead of throwing on a null adapter.
        await(() -> Screens.current(home) instanceof RetailerReturnByOrderListFragment && list(home) != null && list(home).getAdapter() != null && list(home).getAdapter().getItemCount() == rows);
        return home;
    }

    private static RecyclerView list(HomeActivity home) {
        Fragment shown = Screens.current(home);
        // Returns null while no fragment is shown or its view is not yet created, which the waits
        // treat as not ready.
        return shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.rv_returns);
    }

    private static List<String> rows(HomeActivity home) {
        // every row, bound by the adapter (the screen lays out only those that fit)
        List<String> rows = new ArrayList<>();
        // Each row's cell texts are joined with " | ", the shape of the expected strings; cells A,
        // B, C and D become "A | B | C | D".
        for (List<String> row : Screens.rows(list(home))) rows.add(String.join(" | ", row));
        return rows;
    }

    private static void tapChip(HomeActivity home, int chipId) {
        // The chip is looked up in the fragment shown at the time of the call, so this must run
        // while the list is on screen.
        Screens.current(home).getView().findViewById(chipId).performClick();
        await(() -> true);
    }

    private int listRequests() {
        // Only log entries equal to this exact method and path are counted, so the before and
        // after counts around a tap show whether a list request was sent.
        return (int) server.getRequestLog().stream().filter("POST retailer-return-by-order/list"::equals).count();
    }

    @Test
    public void listsTodaysReturnsSplitsThemByStatusAndFiltersByRangeAndDistributor() {
        // The default range is today only, so two rows are expected.
        HomeActivity home = openList(2);
        // value = quantity x retailer price of the returned products; the retailer and distributor are the order's
        assertEquals(List.of("Nabil Traders | Order #2 · " + TODAY + " | 146.00 | PENDING",
                "Karim Store | Order #1 · " + TODAY + " | 111.00 | APPROVED"), rows(home));

        // With the Approved chip only the approved return remains.
        tapChip(home, R.id.chip_approved);
        awaitRows(home, List.of("Karim Store | Order #1 · " + TODAY + " | 111.00 | APPROVED"));
        // tapping the chosen chip again leaves nothing checked: nothing is asked, the rows stay
        int asked = listRequests();
        tapChip(home, R.id.chip_approved);
        assertEquals(asked, listRequests());
        assertEquals(1, rows(home).size());

        // filter: the last week, distributor Rahman Distribution (the rejected return 3 days ago is Bhuiyan Traders')
        Fragment fragment = Screens.current(home);
        // The options menu is built by hand through the fragment's own onCreateOptionsMenu, so the
        // filter action can be selected without a toolbar.
        Menu options = new MenuBuilder(home);
        fragment.onCreateOptionsMenu(options, home.getMenuInflater());
        fragment.onOptionsItemSelected(options.findItem(R.id.action_filter));
        // The filter dialog is a child fragment added under the tag "filter"; it appears
        // asynchronously, so the test waits before casting it.
        await(() -> fragment.getChildFragmentManager().findFragmentByTag("filter") != null);
        DialogFragment filter = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("filter");
        View dialog = filter.getView();
        // Calendar.add rolls back across month and year boundaries, so seven days back is always
        // valid.
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        dialog.findViewById(R.id.iv_start_date).performClick();
        // Tapping the start-date icon opens a DatePickerDialog, taken here as the latest shown
        // dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the month
        // passes through unchanged.
        picker.updateDate(weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH), weekAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.findViewById(R.id.tv_filter_distributor).performClick();
        // The distributor row starts the distributor list for a result; the captured intent is
        // used to build that activity and later to deliver its result.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        DistributorListActivity distributors = Screens.start(DistributorListActivity.class, started.intent);
        android.widget.ListView names = distributors.findViewById(R.id.list);
        // The names load asynchronously, so the wait covers both the adapter and the wanted name
        // before its position is read.
        await(() -> names.getAdapter() != null && Screens.rowTexts(names).contains("Rahman Distribution"));
        int position = Screens.rowTexts(names).indexOf("Rahman Distribution");
        // performItemClick needs a row view, so the adapter builds one for the found position; the
        // position also serves as the item id.
        names.performItemClick(names.getAdapter().getView(position, null, names), position, position);
        // Robolectric does not pass results between activities by itself, so the list activity's
        // result code and intent are fed back to the home activity here.
        shadowOf(home).receiveResult(started.intent, shadowOf(distributors).getResultCode(), shadowOf(distributors).getResultIntent());
        await(() -> true);
        // The label shows the chosen distributor, confirming that the result reached the dialog.
        assertEquals("Distributor: Rahman Distribution", ((TextView) dialog.findViewById(R.id.tv_filter_distributor)).getText().toString());
        dialog.findViewById(R.id.apply_button).performClick();
        // no chip is checked now, so the last chosen status (Approved) still applies
        awaitRows(home, List.of("Karim Store | Order #1 · " + TODAY + " | 111.00 | APPROVED",
                "Nabil Traders | Order #6 · " + DateUtils.formatDate(daysAgo(5)) + " | 165.00 | APPROVED"));

        // The All chip keeps the week and distributor filter but drops the status, so the pending
        // row returns and three rows are expected.
        tapChip(home, R.id.chip_all);
        awaitRows(home, List.of("Nabil Traders | Order #2 · " + TODAY + " | 146.00 | PENDING",
                "Karim Store | Order #1 · " + TODAY + " | 111.00 | APPROVED",
                "Nabil Traders | Order #6 · " + DateUtils.formatDate(daysAgo(5)) + " | 165.00 | APPROVED"));
    }

    @Test
    public void aReturnShowsItsStatusAndProductsAndOpensItsOrder() {
        // without the selling-price view the order opens on the plain order screen
        server.store.list("users").get(0).getAsJsonArray("permissions").remove(new JsonPrimitive("SECONDARY_ORDER_SELLING_PRICE_VIEW_ORDER"));
        HomeActivity home = openList(2);
        // The first laid-out row is the pending return, which has two products.
        list(home).getChildAt(0).performClick();
        // The product lines are added once the details load, so the wait covers both the fragment
        // and the two children.
        await(() -> Screens.current(home) instanceof RetailerReturnByOrderDetailsFragment
                && ((LinearLayout) Screens.current(home).getView().findViewById(R.id.layout_items)).getChildCount() == 2);
        View details = Screens.current(home).getView();
        TextView status = details.findViewById(R.id.tv_approval_status);
        assertEquals("Pending", status.getText().toString());
        // The colour is compared with the resolved colour resource, not only the text.
        assertEquals(home.getColor(R.color.colorTextPending), status.getCurrentTextColor());
        LinearLayout items = details.findViewById(R.id.layout_items);
        assertEquals(List.of("Mango Juice 250ml", "Quantity 4 · 110.00"), texts(items.getChildAt(0)));
        assertEquals(List.of("Potato Chips 50g", "Quantity 2 · 36.00"), texts(items.getChildAt(1)));
        // The two lines, 110.00 + 36.00, add up to 146.00, the same value the list row shows.
        assertEquals("Returned value: 146.00", ((TextView) details.findViewById(R.id.tv_return_amount)).getText().toString());

        // the product's picture opens full size
        items.getChildAt(0).findViewById(R.id.iv_product_image).performClick();
        // The full-size picture is shown in an AlertDialog, dismissed before the test goes on.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // return 1 was made on order 2: the order screen opens on that order
        details.findViewById(R.id.layout_order).performClick();
        // The wait holds until the order screen has filled in the order's party text, not just
        // until the fragment is shown.
        await(() -> Screens.current(home) instanceof OrderDetailsFragment
                && "Nabil Traders  #2".equals(((TextView) Screens.current(home).getView().findViewById(R.id.tv_order_details_party)).getText().toString()));
        assertEquals(R.id.dest_order_details, Navigation.findNavController(home, R.id.nav_host_fragment).getCurrentDestination().getId());
        // The order id is passed as a long argument under ORDER_DATA_KEY.
        assertEquals(2L, Screens.current(home).requireArguments().getLong("ORDER_DATA_KEY"));
    }

    @Test
    public void withTheSellingPriceViewTheOrderOpensOnTheFlourOrderScreen() {
        HomeActivity home = openList(2);
        // The second row is the approved return made on order 1.
        list(home).getChildAt(1).performClick();
        await(() -> Screens.current(home) instanceof RetailerReturnByOrderDetailsFragment
                && Screens.current(home).getView().findViewById(R.id.layout_order).getVisibility() == View.VISIBLE);
        assertEquals("Approved", ((TextView) Screens.current(home).getView().findViewById(R.id.tv_approval_status)).getText().toString());
        Screens.current(home).getView().findViewById(R.id.layout_order).performClick();
        await(() -> Screens.current(home) instanceof OrderDetailsFragment);
        // With the selling-price permission kept, navigation reaches a different order-details
        // destination than in the previous test, with the same argument key.
        assertEquals(R.id.dest_akij_flour_order_details, Navigation.findNavController(home, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertEquals(1L, Screens.current(home).requireArguments().getLong("ORDER_DATA_KEY"));
    }

    @Test
    public void aReturnNoLongerStoredShowsTheServersMessageAndNoRows() {
        HomeActivity home = openList(2);
        // The return is removed after the list has shown it, so its row is still there but the
        // details request finds nothing.
        server.store.list("retailerReturnsByOrder").removeIf(r -> r.get("id").getAsLong() == 1);
        list(home).getChildAt(0).performClick();
        // The server's refusal text is shown in a dialog as sent.
        await(() -> Screens.dialogShown("No retailer return 1"));
        View details = Screens.current(home).getView();
        // When the details fail, no product lines are added and the order link stays hidden.
        assertEquals(0, ((LinearLayout) details.findViewById(R.id.layout_items)).getChildCount());
        assertEquals(View.GONE, details.findViewById(R.id.layout_order).getVisibility());
    }

    /** Waits for the rows; when they do not come, shows those that did. */
    private static void awaitRows(HomeActivity home, List<String> expected) {
        try {
            // Polls until the rows match exactly, in order.
            await(() -> rows(home).equals(expected));
        } catch (AssertionError timedOut) {
            // After a timeout the comparison runs once more, so the failure reports expected
            // against actual rows instead of a bare timeout; rows that arrive just after the
            // timeout still pass.
            assertEquals(expected, rows(home));
        }
    }
}
