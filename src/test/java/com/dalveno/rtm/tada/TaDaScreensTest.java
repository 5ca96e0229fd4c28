/*
 * Exercises the daily TA/DA claim activities and the claim form fragment against the stub server.
 * It reads list rows straight from the list's linear layout and follows started intents by hand
 * through Robolectric's shadows. Each flow starts from a dashboard entry, a member's card or the
 * list's add action. Every activity a tap starts is taken from the starter's shadow and built
 * through Screens.start. Results are checked on screen and in the server's store, where seeded
 * claims are looked up by id. The rows, rowOf and openRow helpers all use the position of a child
 * of the list's data layout as the row index.
 */
package com.dalveno.rtm.tada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalveno.generic.dto.DailyTaDaClaimDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.fieldForce.FieldForceDetailsActivity;
import com.dalveno.generic.ui.taDa.TaDaClaimFragment;
import com.dalveno.generic.ui.taDa.TaDaDetailsActivity;
import com.dalveno.generic.ui.taDa.TaDaListActivity;
import com.dalveno.generic.ui.taDa.TaDaListFilterActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The daily TA/DA claim screens, from the dashboard's TA/DA Claims and Pending TA/DA Claims entries and a member's card, against the stand-in server. */
public class TaDaScreensTest extends SignedInTestBase {

    /** Each row of the list: day, status, TA and DA. */
    private static List<String> rows(Activity list) {
        // Each direct child of this layout is one claim row, in the order the screen added them.
        LinearLayout data = list.findViewById(R.id.ll_ta_da_data);
        List<String> found = new ArrayList<>();
        // A hidden data layout counts as no rows, so a wait on the row count keeps looping until
        // data is shown.
        if (data.getVisibility() != View.VISIBLE) return found;
        for (int i = 0; i < data.getChildCount(); i++) {
            View row = data.getChildAt(i);
            // The fields are joined by single spaces; for example, a pending claim on the 5th with
            // TA 250 and DA 150 reads "5 PENDING 250.00 150.00".
            found.add(text(row, R.id.tv_date) + " " + text(row, R.id.tv_status) + " " + text(row, R.id.tv_ta) + " " + text(row, R.id.tv_da));
        }
        return found;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String day(long claimId) {
        // Gives the day of the month without padding, matching the date column; a claim stored on
        // the 7th gives "7".
        return String.valueOf(LocalDate.parse(server.store.find("dailyTaDaClaims", claimId).get("claimDate").getAsString()).getDayOfMonth());
    }

    /**
     * Clicks the row, then builds the activity whose intent the click recorded on the list's
     * shadow, since the click alone only records the intent here.
     */
    private TaDaDetailsActivity openRow(TaDaListActivity list, int row) {
        ((LinearLayout) list.findViewById(R.id.ll_ta_da_data)).getChildAt(row).performClick();
        return Screens.start(TaDaDetailsActivity.class, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void myClaimsOfThisMonthThenLastMonthFromTheFilter() {
        TaDaListActivity list = Screens.start(TaDaListActivity.class, Screens.openFromDashboard("TA/DA Claims"));
        await(() -> rows(list).size() == 2);
        List<String> shown = rows(list);
        assertTrue(shown.contains(day(1) + " PENDING 250.00 150.00"));
        assertTrue(shown.contains(day(2) + " APPROVED 300.00 150.00"));
        // The list of one's own claims hides the name column, while the team's pending list shows
        // it.
        assertEquals(View.GONE, list.findViewById(R.id.tv_name).getVisibility());

        // last month, picked in the filter screen: the one claim of that month
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // The filter screen is started for a result, so its intent is read with
        // getNextStartedActivityForResult.
        list.onOptionsItemSelected(Screens.optionsMenu(list).findItem(R.id.action_filter));
        Intent toFilter = shadowOf(list).getNextStartedActivityForResult().intent;
        TaDaListFilterActivity filter = Screens.start(TaDaListFilterActivity.class, toFilter);
        Spinner months = filter.findViewById(R.id.spinner_month);
        // The month spinner offers all twelve months.
        assertEquals(12, months.getAdapter().getCount());
        // Month positions follow Calendar.MONTH, which counts from 0 for January. The year
        // spinner's position is the year difference plus one, so the current year is position 1;
        // in January, last month is December of the year before, which is position 0.
        months.setSelection(last.get(Calendar.MONTH));
        ((Spinner) filter.findViewById(R.id.spinner_year)).setSelection(last.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR) + 1);
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        // Hands the filter's result code and intent back to the list, which then reloads the
        // chosen month.
        shadowOf(list).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        await(() -> rows(list).size() == 1);
        // The one claim of last month in the seeds is on the 10th, with no DA.
        assertEquals("10 PENDING 200.00 0.00", rows(list).get(0));
        assertEquals(utils.DateUtils.formatMonthYear(last), text(list.getWindow().getDecorView(), R.id.tv_month_year));

        // a row opens its claim
        TaDaDetailsActivity details = openRow(list, 0);
        assertEquals("TA: 200.00", text(details.getWindow().getDecorView(), R.id.tv_ta));
        // A claim opened from one's own list cannot be forwarded.
        assertFalse(details.findViewById(R.id.btn_forward).isEnabled());
    }

    @Test
    public void pendingClaimsOfTheTeamApprovedAndRejected() {
        TaDaListActivity list = Screens.start(TaDaListActivity.class, Screens.openFromDashboard("Pending TA/DA Claims"));
        await(() -> rows(list).size() == 2);
        // sortedByClaim puts claim 4's row before claim 5's, so this comparison does not depend on
        // the order in which the server returns them.
        assertEquals(List.of(day(4) + " PENDING 180.00 120.00", day(5) + " FORWARDED 220.00 120.00"), sortedByClaim(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_name).getVisibility());

        // the forwarded claim of Tania is approved
        TaDaDetailsActivity forwarded = openRow(list, rowOf(list, 5));
        assertEquals("Tania Akter", text(forwarded.getWindow().getDecorView(), R.id.tv_user_name));
        // A claim that is already forwarded offers approval but not another forward.
        assertFalse(forwarded.findViewById(R.id.btn_forward).isEnabled());
        assertTrue(forwarded.findViewById(R.id.btn_approve).isEnabled());
        forwarded.findViewById(R.id.btn_approve).performClick();
        await(() -> Screens.dialogShown(forwarded.getString(R.string.ta_da_status_updated)));
        // The approval is read back from the server's store, not only from the dialog.
        assertTrue(server.store.find("dailyTaDaClaims", 5).get("isApproved").getAsBoolean());

        // Sabbir's claim, not forwarded yet, is rejected at the forward step
        TaDaDetailsActivity pending = openRow(list, rowOf(list, 4));
        // Claim 4 is still pending, so the forward step is open.
        assertTrue(pending.findViewById(R.id.btn_forward).isEnabled());
        pending.findViewById(R.id.btn_reject).performClick();
        // Rejecting at the forward step sets forwarded to false instead of leaving it JSON null,
        // so the wait ends when the field stops being null.
        await(() -> !server.store.find("dailyTaDaClaims", 4).get("forwarded").isJsonNull());
        assertFalse(server.store.find("dailyTaDaClaims", 4).get("forwarded").getAsBoolean());
        // The store records user 1 as the one who made the forward decision.
        assertEquals(1, server.store.find("dailyTaDaClaims", 4).get("forwardedBy").getAsLong());
    }

    private List<String> sortedByClaim(TaDaListActivity list) {
        List<String> shown = rows(list);
        // Fails if rowOf returns -1 for either claim.
        return List.of(shown.get(rowOf(list, 4)), shown.get(rowOf(list, 5)));
    }

    /** The row of the claim with that id. */
    private int rowOf(TaDaListActivity list, long claimId) {
        // Finds the row by clicking each one and reading the claim from the TA_DA_DETAILS extra of
        // the intent that the click started. getNextStartedActivity takes each intent as it is
        // read, so no probe intent is left for a later openRow. It returns -1 when no row matches.
        LinearLayout data = list.findViewById(R.id.ll_ta_da_data);
        for (int i = 0; i < data.getChildCount(); i++) {
            data.getChildAt(i).performClick();
            DailyTaDaClaimDTO claim = (DailyTaDaClaimDTO) shadowOf(list).getNextStartedActivity().getSerializableExtra("TA_DA_DETAILS");
            if (claim.getId() == claimId) return i;
        }
        return -1;
    }

    @Test
    public void aMembersClaimFromTheirCardIsForwarded() {
        FieldForceDetailsActivity card = Screens.memberCard("sabbir");
        card.findViewById(R.id.btn_ta_da_claims).performClick();
        TaDaListActivity list = Screens.start(TaDaListActivity.class, shadowOf(card).getNextStartedActivity());
        // The list opened from a member's card holds only that member's pending claim.
        await(() -> rows(list).size() == 1);
        TaDaDetailsActivity details = openRow(list, 0);
        details.findViewById(R.id.btn_forward).performClick();
        await(() -> Screens.dialogShown(details.getString(R.string.ta_da_status_updated)));
        JsonObject claim = server.store.find("dailyTaDaClaims", 4);
        assertTrue(claim.get("forwarded").getAsBoolean());
        // Forwarding alone leaves the approval unset, so isApproved stays JSON null.
        assertTrue(claim.get("isApproved").isJsonNull());
    }

    @Test
    public void taClaimedForYesterdayWithItsVisitsAndMileageAfterADayAlreadyClaimed() {
        HomeActivity home = openClaimForm();
        View form = Screens.current(home).requireView();
        // today: no visits yet, against targets of one each
        await(() -> text(form, R.id.tv_distributor_visits).equals("Distributor visits: 0 of 1"));
        assertEquals("Visit targets not met", text(form, R.id.tv_visit_requirement));
        assertEquals("Mileage: 250.0", text(form, R.id.tv_mileage));

        // no amount typed: refused on the form
        form.findViewById(R.id.btn_submit).performClick();
        // The toast is read without waiting, so an empty amount is refused on the form before any
        // request.
        assertEquals(home.getString(R.string.ta_da_validation_transport_expenses), ShadowToast.getTextOfLatestToast());

        // a day already claimed (claim 1): refused as the code says
        LocalDate claimed = LocalDate.parse(server.store.find("dailyTaDaClaims", 1).get("claimDate").getAsString());
        // Picks claim 1's date, and the form then loads that day's already claimed TA.
        pick(form, claimed);
        await(() -> text(form, R.id.tv_claimed_ta).equals("TA claimed this day: 250.00"));
        ((EditText) form.findViewById(R.id.et_ta_amount)).setText("500");
        form.findViewById(R.id.btn_submit).performClick();
        // This refusal is also a toast checked at once, so the form rejects the day from the total
        // it has loaded.
        assertEquals(home.getString(R.string.ta_da_already_claimed), ShadowToast.getTextOfLatestToast());

        // yesterday: one distributor and one retailer visit, so the targets are met and DA is granted
        LocalDate yesterday = LocalDate.now().minusDays(1);
        pick(form, yesterday);
        // A claimed total of 0.00 shows that yesterday's data has loaded before the visit lines
        // are read.
        await(() -> text(form, R.id.tv_claimed_ta).equals("TA claimed this day: 0.00"));
        assertEquals("Distributor visits: 1 of 1", text(form, R.id.tv_distributor_visits));
        assertEquals("Retailer visits: 1 of 1", text(form, R.id.tv_retailer_visits));
        assertEquals("Visit targets met", text(form, R.id.tv_visit_requirement));
        ((EditText) form.findViewById(R.id.et_ta_amount)).setText("");
        ((EditText) form.findViewById(R.id.et_ta_amount)).setText("500");
        // The allowance text is read after the amount is typed again for the new day.
        assertEquals("Allowance: 2,000.00", text(form, R.id.tv_allowance));
        form.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown(home.getString(R.string.ta_da_claimed_successfully)));
        // The server appends new claims to the store, so the last entry is the one just submitted.
        JsonObject added = server.store.list("dailyTaDaClaims").get(server.store.list("dailyTaDaClaims").size() - 1);
        assertEquals(yesterday.toString(), added.get("claimDate").getAsString());
        assertEquals(500.0, added.get("ta").getAsDouble(), 0.001);
        // DA is stored as 150 even though only TA was typed.
        assertEquals(150.0, added.get("da").getAsDouble(), 0.001);
    }

    @Test
    public void aDayClaimedMeanwhileIsRefusedByTheServer() {
        HomeActivity home = openClaimForm();
        View form = Screens.current(home).requireView();
        // Waits until the form has loaded today's claimed TA, so the claim added below comes after
        // that load.
        await(() -> text(form, R.id.tv_claimed_ta).equals("TA claimed this day: 0.00"));
        // today's TA is claimed elsewhere after the form loaded the day
        JsonObject elsewhere = new JsonObject();
        elsewhere.addProperty("userId", 1);
        elsewhere.addProperty("claimDate", LocalDate.now().toString());
        elsewhere.addProperty("ta", 90.0);
        // The claim goes straight into the store after the form has loaded the day, so only the
        // server can catch the duplicate date.
        server.store.add("dailyTaDaClaims", elsewhere);
        int claims = server.store.list("dailyTaDaClaims").size();
        ((EditText) form.findViewById(R.id.et_ta_amount)).setText("120");
        form.findViewById(R.id.btn_submit).performClick();
        // The server's refusal is shown in a dialog whose text holds today's date in ISO form.
        await(() -> Screens.dialogShown("TA is already claimed for " + LocalDate.now()));
        // An unchanged count shows the refused claim was not stored.
        assertEquals(claims, server.store.list("dailyTaDaClaims").size());
    }

    @Test
    public void aLoneDecimalPointIsRefusedAsAnAmount() {
        HomeActivity home = openClaimForm();
        View form = Screens.current(home).requireView();
        await(() -> text(form, R.id.tv_claimed_ta).equals("TA claimed this day: 0.00"));
        int claims = server.store.list("dailyTaDaClaims").size();
        ((EditText) form.findViewById(R.id.et_ta_amount)).setText(".");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(home.getString(R.string.ta_da_validation_transport_expenses), ShadowToast.getTextOfLatestToast());
        // A lone "." is refused like an empty amount, and the unchanged store count shows no claim
        // was stored.
        assertEquals(claims, server.store.list("dailyTaDaClaims").size());
    }

    /** Taps the date button and sets the day in the date picker. */
    private static void pick(View form, LocalDate day) {
        form.findViewById(R.id.btn_date).performClick();
        // The date button opens a platform DatePickerDialog, which is the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, hence the minus
        // one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition holds at once, so this only idles the main looper once, which runs the
        // form's work after the date change.
        await(() -> true);
    }

    /** The TA claim form, opened by the list's add action as the app opens it. */
    private HomeActivity openClaimForm() {
        TaDaListActivity list = Screens.start(TaDaListActivity.class, Screens.openFromDashboard("TA/DA Claims"));
        // The add action starts HomeActivity for a result, and that activity hosts the claim form.
        list.onOptionsItemSelected(Screens.optionsMenu(list).findItem(R.id.action_add));
        HomeActivity home = Screens.start(HomeActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        // The form is a fragment inside HomeActivity, so this waits until it is the current
        // screen.
        await(() -> Screens.current(home) instanceof TaDaClaimFragment);
        return home;
    }
}
