/*
 * Tests the screens for returns that already exist: the lists, search, filter, details,
 * replacement, refund and token renewal. openList goes from a dashboard entry to the option screen
 * and then to the list of the tapped kind. Later steps capture each started intent, build the next
 * activity from it and pass its result back with receiveResult. rows renders every adapter
 * position as "text1 | text2", and day computes dates relative to today, so expectations follow
 * the seeded offsets. Tests also read the server store and request log to see what was or was not
 * sent.
 */
package com.dalveno.rtm.productreturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.dalveno.generic.ui.productReturn.ReturnDetailsActivity;
import com.dalveno.generic.ui.productReturn.ReturnListActivity;
import com.dalveno.generic.ui.productReturn.ReturnListFilterActivity;
import com.dalveno.generic.ui.productReturn.ReturnOptionActivity;
import com.dalveno.generic.ui.productReturn.ReturnRefundActivity;
import com.dalveno.generic.ui.productReturn.ReturnReplaceAddActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import auth.TokenHelper;

/** The product return lists, filter, details, replace and refund, from the dashboard's Product Returns entry. */
public class ReturnScreensTest extends ServerTestBase {

    @Before
    public void signIn() {
        // Each test starts only after a token has been fetched and stored.
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    static ReturnListActivity openList(int kindButton) {
        // The one-argument form always uses the Product Returns entry.
        return openList("Product Returns", kindButton);
    }

    /** Dashboard entry → option screen → the list of the tapped kind, with its first answer shown. */
    static ReturnListActivity openList(String entry, int kindButton) {
        ReturnOptionActivity option = Screens.openFromDashboard(entry, ReturnOptionActivity.class);
        option.findViewById(kindButton).performClick();
        ReturnListActivity list = Screens.start(ReturnListActivity.class, shadowOf(option).getNextStartedActivity());
        // The list is returned only once its adapter has at least one row.
        await(() -> list(list).getAdapter() != null && list(list).getAdapter().getCount() > 0);
        return list;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list_view);
    }

    private static List<String> rows(Activity a) {
        ListView list = list(a);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh view for every position,
            // so rows off screen are read too. Each row must hold text1 and text2 TextViews.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog, when the latest one has closed or when it has no
        // message. Callers therefore write "text".equals(dialog()).
        return d == null || !d.isShowing() || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
    }

    /** Taps a row of the list and opens the details screen it starts. */
    private static ReturnDetailsActivity openDetails(ReturnListActivity list, int row) {
        // The row is clicked with a null view, and its position doubles as its id.
        list(list).performItemClick(null, row, row);
        ReturnDetailsActivity details = Robolectric.buildActivity(ReturnDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // This waits on the latest alert dialog, so one must exist by now, or the call throws.
        await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return details;
    }

    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        // With daysAgo 2, the date is today minus two days, formatted the same way as the list
        // dates.
        day.add(Calendar.DATE, -daysAgo);
        return utils.DateUtils.formatDate(day);
    }

    @Test
    public void choosesTheKindAndListsItsReturnsOfTheLastTwoWeeks() {
        ReturnListActivity distributors = openList(R.id.btn_distributor_return);
        // the 30-day-old return of Bath Soap is outside the default two weeks
        assertEquals(List.of("Mango Juice 250ml | Rahman Distribution · 10 · RETURNED · " + day(2),
                "Potato Chips 50g | Bhuiyan Traders · 6 · RETURNED · " + day(5)), rows(distributors));

        ReturnListActivity customers = openList(R.id.btn_customer_return);
        assertEquals(List.of("Mango Juice 250ml | Karim Store · 3 · RETURNED · " + day(1),
                "Lemon Soda 500ml | " + server.store.find("customers", 3).get("name").getAsString() + " · 5 · RETURNED · " + day(3)), rows(customers));
    }

    @Test
    public void listsTheReturnsPendingApprovalOfTheLastWeek() {
        // The Mango Juice distributor return from two days ago is missing here, so this entry
        // narrows the list by more than its date range.
        assertEquals(List.of("Potato Chips 50g | Bhuiyan Traders · 6 · RETURNED · " + day(5)),
                rows(openList("Pending Returns", R.id.btn_distributor_return)));
        assertEquals(List.of("Mango Juice 250ml | Karim Store · 3 · RETURNED · " + day(1)),
                rows(openList("Pending Returns", R.id.btn_customer_return)));
    }

    @Test
    public void searchesFiltersAndOpensAReturn() {
        ReturnListActivity list = openList(R.id.btn_distributor_return);
        // search
        MenuBuilder menu = new MenuBuilder(list);
        // A MenuBuilder filled through onCreateOptionsMenu gives access to the search view and the
        // filter item.
        list.onCreateOptionsMenu(menu);
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) menu.findItem(R.id.action_search).getActionView();
        // Passing false filters without submitting. The lower-case "chips" still matches "Potato
        // Chips", so matching ignores case.
        search.setQuery("chips", false);
        await(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).startsWith("Potato Chips 50g"));
        search.setQuery("", false);
        await(() -> rows(list).size() == 2);

        // filter: delivered returns of the last 60 days
        list.onOptionsItemSelected(menu.findItem(R.id.action_filter));
        Intent toFilter = shadowOf(list).getNextStartedActivity();
        ReturnListFilterActivity filter = Robolectric.buildActivity(ReturnListFilterActivity.class, toFilter).setup().get();
        Spinner status = filter.findViewById(R.id.spinner_status);
        Spinner approval = filter.findViewById(R.id.spinner_approval_status);
        assertEquals("All", status.getSelectedItem());
        // Spinner positions stand for the labels named beside them. Position 0 of the status
        // spinner is All.
        status.setSelection(3);   // Delivered
        approval.setSelection(2);   // Approved
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -60);
        // The range is set through the callback. Going back 60 days takes in the 30-day-old Bath
        // Soap return that the default two weeks leave out.
        filter.onDateRangeChanged(from, Calendar.getInstance());
        MenuBuilder filterMenu = new MenuBuilder(filter);
        filter.onCreateOptionsMenu(filterMenu);
        filter.onOptionsItemSelected(filterMenu.findItem(R.id.action_apply));
        assertTrue(filter.isFinishing());
        // Apply finishes the filter, and its result intent reaches the list with RESULT_OK, which
        // reloads it.
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        await(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).startsWith("Bath Soap 100g | Rahman Distribution · 4 · DELIVERED"));

        // the details of the delivered return: all replaced, so only a refund is offered
        ReturnDetailsActivity details = openDetails(list, 0);
        assertEquals("Bath Soap 100g", text(details, R.id.tv_product));
        assertEquals("Rahman Distribution", text(details, R.id.tv_party));
        assertEquals("Wrong product delivered", text(details, R.id.tv_reason));
        assertEquals("Replaced 4, still to replace 0", text(details, R.id.tv_replaced));
        // With nothing left to replace, the replace button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.btn_replace).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_refund).getVisibility());
    }

    @Test
    public void replacesPartOfADistributorReturn() {
        ReturnListActivity list = openList(R.id.btn_distributor_return);
        ReturnDetailsActivity details = openDetails(list, 0);   // Mango Juice, 10 returned
        assertEquals("Replaced 0, still to replace 10", text(details, R.id.tv_replaced));
        details.findViewById(R.id.btn_replace).performClick();
        Intent toReplace = shadowOf(details).getNextStartedActivity();
        ReturnReplaceAddActivity replace = Robolectric.buildActivity(ReturnReplaceAddActivity.class, toReplace).setup().get();
        // The remaining quantity starts at the full 10 that were returned.
        assertEquals("10", text(replace, R.id.tv_remaining_quantity));
        EditText quantity = replace.findViewById(R.id.et_quantity);
        // more than is left to replace is refused with a warning
        quantity.setText("12");
        // The warning comes from typing alone, with no submit, so the quantity is checked as it
        // changes. The bounds are 1 to the remaining 10.
        assertEquals("Enter a quantity from 1 to 10.", ShadowToast.getTextOfLatestToast());
        quantity.setText("4");
        replace.findViewById(R.id.btn_submit).performClick();
        await(() -> "Submitted successfully.".equals(dialog()));
        // Confirming the success dialog is what finishes the replace screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        assertTrue(replace.isFinishing());

        // The result makes the details refresh: 10 minus 4 leaves 6, and the status becomes
        // PARTIALLY_DELIVERED.
        shadowOf(details).receiveResult(toReplace, Activity.RESULT_OK, shadowOf(replace).getResultIntent());
        await(() -> text(details, R.id.tv_replaced).equals("Replaced 4, still to replace 6"));
        assertEquals("PARTIALLY_DELIVERED", text(details, R.id.tv_status));
        assertEquals(4.0, server.store.find("distributorReturns", 1).get("deliveredQuantity").getAsDouble(), 0);
    }

    @Test
    public void refundsACustomerReturn() {
        ReturnListActivity list = openList(R.id.btn_customer_return);
        // Row 1 is Lemon Soda, 5 at 37.00, which comes to the 185 entered below.
        ReturnDetailsActivity details = openDetails(list, 1);   // Lemon Soda, 5 returned
        assertEquals("Not refunded", text(details, R.id.tv_refund));
        details.findViewById(R.id.btn_refund).performClick();
        Intent toRefund = shadowOf(details).getNextStartedActivity();
        ReturnRefundActivity refund = Robolectric.buildActivity(ReturnRefundActivity.class, toRefund).setup().get();
        assertEquals("Lemon Soda 500ml", text(refund, R.id.tv_product));
        assertEquals("37.00", text(refund, R.id.tv_price));
        assertEquals("5", text(refund, R.id.tv_quantity));
        // no amount yet
        refund.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter the amount.", ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.et_amount)).setText("185");
        refund.findViewById(R.id.btn_submit).performClick();
        await(() -> "The refund was submitted.".equals(dialog()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        // As with replacement, confirming the dialog finishes the refund screen.
        assertTrue(refund.isFinishing());

        shadowOf(details).receiveResult(toRefund, Activity.RESULT_OK, shadowOf(refund).getResultIntent());
        await(() -> text(details, R.id.tv_refund).equals("Refunded 185.00"));
        assertEquals("REFUNDED", text(details, R.id.tv_status));
        // Once refunded, the refund button is hidden, and the server record now holds an amount.
        assertEquals(View.GONE, details.findViewById(R.id.btn_refund).getVisibility());
        assertFalse(server.store.find("customerReturns", 2).get("refundAmount").isJsonNull());
    }

    @Test
    public void aRefundAmountThatIsNoNumberIsNotSent() {
        ReturnListActivity list = openList(R.id.btn_customer_return);
        ReturnDetailsActivity details = openDetails(list, 1);
        details.findViewById(R.id.btn_refund).performClick();
        ReturnRefundActivity refund = Robolectric.buildActivity(ReturnRefundActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // a comma as the decimal mark, as some keyboards type it
        ((EditText) refund.findViewById(R.id.et_amount)).setText("12,5");
        refund.findViewById(R.id.btn_submit).performClick();
        // The comma is rejected with the same message as an empty amount.
        assertEquals("Enter the amount.", ShadowToast.getTextOfLatestToast());
        assertFalse(refund.isFinishing());
        // No submit request appears in the log, so invalid input stops before anything is sent.
        assertFalse(server.getRequestLog().contains("POST customer-return/submit"));
    }

    @Test
    public void listsReturnsBySerialForUsersWithThatPermissionAndRefundsAUnit() throws Exception {
        signInAs("serial.user");
        ReturnListActivity list = openList(R.id.btn_customer_return);
        // the returned units of the last two weeks, found by the serial search
        assertEquals(List.of("Display Cooler | Karim Store · 356938035643801 · RETURNED · " + day(2)), rows(list));
        ReturnDetailsActivity details = openDetails(list, 0);
        assertEquals("Serials 356938035643801, -", text(details, R.id.tv_quantity));
        // A serial return offers only a refund, not a replacement.
        assertEquals(View.GONE, details.findViewById(R.id.btn_replace).getVisibility());
        details.findViewById(R.id.btn_refund).performClick();
        Intent toRefund = shadowOf(details).getNextStartedActivity();
        ReturnRefundActivity refund = Screens.start(ReturnRefundActivity.class, toRefund);
        // The refund screen labels the value as a serial and shows it in place of a quantity.
        assertEquals("Serial", text(refund, R.id.tv_quantity_title));
        assertEquals("356938035643801", text(refund, R.id.tv_quantity));
        ((EditText) refund.findViewById(R.id.et_amount)).setText("23500");
        refund.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("The refund was submitted."));
        // The amount is stored on the returned-product record, not on a quantity return.
        assertEquals(23500.0, server.store.find("customerReturnedProducts", 1).get("refundAmount").getAsDouble(), 0);

        // a second refund of the same unit is refused by the server
        ((EditText) refund.findViewById(R.id.et_amount)).setText("100");
        refund.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("The return is refunded already"));
    }

    @Test
    public void aSessionThatExpiredIsRenewedAndTheUserAskedToTryAgain() {
        ReturnListActivity list = openList(R.id.btn_distributor_return);
        // Tokens issued so far stop being accepted, so the next request made through the filter
        // fails.
        server.expireTokens();
        list.onOptionsItemSelected(Screens.optionsMenu(list).findItem(R.id.action_filter));
        Intent toFilter = shadowOf(list).getNextStartedActivity();
        ReturnListFilterActivity filter = Screens.start(ReturnListFilterActivity.class, toFilter);
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // The screen renews the session and asks the user to repeat the action.
        await(() -> Screens.dialogShown("Your session was renewed. Please try again."));
        // Two token requests are expected in the log: the one from sign-in and the renewal.
        await(() -> TokenHelper.getToken(context) != null && server.getRequestLog().stream().filter("POST auth/token"::equals).count() == 2);
        // the list shown before stays
        assertEquals(2, rows(list).size());
    }
}
