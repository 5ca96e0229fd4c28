/*
 * Drives the payment screens end to end under Robolectric. Each test opens a list through the
 * dashboard and the option screen, then moves forward by starting the next activity from the
 * intent the previous screen launched, and returns results with receiveResult as the system would.
 * Assertions read both the shown views and the server's store, so an edit is checked where it is
 * saved as well as where it is displayed. The gallery picker is played by a content provider
 * registered under a fixed authority, whose static path must be set before the picked Uri is
 * delivered.
 */
package com.dalveno.rtm.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;

import com.dalveno.generic.ui.bankAccount.BankAccountListActivity;
import com.dalveno.generic.ui.payment.PaymentDetailsActivity;
import com.dalveno.generic.ui.payment.PaymentEditActivity;
import com.dalveno.generic.ui.payment.PaymentListActivity;
import com.dalveno.generic.ui.payment.PaymentListFilterActivity;
import com.dalveno.generic.ui.payment.PaymentOptionActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

/** The payment lists, filter, details and edit screens, from the dashboard's Payments entry, against the stand-in server. */
public class PaymentScreensTest extends ServerTestBase {

    /** Dashboard entry → option screen → the list of the tapped kind, once its first answer shows. */
    private static PaymentListActivity openList(int kindButton) {
        // The dashboard only yields an intent, so its target class is asserted before starting it;
        // a wrong entry fails here rather than as a confusing cast or missing view later.
        Intent toOption = Screens.openFromDashboard("Payments");
        assertEquals(PaymentOptionActivity.class.getName(), toOption.getComponent().getClassName());
        PaymentOptionActivity option = Screens.start(PaymentOptionActivity.class, toOption);
        option.findViewById(kindButton).performClick();
        PaymentListActivity list = Screens.start(PaymentListActivity.class, shadowOf(option).getNextStartedActivity());
        // The list fills only once its answer arrives, so this waits for a non-empty adapter;
        // callers read rows straight after, and returning earlier would show them an empty list.
        await(() -> ((ListView) list.findViewById(R.id.list)).getAdapter() != null && ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Every list in these tests lives in R.id.list, so the id is fixed here.
     */
    private static List<String> rows(Activity list) {
        return Screens.rows(list, R.id.list);
    }

    /**
     * The view must be a TextView; any other view type fails the cast.
     */
    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachKindOfPaymentWithItsFiguresAndSearchesIt() {
        // Figures traced: 12,000.00 + 8,500.00 = 20,500.00 over a count of 2, split as 1 synced
        // and 1 not synced.
        PaymentListActivity distributors = openList(R.id.btn_distributor_payment);
        // the last two weeks, newest first: the payment of a month ago is left out
        assertEquals(List.of("Rahman Distribution · 12,000.00", "Chowdhury Enterprise · 8,500.00"), rows(distributors));
        assertEquals("2", text(distributors, R.id.tv_count));
        assertEquals("20,500.00", text(distributors, R.id.tv_total_amount));
        assertEquals("1", text(distributors, R.id.tv_sync_count));
        assertEquals("1", text(distributors, R.id.tv_not_sync_count));
        ((SearchView) Screens.optionsMenu(distributors).findItem(R.id.action_search).getActionView()).setQuery("chowdhury", true);
        // The query is submitted with true, and the list filters afterwards, so the test waits
        // until only one row is left.
        await(() -> rows(distributors).size() == 1);
        assertEquals("Chowdhury Enterprise · 8,500.00", rows(distributors).get(0));

        // Each call goes back through the dashboard, so every kind gets a fresh list; 4,000.00 +
        // 6,500.00 gives the 10,500.00 total.
        PaymentListActivity dealers = openList(R.id.btn_dealer_payment);
        assertEquals(List.of("Karim Traders · 4,000.00", "Nadia Store · 6,500.00"), rows(dealers));
        assertEquals("10,500.00", text(dealers, R.id.tv_total_amount));
        PaymentListActivity customers = openList(R.id.btn_customer_payment);
        assertEquals(List.of("Karim Store · 1,500.00", "Nobin Stores · 2,200.00"), rows(customers));
        // The request log confirms that the customer list was fetched with a POST to its own path.
        assertTrue(server.getRequestLog().contains("POST customer-payment/list"));
    }

    @Test
    public void theFilterNarrowsTheListByApprovalStateAndDates() {
        PaymentListActivity list = openList(R.id.btn_distributor_payment);
        // The menu item is fed to the list's handler, and the intent it starts is kept, because
        // receiveResult needs that same intent to match the answer to its request.
        list.onOptionsItemSelected(Screens.optionsMenu(list).findItem(R.id.action_filter));
        Intent toFilter = shadowOf(list).getNextStartedActivity();
        PaymentListFilterActivity filter = Screens.start(PaymentListFilterActivity.class, toFilter);
        // distributor payments: neither the customer nor the dealer row is offered
        assertEquals(View.GONE, filter.findViewById(R.id.ll_customer).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.ll_dealer).getVisibility());
        ((Spinner) filter.findViewById(R.id.spinner_approve_status)).setSelection(3);   // Approved
        // Sixty days back is wider than the default two weeks, so an older Approved payment
        // (Bhuiyan Traders) can join the result.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -60);
        filter.onDateRangeChanged(from, Calendar.getInstance());   // as the date range fragment reports a pick
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        // The filter's result intent goes back to the list as if the filter screen had finished
        // with RESULT_OK.
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // The list reloads after the result, so the test waits on the new total: 8,500.00 +
        // 3,000.00 = 11,500.00.
        await(() -> "11,500.00".equals(text(list, R.id.tv_total_amount)));
        assertEquals(List.of("Chowdhury Enterprise · 8,500.00", "Bhuiyan Traders · 3,000.00"), rows(list));
        // Both approved rows count as synced, so none are left unsynced.
        assertEquals("0", text(list, R.id.tv_not_sync_count));
    }

    @Test
    public void aPendingPaymentIsShownAndItsEditIsStored() throws Exception {
        PaymentListActivity list = openList(R.id.btn_customer_payment);
        // Row 1 opens a payment that offers no edit button, so its details screen must hide it.
        Screens.tapRow(list, R.id.list, 1);
        PaymentDetailsActivity rejected = Screens.start(PaymentDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals(View.GONE, rejected.findViewById(R.id.btn_payment_edit).getVisibility());
        // getNextStartedActivity hands out started intents one at a time, so this tap's intent is
        // the next one and not row 1's again.
        Screens.tapRow(list, R.id.list, 0);
        Intent toDetails = shadowOf(list).getNextStartedActivity();
        PaymentDetailsActivity details = Screens.start(PaymentDetailsActivity.class, toDetails);
        List<String> shown = texts(details.findViewById(android.R.id.content));
        assertTrue(shown.contains("Karim Store"));
        assertTrue(shown.contains("Amount: 1,500.00"));
        assertTrue(shown.contains("Receipt number: R-11"));
        details.findViewById(R.id.btn_payment_edit).performClick();
        Intent toEdit = shadowOf(details).getNextStartedActivity();
        PaymentEditActivity edit = Screens.start(PaymentEditActivity.class, toEdit);
        Spinner methods = edit.findViewById(R.id.spinner_payment_method);
        // The three spinners fill from separate answers; selections made before they reach 4, 2
        // and 3 entries would be lost or fail.
        await(() -> methods.getCount() == 4 && ((Spinner) edit.findViewById(R.id.spinner_payment_purpose)).getCount() == 2
                && ((Spinner) edit.findViewById(R.id.spinner_payment_category)).getCount() == 3);
        assertEquals(1, methods.getSelectedItemPosition());   // Cash, as stored
        assertEquals("R-11", ((EditText) edit.findViewById(R.id.et_receipt_number)).getText().toString());

        methods.setSelection(3);   // Bank Deposit: account, branch and reference
        // Choosing Bank Deposit shows the branch row only once the screen reacts, so the test
        // waits before filling the deposit fields.
        await(() -> edit.findViewById(R.id.ll_deposited_branch).getVisibility() == View.VISIBLE);
        ((EditText) edit.findViewById(R.id.et_amount)).setText("1600");
        ((Spinner) edit.findViewById(R.id.spinner_payment_purpose)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.spinner_payment_category)).setSelection(2);
        ((EditText) edit.findViewById(R.id.et_reference_no)).setText("DEP-55");
        // With no bank account chosen, the first submit is refused by a toast, and nothing is
        // written.
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("Select a bank account.", ShadowToast.getTextOfLatestToast());
        // The add button opens the bank account list for a result; its intent is kept to return
        // the choice.
        edit.findViewById(R.id.iv_bank_account_add).performClick();
        Intent toAccounts = shadowOf(edit).getNextStartedActivity();
        BankAccountListActivity accounts = Screens.start(BankAccountListActivity.class, toAccounts);
        // Row 1 of the two accounts is the one later stored as Rahman Distribution Savings.
        await(() -> rows(accounts).size() == 2);
        Screens.tapRow(accounts, R.id.list, 1);
        shadowOf(edit).receiveResult(toAccounts, Activity.RESULT_OK, shadowOf(accounts).getResultIntent());
        ((EditText) edit.findViewById(R.id.et_deposited_branch)).setText("Mirpur 10");
        // The picture is attached before the second submit, which is why imageType and image are
        // checked on the stored record.
        pickFromGallery(edit);
        edit.findViewById(R.id.btn_submit).performClick();
        // The confirmation dialog marks the save as finished, so the store is read only after it.
        await(() -> Screens.dialogShown("The payment was updated."));

        // Still two customer payments: the edit updates record 1 in place and adds none.
        assertEquals(2, server.store.list("customerPayments").size());
        JsonObject stored = server.store.find("customerPayments", 1);
        assertEquals(1600, stored.get("amount").getAsDouble(), 1e-9);
        assertEquals("Bank Deposit", stored.getAsJsonObject("method").get("name").getAsString());
        assertEquals("Rahman Distribution Savings", stored.getAsJsonObject("bankAccount").get("accountName").getAsString());
        assertEquals("Mirpur 10", stored.get("depositedBranch").getAsString());
        assertEquals("DEP-55", stored.get("referenceNo").getAsString());
        assertEquals("Invoice Settlement", stored.getAsJsonObject("purpose").get("name").getAsString());
        assertEquals("Advance Collection", stored.getAsJsonObject("category").get("name").getAsString());
        // Editing leaves the payment PENDING rather than approving it.
        assertEquals("PENDING", stored.get("approvalStatus").getAsString());
        assertEquals("JPEG", stored.get("imageType").getAsString());
        // Only the length of the stored image text is checked, to show that the picture's data was
        // sent.
        assertTrue(stored.get("image").getAsString().length() > 100);

        // back from the edit screen the details screen has the list load the payments again
        shadowOf(details).receiveResult(toEdit, Activity.RESULT_CANCELED, null);
        // The details screen's result tells the list to reload, and the edited amount then shows
        // grouped as 1,600.00.
        shadowOf(list).receiveResult(toDetails, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        await(() -> rows(list).contains("Karim Store · 1,600.00"));
    }

    @Test
    public void anEditLeavingTheShownGroupedAmountKeepsIt() {
        // Amounts are shown with a thousands comma, so this checks that "1,500.00" and "4,000.00"
        // save as 1500 and 4000 when the amount is not touched.
        keepAmount(R.id.btn_customer_payment, "customerPayments", "1,500.00");
        keepAmount(R.id.btn_dealer_payment, "dealerPayments", "4,000.00");
    }

    @Test
    public void anEditedAmountThatIsNoNumberIsRefusedNotSavedAsZero() {
        PaymentListActivity list = openList(R.id.btn_customer_payment);
        Screens.tapRow(list, R.id.list, 0);
        PaymentDetailsActivity details = Screens.start(PaymentDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        details.findViewById(R.id.btn_payment_edit).performClick();
        PaymentEditActivity edit = Screens.start(PaymentEditActivity.class, shadowOf(details).getNextStartedActivity());
        Spinner purposes = edit.findViewById(R.id.spinner_payment_purpose);
        await(() -> ((Spinner) edit.findViewById(R.id.spinner_payment_method)).getCount() == 4 && purposes.getCount() == 2);
        purposes.setSelection(1);
        // a lone decimal point, which the number keyboard lets through
        ((EditText) edit.findViewById(R.id.et_amount)).setText(".");
        // The edit screen must reject "." with a toast instead of saving it.
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter the amount.", ShadowToast.getTextOfLatestToast());
        // The record still holds 1500 exactly, so nothing was saved, as zero or otherwise.
        assertEquals(1500, server.store.find("customerPayments", 1).get("amount").getAsDouble(), 0);
    }

    /** Edits the kind's first payment (its purpose, where asked, and receipt number) and saves it with the amount as shown. */
    private void keepAmount(int kind, String collection, String shown) {
        PaymentListActivity list = openList(kind);
        Screens.tapRow(list, R.id.list, 0);
        PaymentDetailsActivity details = Screens.start(PaymentDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        details.findViewById(R.id.btn_payment_edit).performClick();
        PaymentEditActivity edit = Screens.start(PaymentEditActivity.class, shadowOf(details).getNextStartedActivity());
        Spinner purposes = edit.findViewById(R.id.spinner_payment_purpose);
        // Some kinds hide the purpose row, so the wait accepts either a hidden row or two purposes
        // loaded.
        await(() -> ((Spinner) edit.findViewById(R.id.spinner_payment_method)).getCount() == 4
                && (edit.findViewById(R.id.ll_payment_purpose).getVisibility() == View.GONE || purposes.getCount() == 2));
        // The purpose is picked only where the spinner is offered; otherwise the submit goes ahead
        // without one.
        if (purposes.getCount() == 2) purposes.setSelection(1);
        // The edit field must show the amount grouped exactly as the list did, or the check that
        // follows means nothing.
        assertEquals(shown, ((EditText) edit.findViewById(R.id.et_amount)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_receipt_number)).setText("R-99");
        edit.findViewById(R.id.btn_submit).performClick();
        // Saving finishes later, so the test waits for the new receipt number to show up in the
        // store.
        await(() -> "R-99".equals(server.store.find(collection, 1).get("receiptNumber").getAsString()));
        // Dropping the commas gives the expected number, for example "4,000.00" → 4000.0.
        assertEquals(Double.parseDouble(shown.replace(",", "")), server.store.find(collection, 1).get("amount").getAsDouble(), 0);
    }

    /** Plays the gallery app: a picture saved on the device, handed back as a content Uri whose _data column gives its path. */
    private void pickFromGallery(Activity screen) throws Exception {
        screen.findViewById(R.id.iv_payment_browse).performClick();
        // The request intent is taken from the started-for-result record because receiveResult
        // must be given that same intent.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 1200×900 JPEG is written so that the screen can load and encode an actual file.
        File picture = new File(context.getFilesDir(), "receipt.jpg");
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF557799);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path is set before the Uri is delivered, because the provider's query reads this
        // static field when the screen resolves the Uri.
        Gallery.path = picture.getAbsolutePath();
        // The authority registered here must match the host of the Uri handed back below, or the
        // screen's query would find no provider.
        Robolectric.setupContentProvider(Gallery.class, "com.example.gallery");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/images/1")));
    }

    /** The gallery's content provider: each picture's _data column is the file it lies in. */
    public static class Gallery extends ContentProvider {
        /**
         * This is shared between the test and whatever provider instance Robolectric creates, so
         * it is static; it keeps its value after a test ends.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready; it has no state of its own to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The Uri, projection and selection are ignored: every query returns one row whose
            // only column is _data, so any image id resolves to the same file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG, matching the file written in pickFromGallery.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write calls do nothing: insert returns null here, while delete and update below
            // report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
