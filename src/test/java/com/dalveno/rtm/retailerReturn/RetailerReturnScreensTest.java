/*
 * Checks the retailer return list and add screens, both shown as fragments inside HomeActivity and
 * reached from the dashboard or from a retailer's details screen. The static helpers read whatever
 * fragment Screens.current reports. list() and rows() give empty results while no fragment or view
 * exists, so they can be polled, but chip() expects the fragment to be there already. fillReturn
 * builds a filled form for the two submit tests. fromDetails with customer() opens the form for a
 * given retailer id. Expected dates come from day(), counted back from now.
 */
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

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.retailerReturn.RetailerReturnListFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.dalveno.generic.ui.retailerReturn.RetailerReturnAddFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import repository.DistributorRepository;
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
        // Each row becomes its cell texts joined with " | ", the same shape as the expected
        // strings in the tests.
        for (List<String> row : Screens.rows(list(home))) rows.add(String.join(" | ", row));
        return rows;
    }

    private static String chip(HomeActivity home, int id) {
        // Uses the current fragment's view with no null check. Callers therefore await the
        // fragment first, or put chip() after an instanceof test in the same && condition.
        return ((TextView) Screens.current(home).getView().findViewById(id)).getText().toString();
    }

    private static String day(int daysAgo) {
        // Moves today back by the given number of days and formats it with DateUtils.formatDate,
        // the form the expected row dates use. day(0) is today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return DateUtils.formatDate(day);
    }

    private static void awaitRows(HomeActivity home, List<String> expected) {
        // await ends with an AssertionError on time-out. Catching it and asserting again swaps
        // that failure for one that shows the expected rows next to the actual ones.
        try {
            await(() -> rows(home).equals(expected));
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(home));
        }
    }

    @Test
    public void listsTheLastTwoWeeksByStatusChipAndFiltersByDistributor() {
        HomeActivity home = Screens.tapDashboard("Retailer Returns");
        // The && keeps chip() from running before the list fragment has a view. Pending (2) counts
        // only returns within the default 14 days.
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
        // Pending is selected first so that, after the filter is applied, the test can show the
        // chosen chip survives the reload.
        Fragment fragment = Screens.current(home);
        // The fragment's options menu is inflated into a standalone MenuBuilder, and its filter
        // item is passed straight to onOptionsItemSelected.
        Menu options = new MenuBuilder(home);
        fragment.onCreateOptionsMenu(options, home.getMenuInflater());
        fragment.onOptionsItemSelected(options.findItem(R.id.action_filter));
        // The filter opens as a child DialogFragment tagged "filter", so the test waits for it and
        // then works on its view.
        await(() -> fragment.getChildFragmentManager().findFragmentByTag("filter") != null);
        View dialog = ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("filter")).getView();
        dialog.findViewById(R.id.tv_filter_distributor).performClick();
        // The distributor field starts the distributor list for a result. The test launches that
        // list from the intent and returns its result to the home activity.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        DistributorListActivity distributors = Screens.start(DistributorListActivity.class, started.intent);
        ListView names = distributors.findViewById(R.id.list);
        await(() -> names.getAdapter() != null && Screens.rowTexts(names).contains("Bhuiyan Traders"));
        // Rows come from a fetch. The wanted name's position is looked up, and performItemClick is
        // given that row's view, as a real tap would.
        int position = Screens.rowTexts(names).indexOf("Bhuiyan Traders");
        names.performItemClick(names.getAdapter().getView(position, null, names), position, position);
        shadowOf(home).receiveResult(started.intent, shadowOf(distributors).getResultCode(), shadowOf(distributors).getResultIntent());
        await(() -> true);
        dialog.findViewById(R.id.apply_button).performClick();
        // With the distributor filter the counts fall to Pending (1) and Approved (0). The pending
        // row left is the one from that distributor, dated five days ago.
        await(() -> chip(home, R.id.chip_pending).equals("Pending (1)"));
        assertEquals("Approved (0)", chip(home, R.id.chip_approved));
        awaitRows(home, List.of("Nobin Stores | Bhuiyan Traders · " + day(5) + " | 126.00"));
    }

    /** Dashboard entry Add Retailer Return: retailer, distributor, product with quantity and the day chosen; the reason only when asked. */
    private HomeActivity fillReturn(boolean withReason) {
        // The reasons spinner fills after the screen appears, so it is awaited at three entries
        // before the form is touched.
        HomeActivity home = Screens.tapDashboard("Add Retailer Return");
        await(() -> Screens.current(home) instanceof RetailerReturnAddFragment
                && ((Spinner) home.findViewById(R.id.sp_return_reason)).getAdapter() != null
                && ((Spinner) home.findViewById(R.id.sp_return_reason)).getAdapter().getCount() == 3);
        Screens.pickCustomer(home, R.id.btn_select_customer, 0);
        Screens.pickDistributor(home, R.id.btn_select_distributor, "Rahman Distribution");
        Screens.pickProduct(home, R.id.btn_add_product, "Mango Juice 250ml", "2");
        Screens.pickProduct(home, R.id.btn_add_product, "Bath Soap 100g", "3");
        // The date dialog is confirmed without any change, so the return keeps the picker's
        // default day. The list later shows that day as day(0).
        home.findViewById(R.id.btn_return_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Position 2 is stored as reasonId 2, as the first submit test checks. Without a reason,
        // the form refuses to submit.
        if (withReason) ((Spinner) home.findViewById(R.id.sp_return_reason)).setSelection(2);
        await(() -> true);
        return home;
    }

    @Test
    public void aNewReturnIsStoredPendingAndShowsInTheList() throws Exception {
        HomeActivity home = fillReturn(true);
        View products = home.findViewById(R.id.ll_product_list);
        // value = quantity x retailer price: 2 x 27.50 and 3 x 42.00
        assertEquals(List.of("Mango Juice 250ml", "2", "55.00", "Bath Soap 100g", "3", "126.00"), texts(products));
        // the optional photo: the camera's picture is uploaded first and the return carries its id
        Screens.installCamera(context);
        home.findViewById(R.id.btn_camera).performClick();
        // The camera intent carries the file Uri in EXTRA_OUTPUT. Its path, minus the leading
        // "/root", is passed to Screens.takePhoto.
        Uri output = shadowOf(home).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Screens.takePhoto(home, output.getPath().substring("/root".length()));
        home.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown(home.getString(R.string.return_add_submit_successful)));
        // The refusal test expects five stored returns, so this new one is id 6.
        com.google.gson.JsonObject stored = server.store.find("retailerReturns", 6);
        assertEquals(2L, stored.get("reasonId").getAsLong());
        assertEquals(1L, stored.get("distributorId").getAsLong());
        assertEquals(2, stored.getAsJsonArray("lines").size());
        // The photo is its own attachment record. The return refers to it by imageId, and the
        // attachment's target is RETAILER_RETURN.
        assertEquals("RETAILER_RETURN", server.store.find("attachments", stored.get("imageId").getAsLong()).get("target").getAsString());

        HomeActivity again = Screens.tapDashboard("Retailer Returns");
        // Pending (3) counts the two earlier pending returns plus the new one, dated today.
        await(() -> Screens.current(again) instanceof RetailerReturnListFragment && chip(again, R.id.chip_pending).equals("Pending (3)"));
        Screens.current(again).getView().findViewById(R.id.chip_pending).performClick();
        await(() -> rows(again).size() == 3);
        String retailer = server.store.find("customers", stored.get("customerId").getAsLong()).get("name").getAsString();
        // The total 181.00 is 55.00 + 126.00, the two lines entered on the form.
        assertEquals(retailer + " | Rahman Distribution · " + day(0) + " | 181.00", rows(again).get(0));
    }

    /** From a retailer's details: the form opens with the retailer, and its only distributor is chosen and fixed. */
    @Test
    public void fromARetailersDetailsItsOnlyDistributorIsChosen() {
        Screens.tapDashboard("Retailer Returns");   // the dashboard keeps the distributors and the retailers they serve
        // Waits until the repository lists a distributor for customer 1 before that retailer's
        // details screen is opened.
        await(() -> !new DistributorRepository(context).getByCustomer(customer(1)).isEmpty());
        HomeActivity home = fromDetails(customer(1));
        await(() -> "Rahman Distribution".equals(((TextView) home.findViewById(R.id.tv_distributor)).getText().toString()));
        assertEquals(View.GONE, home.findViewById(R.id.btn_select_distributor).getVisibility());
        // Customer 5 is expected to have two distributors, so none is preselected and the select
        // button stays visible.
        HomeActivity twoDistributors = fromDetails(customer(5));
        await(() -> true);
        assertEquals("", ((TextView) twoDistributors.findViewById(R.id.tv_distributor)).getText().toString());
        assertEquals(View.VISIBLE, twoDistributors.findViewById(R.id.btn_select_distributor).getVisibility());
    }

    /** From a retailer's details: its own returns alone. */
    @Test
    public void aRetailersDetailsListItsReturnsAlone() {
        CustomerDetailsActivity details = Screens.start(CustomerDetailsActivity.class,
                new Intent(context, CustomerDetailsActivity.class).putExtra("CUSTOMER_DETAILS_KEY", customer(1)));
        details.findViewById(R.id.btn_retailer_returns).performClick();
        // The returns button starts HomeActivity with an intent. The list it shows covers customer
        // 1 alone: one rejected return and no pending ones.
        HomeActivity home = Screens.start(HomeActivity.class, shadowOf(details).getNextStartedActivity());
        await(() -> Screens.current(home) instanceof RetailerReturnListFragment && chip(home, R.id.chip_rejected).equals("Rejected (1)"));
        assertEquals("Pending (0)", chip(home, R.id.chip_pending));
        awaitRows(home, List.of("Karim Store | Rahman Distribution · " + day(2) + " | 73.00"));
    }

    /**
     * Only the id is set. The tests pass this object as the CUSTOMER_DETAILS_KEY extra and read
     * nothing else from it.
     */
    private static CustomerDTO customer(long id) {
        CustomerDTO customer = new CustomerDTO();
        customer.setId(id);
        return customer;
    }

    private HomeActivity fromDetails(CustomerDTO customer) {
        CustomerDetailsActivity details = Screens.start(CustomerDetailsActivity.class,
                new Intent(context, CustomerDetailsActivity.class).putExtra("CUSTOMER_DETAILS_KEY", customer));
        // btn_retailer_return opens the add form, while btn_retailer_returns in the previous test
        // opens the list.
        details.findViewById(R.id.btn_retailer_return).performClick();
        HomeActivity home = Screens.start(HomeActivity.class, shadowOf(details).getNextStartedActivity());
        await(() -> Screens.current(home) instanceof RetailerReturnAddFragment);
        return home;
    }

    @Test
    public void aReturnWithoutAReasonIsRefusedOnTheForm() {
        HomeActivity home = fillReturn(false);
        home.findViewById(R.id.btn_submit).performClick();
        await(() -> true);
        assertEquals(home.getString(R.string.return_validation_return_reason), ShadowToast.getTextOfLatestToast());
        // Five returns are still stored, so the refused form sent nothing.
        assertEquals(5, server.store.list("retailerReturns").size());
    }
}
