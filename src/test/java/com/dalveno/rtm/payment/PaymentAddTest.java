/*
 * Tests the payment form for distributor, customer and dealer payments. The form is opened either
 * with the extras an invoice's details screen builds or from the dashboard with its pickers. Each
 * test waits for the spinners to fill, works the pickers by building their screens from the
 * Intents the form sends and passing their results back, then fills the fields and submits.
 * Assertions cover the validation toasts, in the order the form checks them, and the payment
 * object the server stores: bank, purpose, category, date, photo and linked invoice.
 */
package com.dalveno.rtm.payment;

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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorInvoiceDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.bank.BankListActivity;
import com.dalveno.generic.ui.bankAccount.BankAccountListActivity;
import com.dalveno.generic.ui.dealer.DealerListActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.invoice.InvoiceDetailsActivity;
import com.dalveno.generic.ui.invoice.InvoiceListActivity;
import com.dalveno.generic.ui.invoice.InvoiceListFilterActivity;
import com.dalveno.generic.ui.invoice.InvoiceOptionActivity;
import com.dalveno.generic.ui.payment.PaymentAddActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import d2.ImagePathStore;
import auth.TokenHelper;
import helper.UserUtils;
import repository.DistributorSearchRepository;
import repository.ProductLineRepository;

/** The payment form, opened from the dashboard and with the Intent an invoice's details screen builds, against the stand-in server. */
public class PaymentAddTest extends ServerTestBase {

    /** Signs in through the start screen, which keeps the profile and the distributors and product lines on the device. */
    @Before
    public void signIn() {
        // The MAIN/LAUNCHER Intent starts HomeActivity the way launching the app would.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, HomeActivity.class);
        Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        await(() -> UserUtils.getUser(context) != null && !new DistributorSearchRepository(context).getAll().isEmpty()
                && !new ProductLineRepository(context).findByIds(List.of(1L)).isEmpty());
    }

    @Test
    public void paysADistributorInvoiceByChequeForAProductLine() throws Exception {
        // Distributor 1 is taken from the device cache, as the form's pickers would offer it.
        DistributorDTO rahman = new DistributorSearchRepository(context).getAll().stream().filter(d -> d.getId() == 1L).findFirst().get();
        // Gson fills only the id and the total and paid amounts. The unpaid 5,000 − 1,000 = 4,000
        // is passed separately as UNPAID_AMOUNT, and the form prefills it.
        DistributorInvoiceDTO invoice = new Gson().fromJson("{\"id\": 7, \"totalAmount\": 5000, \"paidAmount\": 1000}", DistributorInvoiceDTO.class);
        PaymentAddActivity a = Screens.start(PaymentAddActivity.class, new Intent(context, PaymentAddActivity.class)
                .putExtra("IS_PRIMARY_ORDER", true).putExtra("FOR_DEALER_ORDER", false)
                .putExtra("DISTRIBUTOR_DETAILS_KEY", rahman).putExtra("INVOICE_DETAILS_KEY", invoice).putExtra("UNPAID_AMOUNT", 4000D));
        Spinner methods = a.findViewById(R.id.spinner_payment_method);
        Spinner purposes = a.findViewById(R.id.spinner_payment_purpose);
        // The spinners fill asynchronously: methods hold a placeholder plus three entries,
        // categories a placeholder plus two.
        await(() -> methods.getCount() == 4 && ((Spinner) a.findViewById(R.id.spinner_payment_category)).getCount() == 3);
        assertEquals(List.of("Select a payment method", "Cash", "Cheque", "Bank Deposit"), items(methods));
        assertEquals(List.of("Select a product line", "Beverages", "Snacks"), items(a.findViewById(R.id.spinner_product_line)));
        assertEquals("4000", ((EditText) a.findViewById(R.id.et_amount)).getText().toString());

        // the purposes are those kept for the distributor and the chosen product line
        ((Spinner) a.findViewById(R.id.spinner_product_line)).setSelection(1);
        await(() -> purposes.getCount() == 3);
        assertEquals(List.of("Select a purpose", "Invoice Settlement", "Beverage Advance"), items(purposes));
        // Position 2 is Cheque, which shows the issuer bank row and hides the deposited branch
        // row.
        methods.setSelection(2);
        await(() -> true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_issuer_bank_add).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_deposited_branch).getVisibility());

        a.findViewById(R.id.iv_bank_account_add).performClick();
        Intent toAccounts = shadowOf(a).getNextStartedActivity();
        // The account picker is built from the form's request; row 1 is tapped, and its result
        // goes back with that request, which sets the account name checked below.
        BankAccountListActivity accounts = Screens.start(BankAccountListActivity.class, toAccounts);
        await(() -> Screens.rows(accounts, R.id.list).size() == 3);
        Screens.tapRow(accounts, R.id.list, 1);
        shadowOf(a).receiveResult(toAccounts, Activity.RESULT_OK, shadowOf(accounts).getResultIntent());
        a.findViewById(R.id.iv_issuer_bank_add).performClick();
        Intent toBanks = shadowOf(a).getNextStartedActivity();
        // The same round trip picks the first bank as the cheque's issuer.
        BankListActivity banks = Screens.start(BankListActivity.class, toBanks);
        await(() -> !Screens.rows(banks, R.id.list).isEmpty());
        Screens.tapRow(banks, R.id.list, 0);
        shadowOf(a).receiveResult(toBanks, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        // the code row shows the picked bank's code
        assertEquals("Bank: SBL", ((TextView) a.findViewById(R.id.tv_issuer_bank_code)).getText().toString());
        ((EditText) a.findViewById(R.id.et_reference_no)).setText("CHQ-5521");
        ((Spinner) a.findViewById(R.id.spinner_payment_category)).setSelection(1);
        // The category at position 1 is chosen first. The collection date is then set three days
        // back through the picker dialog, and the same date, formatted as yyyy-MM-dd, is expected
        // in the store.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        a.findViewById(R.id.iv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        // A camera is installed so the capture Intent has an app to go to. takePhoto then writes a
        // photo to the path the form keeps, which is stored later as a JPEG image.
        Screens.installCamera(context);
        a.findViewById(R.id.iv_payment_capture).performClick();
        Screens.takePhoto(a, ImagePathStore.getImagePath(a));

        // chosen after the pickers: under Robolectric the product line is reported twice, and the second answer resets the purposes
        purposes.setSelection(2);
        // more than the invoice still owes is refused on the form
        ((EditText) a.findViewById(R.id.et_amount)).setText("4500");
        // 4,500 is more than the 4,000 still owed, so the form refuses it and the store keeps its
        // three seeded payments.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("The amount must not be more than 4,000.00.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.store.list("distributorPayments").size());

        ((EditText) a.findViewById(R.id.et_amount)).setText("2500");
        // 2,500 is within the 4,000 owed, so this submit goes through.
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("The payment was saved."));
        // The new payment takes id 4, after the three seeded ones.
        JsonObject stored = server.store.find("distributorPayments", 4);
        assertEquals(1, stored.getAsJsonObject("distributor").get("id").getAsLong());
        assertEquals(1, stored.getAsJsonObject("productLine").get("id").getAsLong());
        assertEquals("Cheque", stored.getAsJsonObject("method").get("name").getAsString());
        assertEquals("Dalveno Beverages", stored.getAsJsonObject("bankAccount").get("accountName").getAsString());
        assertEquals("Sonali Bank", stored.getAsJsonObject("issuerBank").get("name").getAsString());
        assertEquals("CHQ-5521", stored.get("referenceNo").getAsString());
        assertEquals("Beverage Advance", stored.getAsJsonObject("purpose").get("name").getAsString());
        assertEquals("Regular Collection", stored.getAsJsonObject("category").get("name").getAsString());
        assertEquals(2500, stored.get("amount").getAsDouble(), 1e-9);
        // The stored date is the day picked, formatted the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()), stored.get("collectionTime").getAsString());
        assertEquals("JPEG", stored.get("imageType").getAsString());
        assertFalse(stored.get("image").getAsString().isEmpty());
        // The payment is linked to invoice 7 and waits for approval.
        assertEquals(7, stored.getAsJsonObject("invoice").get("id").getAsLong());
        assertEquals("PENDING", stored.get("approvalStatus").getAsString());
    }

    @Test
    public void aCustomerPaymentNeedsAMethodAnAmountAndTheMethodsReceiptNumber() {
        // Only id, name and code are filled from the JSON.
        CustomerDTO customer = new Gson().fromJson("{\"id\": 3, \"customerName\": \"Nobin Stores\", \"customerCode\": \"C-1003\"}", CustomerDTO.class);
        PaymentAddActivity a = Screens.start(PaymentAddActivity.class, new Intent(context, PaymentAddActivity.class)
                .putExtra("IS_PRIMARY_ORDER", false).putExtra("FOR_DEALER_ORDER", false).putExtra("CUSTOMER_DETAILS_KEY", customer));
        Spinner methods = a.findViewById(R.id.spinner_payment_method);
        Spinner purposes = a.findViewById(R.id.spinner_payment_purpose);
        // With no product line on a customer payment, purposes hold a placeholder plus one entry.
        await(() -> methods.getCount() == 4 && purposes.getCount() == 2);
        // the customer's only distributor is chosen for it, and cannot be removed
        assertTrue(texts(a.findViewById(R.id.ll_distributor)).contains("Name: Bhuiyan Traders"));
        // The customer's distributor was filled in by the form, and the form hides both the button
        // to remove it and the product line row.
        assertEquals(View.GONE, a.findViewById(R.id.iv_distributor_remove).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_product_line).getVisibility());

        a.findViewById(R.id.btn_submit).performClick();
        // Each submit supplies one more field, and the toast names the first one still missing:
        // method, then amount, purpose and receipt number. Cash at position 1 brings up the
        // receipt number row.
        assertEquals("Select a payment method.", ShadowToast.getTextOfLatestToast());
        methods.setSelection(1);
        await(() -> a.findViewById(R.id.ll_receipt_number).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter the amount.", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_amount)).setText("750");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("Select a purpose.", ShadowToast.getTextOfLatestToast());
        purposes.setSelection(1);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter the receipt number.", ShadowToast.getTextOfLatestToast());
        // The refused submits stored nothing; the two seeded payments remain.
        assertEquals(2, server.store.list("customerPayments").size());

        ((EditText) a.findViewById(R.id.et_receipt_number)).setText("R-88");
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("The payment was saved."));
        // The new payment takes id 3, after the two seeded ones.
        JsonObject stored = server.store.find("customerPayments", 3);
        assertEquals(3, stored.getAsJsonObject("customer").get("id").getAsLong());
        // Distributor 2 is the one the form chose for this customer.
        assertEquals(2, stored.getAsJsonObject("distributor").get("id").getAsLong());
        assertEquals("Cash", stored.getAsJsonObject("method").get("name").getAsString());
        assertEquals("R-88", stored.get("receiptNumber").getAsString());
        assertEquals("Invoice Settlement", stored.getAsJsonObject("purpose").get("name").getAsString());
        assertEquals(750, stored.get("amount").getAsDouble(), 1e-9);
    }

    @Test
    public void aDealerPaymentSentOnAnExpiredSessionIsRefusedAndGoesThroughOnceRenewed() {
        // from the dashboard with no dealer yet: the form's dealer picker chooses it
        PaymentAddActivity a = Screens.openFromDashboard("New Dealer Payment", PaymentAddActivity.class);
        // This overload of openFromDashboard returns the form itself, opened with no dealer.
        Spinner methods = a.findViewById(R.id.spinner_payment_method);
        await(() -> methods.getCount() == 4);
        a.findViewById(R.id.iv_dealer_add).performClick();
        Intent toDealers = shadowOf(a).getNextStartedActivity();
        DealerListActivity dealers = Screens.start(DealerListActivity.class, toDealers);
        ListView dealerRows = dealers.findViewById(R.id.list_view);
        await(() -> dealerRows.getAdapter() != null && dealerRows.getAdapter().getCount() > 0);
        int karim = 0;
        while (!((DealerDTO) dealerRows.getAdapter().getItem(karim)).getName().equals("Karim Traders")) karim++;
        // The loop walks the adapter's dealers until the wanted name, and that index is tapped.
        Screens.tapRow(dealers, R.id.list_view, karim);
        shadowOf(a).receiveResult(toDealers, Activity.RESULT_OK, shadowOf(dealers).getResultIntent());
        assertTrue(texts(a.findViewById(R.id.ll_dealer)).contains("Name: Karim Traders"));
        // dealer payments carry no purpose here (the profile's configuration)
        assertEquals(View.GONE, a.findViewById(R.id.ll_payment_purpose).getVisibility());
        // Dealer payments hide the purpose row; the distributor is picked next, by waiting until
        // its name is listed and tapping that index.
        a.findViewById(R.id.iv_distributor_add).performClick();
        Intent toDistributors = shadowOf(a).getNextStartedActivity();
        DistributorListActivity distributors = Screens.start(DistributorListActivity.class, toDistributors);
        await(() -> Screens.rows(distributors, R.id.list).contains("Chowdhury Enterprise"));
        Screens.tapRow(distributors, R.id.list, Screens.rows(distributors, R.id.list).indexOf("Chowdhury Enterprise"));
        shadowOf(a).receiveResult(toDistributors, Activity.RESULT_OK, shadowOf(distributors).getResultIntent());
        methods.setSelection(1);
        ((EditText) a.findViewById(R.id.et_amount)).setText("5200");
        ((EditText) a.findViewById(R.id.et_receipt_number)).setText("R-900");

        // The current token is kept so the wait below can see it replaced. The server then expires
        // all tokens before the submit.
        String expired = TokenHelper.getToken(context);
        server.expireTokens();
        a.findViewById(R.id.btn_submit).performClick();
        // the refusal is shown, and a new token is fetched for the next try
        await(() -> Screens.dialogShown("Unauthorized") && !expired.equals(TokenHelper.getToken(context)));
        // The refused attempt stored nothing; the two seeded dealer payments remain.
        assertEquals(2, server.store.list("dealerPayments").size());
        // The form still holds its fields, so the same submit is sent again with the new token.
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> Screens.dialogShown("The payment was saved."));
        JsonObject stored = server.store.find("dealerPayments", 3);
        // Dealer 1 and distributor 3 are the ones picked earlier.
        assertEquals(1, stored.getAsJsonObject("dealer").get("id").getAsLong());
        assertEquals(3, stored.getAsJsonObject("distributor").get("id").getAsLong());
        assertEquals(5200, stored.get("amount").getAsDouble(), 1e-9);
        assertEquals("R-900", stored.get("receiptNumber").getAsString());
    }

    @Test
    public void aDistributorPaymentFromTheDashboardOffersThePickedDistributorsProductLines() {
        PaymentAddActivity a = Screens.openFromDashboard("New Distributor Payment", PaymentAddActivity.class);
        await(() -> ((Spinner) a.findViewById(R.id.spinner_payment_method)).getCount() == 4);
        // Until a distributor is picked, the product line spinner holds only its placeholder.
        assertEquals(List.of("Select a product line"), items(a.findViewById(R.id.spinner_product_line)));
        Screens.pickDistributor(a, R.id.iv_distributor_add, "Rahman Distribution");
        // Picking a distributor fills the product lines kept for it.
        assertEquals(List.of("Select a product line", "Beverages", "Snacks"), items(a.findViewById(R.id.spinner_product_line)));
        payInCash(a, "3000");
        await(() -> Screens.dialogShown("The payment was saved."));
        // Id 4 follows the three seeded distributor payments.
        JsonObject stored = server.store.find("distributorPayments", 4);
        assertEquals(1, stored.getAsJsonObject("distributor").get("id").getAsLong());
        assertEquals(1, stored.getAsJsonObject("productLine").get("id").getAsLong());
    }

    @Test
    public void aPaymentOfAnInvoiceCountsTowardsWhatItStillOwes() {
        InvoiceOptionActivity option = Screens.openFromDashboard("Invoices", InvoiceOptionActivity.class);
        option.findViewById(R.id.btn_distributor_invoice).performClick();
        InvoiceListActivity list = Screens.start(InvoiceListActivity.class, shadowOf(option).getNextStartedActivity());
        // The distributor invoice list is reached through the option screen and shows four
        // invoices.
        await(() -> Screens.rows(list, R.id.list_view).size() == 4);
        // The first invoice, 142,000.00 with nothing paid, gets a payment of 42,000.
        payInCash(paymentOfFirstInvoice(list, "Paid amount: 0"), "42000");
        await(() -> Screens.dialogShown("The payment was saved."));
        // opened again, the invoice (142,000.00) offers what is left, and no more
        PaymentAddActivity rest = paymentOfFirstInvoice(list, "Paid amount: 42000");
        // Waiting for "Paid amount: 42000" ensures the details reflect the first payment; the form
        // then offers 142,000 − 42,000 = 100,000.
        assertEquals("100000", ((EditText) rest.findViewById(R.id.et_amount)).getText().toString());
        payInCash(rest, "142000");
        // The full 142,000 is more than the 100,000 left, so it is refused.
        assertEquals("The amount must not be more than 100,000.00.", ShadowToast.getTextOfLatestToast());
        payInCash(rest, "100000");
        // The store holds three seeded payments plus the two made here.
        await(() -> server.store.list("distributorPayments").size() == 5);

        // paid in full: the Unpaid filter leaves it out
        list.onOptionsItemSelected(Screens.optionsMenu(list).findItem(R.id.action_filter));
        // The invoice list's filter screen is opened from the options menu Screens builds.
        Intent toFilter = shadowOf(list).getNextStartedActivity();
        InvoiceListFilterActivity filter = Screens.start(InvoiceListFilterActivity.class, toFilter);
        Spinner status = filter.findViewById(R.id.spinner_status);
        // The Unpaid status is chosen by its label, not a fixed position.
        status.setSelection(items(status).indexOf("Unpaid"));
        filter.onOptionsItemSelected(Screens.optionsMenu(filter).findItem(R.id.action_apply));
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // The paid-off invoice drops out, leaving three of the four.
        await(() -> Screens.rows(list, R.id.list_view).size() == 3);
        assertFalse(Screens.rows(list, R.id.list_view).contains("#3 Rahman Distribution"));
    }

    @Test
    public void aCustomerPickedInTheFormIsOfferedItsDistributor() {
        PaymentAddActivity a = Screens.openFromDashboard("New Customer Payment", PaymentAddActivity.class);
        // The customer at position 1 of the picker is chosen.
        Screens.pickCustomer(a, R.id.iv_customer_add, 1);
        assertTrue(texts(a.findViewById(R.id.ll_customer)).contains("Name: Bismillah Traders"));
        a.findViewById(R.id.iv_distributor_add).performClick();
        DistributorListActivity picker = Screens.start(DistributorListActivity.class, shadowOf(a).getNextStartedActivity());
        await(() -> !Screens.rows(picker, R.id.list).isEmpty());
        // Only the chosen customer's distributor is offered.
        assertEquals(List.of("Rahman Distribution"), Screens.rows(picker, R.id.list));
    }

    /** Opens the list's first invoice (DI-0003 of Rahman Distribution), once it shows the paid amount, and the payment form it starts. */
    private static PaymentAddActivity paymentOfFirstInvoice(InvoiceListActivity list, String paid) {
        // The paid text is awaited so the details, and the form started from them, reflect every
        // earlier payment and not a stale unpaid amount.
        Screens.tapRow(list, R.id.list_view, 0);
        InvoiceDetailsActivity details = Screens.start(InvoiceDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        await(() -> paid.equals(((TextView) details.findViewById(R.id.tv_paid_amount)).getText().toString()));
        details.findViewById(R.id.btn_add_payment).performClick();
        return Screens.start(PaymentAddActivity.class, shadowOf(details).getNextStartedActivity());
    }

    /** Chooses the first product line, its first purpose and Cash, types the amount and a receipt number, and submits. */
    private static void payInCash(PaymentAddActivity a, String amount) {
        // The product line goes first, because it loads the purposes the wait below expects.
        // Purpose 1 and Cash follow; the amount and the receipt number R-41 are then typed.
        Spinner methods = a.findViewById(R.id.spinner_payment_method);
        Spinner purposes = a.findViewById(R.id.spinner_payment_purpose);
        ((Spinner) a.findViewById(R.id.spinner_product_line)).setSelection(1);
        await(() -> methods.getCount() == 4 && purposes.getCount() == 3);
        purposes.setSelection(1);
        methods.setSelection(1);
        ((EditText) a.findViewById(R.id.et_amount)).setText(amount);
        ((EditText) a.findViewById(R.id.et_receipt_number)).setText("R-41");
        a.findViewById(R.id.btn_submit).performClick();
    }

    private static List<String> items(Spinner spinner) {
        List<String> found = new ArrayList<>();
        // String.valueOf turns any item into text, so a spinner of objects reads the same way as
        // one of strings.
        for (int i = 0; i < spinner.getCount(); i++) found.add(String.valueOf(spinner.getItemAtPosition(i)));
        return found;
    }
}
