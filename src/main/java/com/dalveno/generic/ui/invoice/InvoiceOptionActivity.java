/*
 * Shows up to four invoice category buttons, each shown or hidden by its own permission key. Each
 * button calls openInvoiceScreen with its own pair of IS_PRIMARY and FOR_DEALER_ORDER values. The
 * TYPE extra is forwarded unchanged. When TYPE equals the summary marker, the target is
 * InvoiceSummaryActivity with SUMMARY_TYPE 2; otherwise it is InvoiceListActivity.
 */
package com.dalveno.generic.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import base.BaseActivity;

import com.dalveno.rtm.R;

import enums.PermissionKey;

import u9.ValidationUtils;

public class InvoiceOptionActivity extends BaseActivity {
    /**
     * Read from the TYPE extra and passed on to the next screen; it stays null when the intent has
     * no extras.
     */
    private String invoiceType;
    /**
     * Set in createHelpers from invoiceType, so readIntentExtras has to run first.
     */
    private boolean fromSummary;
    /**
     * views
     **/
    private Button distributorInvoiceButton;
    private Button dealerInvoiceButton;
    private Button customerToDealerInvoiceButton;
    private Button customerInvoiceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void onDistributorInvoiceClick(View view) {
        openDistributorInvoice();
    }

    private void onDealerInvoiceClick(View view) {
        openDealerInvoice();
    }

    private void onCustomerInvoiceClick(View view) {
        openCustomerInvoice();
    }

    private void onCustomerToDealerInvoiceClick(View view) {
        openCustomerToDealerInvoice();
    }

    private void openCustomerToDealerInvoice() {
        openInvoiceScreen(false, false);
    }

    private void openDealerInvoice() {
        openInvoiceScreen(true, true);
    }

    private void openDistributorInvoice() {
        openInvoiceScreen(true, false);
    }

    /**
     * Both target screens read the flag pair under the same keys, and the filter screen later
     * receives it from the summary screen.
     */
    private void openInvoiceScreen(boolean isPrimary, boolean forDealerOrder) {
        Intent intent = new Intent();
        if (fromSummary) {
            intent.setClass(this,InvoiceSummaryActivity.class);
            // Summary type 2 makes the summary screen start with a filter running from today to
            // today, show the filter menu and load invoices by type.
            intent.putExtra("SUMMARY_TYPE", 2);
        }
        else {
            intent.setClass(this,InvoiceListActivity.class);
        }
        intent.putExtra("IS_PRIMARY", isPrimary);
        intent.putExtra("FOR_DEALER_ORDER", forDealerOrder);
        intent.putExtra("TYPE", invoiceType);
        startActivity(intent);
    }

    private void openCustomerInvoice() {
        openInvoiceScreen(false, true);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_invoice_option);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            invoiceType = bundle.getString("TYPE");
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        distributorInvoiceButton.setOnClickListener(view -> onDistributorInvoiceClick(view));
        dealerInvoiceButton.setOnClickListener(view -> onDealerInvoiceClick(view));
        customerToDealerInvoiceButton.setOnClickListener(view -> onCustomerInvoiceClick(view));
        customerInvoiceButton.setOnClickListener(view -> onCustomerToDealerInvoiceClick(view));
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // True only when TYPE matches the summary marker string.
        fromSummary=ValidationUtils.isEqual(invoiceType, "INVOICE_HISTORY_FROM_SUMMARY");
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        distributorInvoiceButton = (Button) findViewById(R.id.btn_distributor_invoice);
        dealerInvoiceButton = (Button) findViewById(R.id.btn_dealer_invoice);
        customerToDealerInvoiceButton = (Button) findViewById(R.id.btn_customer_to_dealer_invoice);
        customerInvoiceButton = (Button) findViewById(R.id.btn_customer_invoice);
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // Each button has its own permission key, so any mix of the four can be visible.
        setVisibilityByPermission(this.distributorInvoiceButton, PermissionKey.VIEW_DISTRIBUTOR_INVOICE);
        setVisibilityByPermission(this.dealerInvoiceButton, PermissionKey.VIEW_DEALER_INVOICE);
        setVisibilityByPermission(this.customerToDealerInvoiceButton, PermissionKey.VIEW_RETAILER_TO_DEALER_INVOICE);
        setVisibilityByPermission(this.customerInvoiceButton, PermissionKey.VIEW_CUSTOMER_RETAILER_INVOICE);
    }
}
