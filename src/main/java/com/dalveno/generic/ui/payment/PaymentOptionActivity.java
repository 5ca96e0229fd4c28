/*
 * Offers three payment kinds, each button paired with its own permission key. Each button opens
 * PaymentListActivity with two flags and passes the screen's own "PAYMENT_TYPE" extra along
 * unchanged.
 */
package com.dalveno.generic.ui.payment;

import base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalveno.rtm.R;

import enums.PermissionKey;

public class PaymentOptionActivity extends BaseActivity {

    private Button distributorPaymentButton;
    private Button customerPaymentButton;
    private Button dealerPaymentButton;

    /**
     * Read from the incoming "PAYMENT_TYPE" extra. It stays null when the intent has no extras,
     * and is forwarded as is.
     */
    private String paymentType;

    private void openCustomerPayment() {
        launchPaymentList(false, false);
    }

    private void openDealerPayment() {
        launchPaymentList(true, true);
    }

    private void openDistributorPayment() {
        launchPaymentList(true, false);
    }

    /**
     * The two flags tell the list screen which payment kind to show: customer is (false, false),
     * distributor is (true, false) and dealer is (true, true).
     */
    private void launchPaymentList(boolean isPrimary, boolean forDealerOrder) {
        Intent intent = new Intent(this, PaymentListActivity.class);
        intent.putExtra("FOR_DEALER_ORDER", forDealerOrder);
        intent.putExtra("IS_PRIMARY", isPrimary);
        intent.putExtra("PAYMENT_TYPE", paymentType);
        startActivity(intent);
    }

    private void onDistributorPaymentClick(View view) {
        openDistributorPayment();
    }

    private void onCustomerPaymentClick(View view) {
        openCustomerPayment();
    }

    private void onDealerPaymentClick(View view) {
        openDealerPayment();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_payment_option);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            paymentType = bundle.getString("PAYMENT_TYPE");
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        distributorPaymentButton.setOnClickListener(this::onDistributorPaymentClick);
        customerPaymentButton.setOnClickListener(this::onCustomerPaymentClick);
        dealerPaymentButton.setOnClickListener(this::onDealerPaymentClick);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        distributorPaymentButton = findViewById(R.id.btn_distributor_payment);
        customerPaymentButton = findViewById(R.id.btn_customer_payment);
        dealerPaymentButton = findViewById(R.id.btn_dealer_payment);
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        setVisibilityByPermission(distributorPaymentButton, PermissionKey.VIEW_DISTRIBUTOR_PAYMENT);
        setVisibilityByPermission(customerPaymentButton, PermissionKey.VIEW_CUSTOMER_PAYMENT);
        setVisibilityByPermission(dealerPaymentButton, PermissionKey.VIEW_DEALER_PAYMENT);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
