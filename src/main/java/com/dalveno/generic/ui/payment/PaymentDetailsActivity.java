/*
 * Shows one payment received as a serializable extra, one labelled line per field. The lines a
 * payment fills depend on its concrete type: customer, dealer or distributor. readIntentExtras
 * guarantees that payment is non-null, and applyVisibility and populateViews both read it. The
 * edit button appears only for a PENDING payment. It opens PaymentEditActivity with the same three
 * extras. Any return from that screen makes this one report a refresh to its caller and close.
 */
package com.dalveno.generic.ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalveno.generic.dto.BankAccountDTO;
import com.dalveno.generic.dto.CustomerPaymentDTO;
import com.dalveno.generic.dto.DealerPaymentDTO;
import com.dalveno.generic.dto.DistributorPaymentDTO;
import com.dalveno.generic.dto.PaymentDTO;
import com.dalveno.rtm.R;

import base.BaseActivity;
import utils.AmountFormatter;
import utils.DateUtils;
import utils.StringUtils;
import utils.UiUtils;

/**
 * One payment as the list shows it (PAYMENT_DETAILS_KEY, with IS_PRIMARY and FOR_DEALER_ORDER):
 * who paid, through which distributor, how, how much, for what and when. A payment still PENDING
 * can be edited: the edit screen gets the same extras, and once it is done this screen hands the
 * list COMMAND=REFRESH so that it loads the payments again.
 */
public class PaymentDetailsActivity extends BaseActivity {

    /**
     * The request code that lets onActivityResult recognise the return from the edit screen.
     */
    private static final int EDIT_REQUEST = 1024;

    private PaymentDTO payment;
    private boolean isPrimary;
    private boolean forDealerOrder;

    private TextView payerText;
    private TextView distributorText;
    private TextView productLineText;
    private TextView methodText;
    private TextView bankAccountText;
    private TextView issuerBankText;
    private TextView depositedBranchText;
    private TextView referenceNoText;
    private TextView amountText;
    private TextView purposeText;
    private TextView categoryText;
    private TextView receiptNumberText;
    private TextView dateText;
    private TextView statusText;
    private Button editButton;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_payment_details);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With extras present, a missing IS_PRIMARY reads as true. With no extras at all, the
            // field keeps its default of false.
            isPrimary = bundle.getBoolean("IS_PRIMARY", true);
            forDealerOrder = bundle.getBoolean("FOR_DEALER_ORDER", false);
            payment = (PaymentDTO) bundle.getSerializable("PAYMENT_DETAILS_KEY");
        }
        // An empty PaymentDTO lets the later hooks call getters on payment without checking it for
        // null.
        if (payment == null) payment = new PaymentDTO();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        payerText = findViewById(R.id.tv_payment_payer);
        distributorText = findViewById(R.id.tv_payment_distributor);
        productLineText = findViewById(R.id.tv_payment_product_line);
        methodText = findViewById(R.id.tv_payment_method);
        bankAccountText = findViewById(R.id.tv_payment_bank_account);
        issuerBankText = findViewById(R.id.tv_payment_issuer_bank);
        depositedBranchText = findViewById(R.id.tv_payment_deposited_branch);
        referenceNoText = findViewById(R.id.tv_payment_reference_no);
        amountText = findViewById(R.id.tv_payment_amount);
        purposeText = findViewById(R.id.tv_payment_purpose);
        categoryText = findViewById(R.id.tv_payment_category);
        receiptNumberText = findViewById(R.id.tv_payment_receipt_number);
        dateText = findViewById(R.id.tv_payment_date);
        statusText = findViewById(R.id.tv_payment_status);
        editButton = findViewById(R.id.btn_payment_edit);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        editButton.setOnClickListener(this::onEditClick);
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // Only a payment whose approval status equals PENDING offers editing.
        setVisible(editButton, StringUtils.isEqual(payment.getApprovalStatus(), "PENDING"));
        // The product line and issuer bank rows belong to distributor payments only. populateViews
        // sets their text only in the distributor branch.
        setVisible(productLineText, payment instanceof DistributorPaymentDTO);
        setVisible(issuerBankText, payment instanceof DistributorPaymentDTO);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        String payer = null;
        String referenceNo = null;
        BankAccountDTO bankAccount = null;
        // Each subtype supplies its own payer, reference number and bank account, and anything a
        // subtype lacks stays null. A dealer payment has no reference number, and a distributor
        // payment has no payer.
        if (payment instanceof CustomerPaymentDTO) {
            CustomerPaymentDTO customerPayment = (CustomerPaymentDTO) payment;
            payer = customerPayment.getCustomer() == null ? null : customerPayment.getCustomer().getCustomerName();
            referenceNo = customerPayment.getReferenceNo();
            bankAccount = customerPayment.getBankAccount();
        } else if (payment instanceof DealerPaymentDTO) {
            DealerPaymentDTO dealerPayment = (DealerPaymentDTO) payment;
            payer = dealerPayment.getDealer() == null ? null : dealerPayment.getDealer().getName();
            bankAccount = dealerPayment.getBankAccount();
        } else if (payment instanceof DistributorPaymentDTO) {
            DistributorPaymentDTO distributorPayment = (DistributorPaymentDTO) payment;
            referenceNo = distributorPayment.getReferenceNo();
            bankAccount = distributorPayment.getBankAccount();
            productLineText.setText(UiUtils.formatString(this, R.string.payment_details_product_line,
                    distributorPayment.getProductLine() == null ? null : distributorPayment.getProductLine().getName()));
            issuerBankText.setText(UiUtils.formatString(this, R.string.payment_details_issuer_bank,
                    distributorPayment.getIssuerBank() == null ? null : distributorPayment.getIssuerBank().getName()));
        }
        String distributor = payment.getDistributor() == null ? null : payment.getDistributor().getName();
        // When there is no payer, the distributor's name is shown in its place. For example, a
        // distributor payment shows the distributor as payer.
        payerText.setText(UiUtils.getDisplayText(this, payer != null ? payer : distributor));
        distributorText.setText(UiUtils.formatString(this, R.string.payment_details_distributor, distributor));
        methodText.setText(UiUtils.formatString(this, R.string.payment_details_method,
                payment.getMethod() == null ? null : payment.getMethod().getName()));
        bankAccountText.setText(UiUtils.formatString(this, R.string.payment_details_bank_account,
                bankAccount == null ? null : bankAccount.getBankName() + " " + bankAccount.getAccountNumber()));
        // blankToNull turns whitespace-only values into null, so formatString receives a blank
        // value and a missing value the same way.
        depositedBranchText.setText(UiUtils.formatString(this, R.string.payment_details_deposited_branch, blankToNull(payment.getDepositedBranch())));
        referenceNoText.setText(UiUtils.formatString(this, R.string.payment_details_reference_no, blankToNull(referenceNo)));
        amountText.setText(UiUtils.formatString(this, R.string.payment_details_amount, AmountFormatter.format(payment.getAmount())));
        purposeText.setText(UiUtils.formatString(this, R.string.payment_details_purpose,
                payment.getPurpose() == null ? null : payment.getPurpose().getName()));
        categoryText.setText(UiUtils.formatString(this, R.string.payment_details_category,
                payment.getCategory() == null ? null : payment.getCategory().getName()));
        receiptNumberText.setText(UiUtils.formatString(this, R.string.payment_details_receipt_number, blankToNull(payment.getReceiptNumber())));
        dateText.setText(UiUtils.formatString(this, R.string.payment_details_date,
                payment.getCollectionTime() == null ? null : DateUtils.formatDate(payment.getCollectionTime())));
        statusText.setText(UiUtils.formatString(this, R.string.payment_details_status, payment.getApprovalStatus()));
    }

    /**
     * Returns null for null, empty or whitespace-only text, and returns any other text unchanged
     * (not trimmed). For example, "  " gives null and " A1 " stays " A1 ".
     */
    private static String blankToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text;
    }

    /**
     * Passes the same IS_PRIMARY, FOR_DEALER_ORDER and payment extras this screen received, so the
     * edit screen opens in the same context.
     */
    private void onEditClick(View view) {
        Intent intent = new Intent(this, PaymentEditActivity.class);
        intent.putExtra("IS_PRIMARY", isPrimary);
        intent.putExtra("FOR_DEALER_ORDER", forDealerOrder);
        intent.putExtra("PAYMENT_DETAILS_KEY", payment);
        startActivityForResult(intent, EDIT_REQUEST);
    }

    /** Back from the edit screen (it sets no result): the list is to load the payments again, and this screen closes. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so leaving the edit screen without saving still triggers the
        // refresh and closes this screen.
        if (requestCode == EDIT_REQUEST) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("COMMAND", "REFRESH"));
            finish();
        }
    }
}
