/*
 * Walks the expense claim screens through Screens helpers. It covers the option screen's own and
 * field-force lists, the pending monthly list with checkboxes and bulk approve or reject, its
 * filter, a field-force member's card, the multiple-add and add or edit forms, and the details
 * screen with single approve or reject. The class extends SignedInTestBase and has no sign-in step
 * of its own. Helpers read state two ways: monthlyRows and text read what the screens show, while
 * claim, detail and stateOf read what the server stored. Results from child screens are handed
 * back with receiveResult, using the intent the parent started.
 */
package com.dalveno.rtm.expenseclaim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalveno.generic.dto.ExpenseClaimDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.ui.expenseClaim.ExpenseClaimAddActivity;
import com.dalveno.generic.ui.fieldForce.FieldForceDetailsActivity;
import com.dalveno.generic.ui.expenseClaim.ExpenseClaimDetailsActivity;
import com.dalveno.generic.ui.expenseClaim.ExpenseClaimListActivity;
import com.dalveno.generic.ui.expenseClaim.ExpenseClaimMonthlyActivity;
import com.dalveno.generic.ui.expenseClaim.ExpenseClaimMonthlyFilterActivity;
import com.dalveno.generic.ui.expenseClaim.ExpenseClaimMultipleAddActivity;
import com.dalveno.generic.ui.expenseClaim.ExpenseClaimOptionActivity;
import com.dalveno.generic.ui.market.MarketActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import utils.DateUtils;

/** The expense claim screens, from the dashboard's Expense Claims, Monthly and Pending Expense Claims entries, against the stand-in server. */
public class ExpenseClaimScreensTest extends SignedInTestBase {

    private JsonObject claim(long id) {
        // Looks up a claim by id in the server's expenseClaims collection.
        return server.store.find("expenseClaims", id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows of a monthly list: status, type and amount of each. */
    private static List<String> monthlyRows(Activity a) {
        LinearLayout rows = a.findViewById(R.id.ll_expense_claim_data);
        List<String> found = new ArrayList<>();
        // A hidden container yields an empty list rather than stale children, so waiting for a row
        // count also waits for the container to be shown.
        if (rows.getVisibility() != View.VISIBLE) return found;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each entry joins status, type and amount with spaces, for example "PENDING Food
            // 240.00".
            found.add(((TextView) row.findViewById(R.id.tv_status)).getText() + " " + ((TextView) row.findViewById(R.id.tv_type)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_amount)).getText());
        }
        return found;
    }

    private static void tapAsUser(View view) {
        // Pressing before the click and releasing after imitates a finger tap; the bulk tests
        // reach the checkbox handlers this way.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private static ExpenseClaimListActivity openList(int button) {
        Intent toOption = Screens.openFromDashboard("Expense Claims");
        ExpenseClaimOptionActivity option = Screens.start(ExpenseClaimOptionActivity.class, toOption);
        option.findViewById(button).performClick();
        ExpenseClaimListActivity list = Screens.start(ExpenseClaimListActivity.class, shadowOf(option).getNextStartedActivity());
        ListView rows = list.findViewById(R.id.list_view);
        // The wait checks that the adapter exists as well as that it has rows, because getAdapter
        // is null until one is set and calling getCount on it would throw.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void myAndFieldForceClaimsOfThisMonthOpenAndAdd() {
        ExpenseClaimListActivity mine = openList(R.id.btn_my_expense_claim);
        // claims 1 and 2 are this month's; claim 3 (45 days ago) is not listed
        List<String> rows = Screens.rows(mine, R.id.list_view);
        // Only the user's own claims are listed, and each row ends with the claimant's name.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).endsWith("Rahim Uddin") && rows.get(1).endsWith("Rahim Uddin"));
        // The add button shows on the user's own list and opens the multiple-add screen; on the
        // field-force list it is hidden.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.fab_add).getVisibility());
        Screens.tapRow(mine, R.id.list_view, 0);
        Intent details = shadowOf(mine).getNextStartedActivity();
        assertEquals(ExpenseClaimDetailsActivity.class.getName(), details.getComponent().getClassName());
        // One's own claim opens with TYPE set to EXPENSE_CLAIM_DETAILS and a field-force claim
        // with EXPENSE_CLAIM_APPROVE; either way the whole claim travels under EXPENSE_CLAIM_KEY.
        assertEquals("EXPENSE_CLAIM_DETAILS", details.getStringExtra("TYPE"));
        assertEquals(Long.valueOf(1), ((ExpenseClaimDTO) details.getSerializableExtra("EXPENSE_CLAIM_KEY")).getId());
        mine.findViewById(R.id.fab_add).performClick();
        assertEquals(ExpenseClaimMultipleAddActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        ExpenseClaimListActivity others = openList(R.id.btn_field_force_expense_claim);
        List<String> theirs = Screens.rows(others, R.id.list_view);
        assertEquals(3, theirs.size());
        assertTrue(String.join(",", theirs).contains("Sabbir Hossain") && String.join(",", theirs).contains("Tania Akter"));
        assertEquals(View.GONE, others.findViewById(R.id.fab_add).getVisibility());
        // The lower-case query "tania" matches Tania Akter, leaving one row, claim 5.
        Screens.search(others, "tania");
        assertEquals(1, ((ListView) others.findViewById(R.id.list_view)).getAdapter().getCount());
        Screens.tapRow(others, R.id.list_view, 0);
        Intent approve = shadowOf(others).getNextStartedActivity();
        assertEquals("EXPENSE_CLAIM_APPROVE", approve.getStringExtra("TYPE"));
        assertEquals(Long.valueOf(5), ((ExpenseClaimDTO) approve.getSerializableExtra("EXPENSE_CLAIM_KEY")).getId());
    }

    @Test
    public void pendingClaimsFilterAndBulkApproveTheCheckedOnes() {
        Intent intent = Screens.openFromDashboard("Pending Expense Claims");
        ExpenseClaimMonthlyActivity monthly = Screens.start(ExpenseClaimMonthlyActivity.class, intent);
        // The pending list starts with three pending team claims, shows the member name column and
        // hides the multiple-add button.
        await(() -> monthlyRows(monthly).size() == 3);
        assertEquals(List.of("PENDING Transport 80.00", "PENDING Food 240.00", "PENDING Food 60.00"), monthlyRows(monthly));
        assertEquals(View.VISIBLE, monthly.findViewById(R.id.tv_name).getVisibility());
        assertEquals(View.GONE, monthly.findViewById(R.id.btn_multiple_add).getVisibility());

        // the first two rows (claims 4 and 5 of the user's team) are checked and approved
        LinearLayout rows = monthly.findViewById(R.id.ll_expense_claim_data);
        // Rows 0 and 1 are claims 4 and 5, and row 2, claim 6, is left unchecked.
        tapAsUser(rows.getChildAt(0).findViewById(R.id.cb_item));
        tapAsUser(rows.getChildAt(1).findViewById(R.id.cb_item));
        monthly.findViewById(R.id.btn_approve).performClick();
        // Approved claims drop out of the pending list, so one row remains, and claim 6 stays
        // pending.
        await(() -> monthlyRows(monthly).size() == 1);
        assertEquals("APPROVED", stateOf(4));
        assertEquals("APPROVED", stateOf(5));
        assertEquals("PENDING", stateOf(6));

        // the filter screen returns all states: the approved claims come back
        monthly.onOptionsItemSelected(Screens.optionsMenu(monthly).findItem(1));
        Intent toFilter = shadowOf(monthly).getNextStartedActivityForResult().intent;
        ExpenseClaimMonthlyFilterActivity filter = Screens.start(ExpenseClaimMonthlyFilterActivity.class, toFilter);
        Spinner status = filter.findViewById(R.id.spinner_approve_status);
        // The spinner opens at position 1, the current pending filter; position 0 makes apply send
        // ALL as FILTER_APPROVE_STATUS.
        assertEquals(1, status.getSelectedItemPosition());
        status.setSelection(0);
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        assertEquals("ALL", shadowOf(filter).getResultIntent().getStringExtra("FILTER_APPROVE_STATUS"));
        // The filter's own result code and intent are passed through, so the monthly screen gets
        // exactly what the filter set.
        shadowOf(monthly).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // With ALL, the three claims return and the first row is now an approved one.
        await(() -> monthlyRows(monthly).size() == 3 && monthlyRows(monthly).get(0).startsWith("APPROVED"));

        // a row opens the claim's details
        rows.getChildAt(2).performClick();
        // Clicking the row itself, not its checkbox, opens details; after the reload the third row
        // carries claim 6.
        Intent details = shadowOf(monthly).getNextStartedActivity();
        assertEquals(Long.valueOf(6), ((ExpenseClaimDTO) details.getSerializableExtra("EXPENSE_CLAIM_KEY")).getId());
    }

    /** A bulk action that succeeded lets its claims go: the next one sends only the claims checked since. */
    @Test
    public void aSecondBulkActionSendsOnlyTheNewlyCheckedClaim() {
        Intent intent = Screens.openFromDashboard("Pending Expense Claims");
        ExpenseClaimMonthlyActivity monthly = Screens.start(ExpenseClaimMonthlyActivity.class, intent);
        await(() -> monthlyRows(monthly).size() == 3);
        LinearLayout rows = monthly.findViewById(R.id.ll_expense_claim_data);
        // The first action approves claim 4, which leaves two rows, so the second tap on row 0
        // checks claim 5; had claim 4 stayed checked, the reject would also send it and stateOf(4)
        // would read REJECTED.
        tapAsUser(rows.getChildAt(0).findViewById(R.id.cb_item));
        monthly.findViewById(R.id.btn_approve).performClick();
        await(() -> monthlyRows(monthly).size() == 2);
        assertEquals("APPROVED", stateOf(4));

        tapAsUser(rows.getChildAt(0).findViewById(R.id.cb_item));
        monthly.findViewById(R.id.btn_reject).performClick();
        await(() -> monthlyRows(monthly).size() == 1);
        assertEquals("REJECTED", stateOf(5));
        assertEquals("APPROVED", stateOf(4));
    }

    @Test
    public void aFieldForceMembersClaimsFromTheirCardAllRejected() {
        // The member card for "sabbir" leads to a monthly list holding that member's one pending
        // Transport claim of 80.00.
        FieldForceDetailsActivity card = Screens.memberCard("sabbir");
        card.findViewById(R.id.btn_expense_claims).performClick();
        ExpenseClaimMonthlyActivity monthly = Screens.start(ExpenseClaimMonthlyActivity.class, shadowOf(card).getNextStartedActivity());
        await(() -> monthlyRows(monthly).size() == 1);
        assertEquals(List.of("PENDING Transport 80.00"), monthlyRows(monthly));
        assertEquals(View.VISIBLE, monthly.findViewById(R.id.btn_reject).getVisibility());
        // nothing checked: no request is sent
        monthly.findViewById(R.id.btn_reject).performClick();
        // Checked without waiting, because the refusal with nothing checked happens before any
        // request.
        assertTrue(server.getRequestLog().stream().noneMatch(r -> r.endsWith("expense-claim/bulk-approval")));
        // cb_all checks every row; after the rejection the row stays and shows REJECTED, whereas
        // on the pending list decided rows disappear.
        tapAsUser(monthly.findViewById(R.id.cb_all));
        monthly.findViewById(R.id.btn_reject).performClick();
        await(() -> monthlyRows(monthly).size() == 1 && monthlyRows(monthly).get(0).startsWith("REJECTED"));
        assertEquals("REJECTED", stateOf(4));
    }

    private String stateOf(long id) {
        JsonObject c = claim(id);
        // approved is a nullable boolean: JSON null means undecided, true approved and false
        // rejected.
        return c.get("approved").isJsonNull() ? "PENDING" : c.get("approved").getAsBoolean() ? "APPROVED" : "REJECTED";
    }

    @Test
    public void myMonthlyClaimsStartSeveralAddsSubmittedTogether() throws Exception {
        Intent intent = Screens.openFromDashboard("Monthly Expense Claims");
        ExpenseClaimMonthlyActivity monthly = Screens.start(ExpenseClaimMonthlyActivity.class, intent);
        // The user's own monthly list shows two claims and hides approve.
        await(() -> monthlyRows(monthly).size() == 2);
        assertEquals(View.GONE, monthly.findViewById(R.id.btn_approve).getVisibility());
        monthly.findViewById(R.id.btn_multiple_add).performClick();
        ExpenseClaimMultipleAddActivity several = Screens.start(ExpenseClaimMultipleAddActivity.class, shadowOf(monthly).getNextStartedActivity());

        // submitting nothing is refused
        several.findViewById(R.id.btn_submit).performClick();
        // An empty batch is refused with a toast before any request.
        assertEquals("Add at least one expense claim", ShadowToast.getTextOfLatestToast());

        // The first claim picks a market through the picker and the second does not; the total 90
        // + 150.5 = 240.5 is shown without a trailing zero.
        addClaim(several, "Transport", "Market visit", "90", true);
        addClaim(several, "Food", "Distributor meeting", "150.5", false);
        assertEquals("240.5", text(several, R.id.tv_total));
        // The date icon is hidden on this screen, and the test later expects the claim to carry
        // today's date.
        assertEquals(View.GONE, several.findViewById(R.id.iv_date).getVisibility());
        // The count before submitting lets the new claims be found by index: before and before +
        // 1, in the order they were added.
        int before = server.store.list("expenseClaims").size();
        several.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("Expense claim submitted"));
        List<JsonObject> all = server.store.list("expenseClaims");
        assertEquals(before + 2, all.size());
        // formatApiDate gives today in the stored date format, so expenseDate must equal it
        // exactly.
        String today = DateUtils.formatApiDate(Calendar.getInstance());
        JsonObject first = all.get(before);
        assertEquals(today, first.get("expenseDate").getAsString());
        assertEquals(90.0, first.getAsJsonArray("detailList").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        // Only the first claim has a market; its billing organization, selection 1 on the form, is
        // stored as id 1.
        assertEquals("Dhaka South Area", first.getAsJsonObject("market").get("marketName").getAsString());
        assertEquals(1L, first.getAsJsonObject("billingOrg").get("id").getAsLong());
        assertEquals(150.5, all.get(before + 1).getAsJsonArray("detailList").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
    }

    /** Taps add, fills the form the multiple add screen opens (with a market from the picker when asked) and hands the claim back. */
    private void addClaim(ExpenseClaimMultipleAddActivity several, String type, String purpose, String amount, boolean market) {
        // Each add is a round trip: the add form is started for a result, filled in and finished,
        // and its result is handed back to the multiple-add screen with the same request intent.
        several.findViewById(R.id.fab_add).performClick();
        Intent toAdd = shadowOf(several).getNextStartedActivityForResult().intent;
        ExpenseClaimAddActivity add = Screens.start(ExpenseClaimAddActivity.class, toAdd);
        Spinner types = add.findViewById(R.id.spinner_type);
        Spinner purposes = add.findViewById(R.id.spinner_purpose);
        Spinner orgs = add.findViewById(R.id.spinner_billing_organization);
        // The spinners fill asynchronously, so all three must hold their full lists before any
        // selection, or indexOf would fail.
        await(() -> types.getCount() == 4 && purposes.getCount() == 3 && orgs.getCount() == 3);
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_date).getVisibility());
        assertEquals("Done", text(add, R.id.btn_submit));
        purposes.setSelection(indexOf(purposes, purpose));
        types.setSelection(indexOf(types, type));
        orgs.setSelection(1);
        // An always-true await after the selections lets work queued by them run before the amount
        // is typed.
        await(() -> true);
        ((EditText) add.findViewById(R.id.et_amount)).setText(amount);
        if (market) {
            add.findViewById(R.id.iv_market_add).performClick();
            Intent toPicker = shadowOf(add).getNextStartedActivityForResult().intent;
            MarketActivity picker = Screens.start(MarketActivity.class, toPicker);
            ListView list = picker.findViewById(R.id.list_view);
            // Waits until the picker's adapter holds Dhaka South Area, then clicks that row
            // through the shadow, which fires the list's item listener.
            await(() -> list.getAdapter() != null && marketIndex(list, "Dhaka South Area") >= 0);
            shadowOf(list).performItemClick(marketIndex(list, "Dhaka South Area"));
            // The picker's result goes to the add form, whose tv_market must then show the chosen
            // name.
            shadowOf(add).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            assertEquals("Dhaka South Area", text(add, R.id.tv_market));
        }
        add.findViewById(R.id.btn_submit).performClick();
        // Done closes the form at once; the claims reach the server only on the multiple-add
        // screen's submit, as the store count in the submit test shows.
        assertTrue(add.isFinishing());
        shadowOf(several).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private static int marketIndex(ListView list, String name) {
        // Returns the adapter position whose MarketDTO name equals name, or -1 when absent, which
        // keeps the picker wait polling.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((MarketDTO) list.getAdapter().getItem(i)).getMarketName())) return i;
        }
        return -1;
    }

    private static int indexOf(Spinner spinner, String name) {
        // Unlike marketIndex, a missing item fails the test at once with an AssertionError naming
        // the value.
        for (int i = 0; i < spinner.getCount(); i++) if (name.equals(spinner.getItemAtPosition(i))) return i;
        throw new AssertionError(name + " is not offered");
    }

    @Test
    public void editMyClaimWithSubTypeAndPhotoAfterAnEmptyAmountIsRefused() throws Exception {
        Screens.installCamera(context);
        ExpenseClaimListActivity mine = openList(R.id.btn_my_expense_claim);
        Screens.tapRow(mine, R.id.list_view, 0);
        ExpenseClaimDetailsActivity details = Screens.start(ExpenseClaimDetailsActivity.class, shadowOf(mine).getNextStartedActivity());
        // The details screen has loaded once its container holds one row; for one's own claim,
        // edit is enabled and approve disabled.
        await(() -> ((LinearLayout) details.findViewById(R.id.ll_expense_claim_details)).getChildCount() == 1);
        assertTrue(details.findViewById(R.id.btn_edit).isEnabled());
        assertFalse(details.findViewById(R.id.btn_approve).isEnabled());
        details.findViewById(R.id.btn_edit).performClick();
        ExpenseClaimAddActivity edit = Screens.start(ExpenseClaimAddActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        Spinner types = edit.findViewById(R.id.spinner_type);
        Spinner subTypes = edit.findViewById(R.id.spinner_sub_type);
        Spinner purposes = edit.findViewById(R.id.spinner_purpose);
        // The form is ready once both type spinners are filled and a purpose is selected, meaning
        // the saved claim has been applied: Transport, Rickshaw, amount 120.
        await(() -> types.getCount() == 4 && subTypes.getCount() == 4 && purposes.getSelectedItemPosition() > 0);
        assertEquals("Transport", types.getSelectedItem());
        assertEquals("Rickshaw", subTypes.getSelectedItem());
        assertEquals("Vehicle", text(edit, R.id.tv_sub_type));
        assertEquals("Edit Expense Claim", edit.getTitle().toString());
        EditText amount = edit.findViewById(R.id.et_amount);
        assertEquals("120", amount.getText().toString());

        // An empty amount is refused on the device with a toast, and the stored amount stays 120,
        // so nothing was sent.
        amount.setText("");
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter the amount", ShadowToast.getTextOfLatestToast());
        assertEquals(120.0, detail(1).get("amount").getAsDouble(), 0.001);

        // Train is chosen, which the server stores as sub-type id 3, and the amount becomes 135.
        subTypes.setSelection(indexOf(subTypes, "Train"));
        amount.setText("135");
        edit.findViewById(R.id.iv_capture).performClick();
        // the file provider's "root" path: the uri's path is the file's, under /root
        String photo = ((Uri) shadowOf(edit).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().substring("/root".length());
        Screens.takePhoto(edit, photo);
        edit.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("Expense claim submitted"));
        JsonObject line = detail(1);
        assertEquals(135.0, line.get("amount").getAsDouble(), 0.001);
        assertEquals(3L, line.getAsJsonObject("expenseSubType").get("id").getAsLong());
        // The stored image field equals the photo's local file path.
        assertEquals(photo, line.get("image").getAsString());
    }

    @Test
    public void anAmountThatIsNoNumberIsRefusedNotSentAsZero() {
        ExpenseClaimListActivity mine = openList(R.id.btn_my_expense_claim);
        Screens.tapRow(mine, R.id.list_view, 0);
        ExpenseClaimDetailsActivity details = Screens.start(ExpenseClaimDetailsActivity.class, shadowOf(mine).getNextStartedActivity());
        await(() -> ((LinearLayout) details.findViewById(R.id.ll_expense_claim_details)).getChildCount() == 1);
        details.findViewById(R.id.btn_edit).performClick();
        ExpenseClaimAddActivity edit = Screens.start(ExpenseClaimAddActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        Spinner purposes = edit.findViewById(R.id.spinner_purpose);
        await(() -> ((Spinner) edit.findViewById(R.id.spinner_sub_type)).getCount() == 4 && purposes.getSelectedItemPosition() > 0);
        // a lone decimal point, which the number keyboard lets through
        ((EditText) edit.findViewById(R.id.et_amount)).setText(".");
        // A lone "." is not a number, so it gets the same toast as an empty amount, and detail 1
        // keeps 120.0.
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter the amount", ShadowToast.getTextOfLatestToast());
        assertEquals(120.0, detail(1).get("amount").getAsDouble(), 0.001);
    }

    private JsonObject detail(long id) {
        // The first detail line of a claim as stored; the tests read it for claim 1, which has a
        // single line.
        return claim(id).getAsJsonArray("detailList").get(0).getAsJsonObject();
    }

    @Test
    public void viewATeamClaimAndApproveItRejectAnother() {
        Intent intent = Screens.openFromDashboard("Pending Expense Claims");
        ExpenseClaimMonthlyActivity monthly = Screens.start(ExpenseClaimMonthlyActivity.class, intent);
        await(() -> monthlyRows(monthly).size() == 3);
        LinearLayout rows = monthly.findViewById(R.id.ll_expense_claim_data);
        // Row 0 of the pending list is claim 4, Sabbir Hossain's 80.00 Bus claim; edit is disabled
        // because the claim is someone else's.
        rows.getChildAt(0).performClick();
        ExpenseClaimDetailsActivity details = Screens.start(ExpenseClaimDetailsActivity.class, shadowOf(monthly).getNextStartedActivity());
        await(() -> ((LinearLayout) details.findViewById(R.id.ll_expense_claim_details)).getChildCount() == 1);
        assertEquals("Sabbir Hossain", text(details, R.id.tv_user));
        assertEquals("Bus", text(details, R.id.tv_sub_type));
        assertEquals("Vehicle", text(details, R.id.tv_sub_type_title));
        assertEquals("Dalveno Foods Ltd", text(details, R.id.tv_billing_organization));
        assertEquals("Synced: EC-0004", text(details, R.id.tv_sync_status));
        View row = ((LinearLayout) details.findViewById(R.id.ll_expense_claim_details)).getChildAt(0);
        assertEquals("Amount: 80.00", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
        assertFalse(details.findViewById(R.id.btn_edit).isEnabled());
        // Approving from details shows a confirmation dialog and sets approved to true on claim 4.
        details.findViewById(R.id.btn_approve).performClick();
        await(() -> Screens.dialogShown("Expense claim Approved"));
        assertEquals("APPROVED", stateOf(4));

        // Rubel Mia's claim is another manager's: the server refuses the decision
        rows.getChildAt(2).performClick();
        ExpenseClaimDetailsActivity other = Screens.start(ExpenseClaimDetailsActivity.class, shadowOf(monthly).getNextStartedActivity());
        await(() -> ((LinearLayout) other.findViewById(R.id.ll_expense_claim_details)).getChildCount() == 1);
        assertFalse(other.findViewById(R.id.btn_reject).isEnabled());
        // The button is disabled, but performClick still calls its listener, so the request
        // reaches the server, whose refusal leaves claim 6 pending.
        other.findViewById(R.id.btn_reject).performClick();
        await(() -> Screens.dialogShown("Not your team's claim"));
        assertEquals("PENDING", stateOf(6));

        // the user's own claim shows its receipt image
        ExpenseClaimListActivity mine = openList(R.id.btn_my_expense_claim);
        Screens.tapRow(mine, R.id.list_view, 0);
        ExpenseClaimDetailsActivity own = Screens.start(ExpenseClaimDetailsActivity.class, shadowOf(mine).getNextStartedActivity());
        await(() -> ((LinearLayout) own.findViewById(R.id.ll_expense_claim_details)).getChildCount() == 1);
        // The first detail row of the user's own claim 1 shows its receipt image view.
        View image = ((LinearLayout) own.findViewById(R.id.ll_expense_claim_details)).getChildAt(0).findViewById(R.id.iv_expense_claim);
        assertEquals(View.VISIBLE, image.getVisibility());
    }
}
