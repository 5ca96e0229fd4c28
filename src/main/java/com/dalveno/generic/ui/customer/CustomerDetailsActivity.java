/*
 * Shows one customer taken from the intent and offers actions on it, each only when its condition
 * holds, mostly that the customer has an id. The actions open other activities with the customer
 * attached, or open HomeActivity destinations as MiddlewareMenuItem entries. Approval calls the
 * server and, on success, updates the local copy and hands it back as the result. A location
 * update comes back through onActivityResult, which saves the new coordinates locally and redraws
 * the screen.
 */
package com.dalveno.generic.ui.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import base.BaseActivity;
import database.CustomerRepository;
import enums.ApprovalStatusFilter;
import helper.ApiClientProvider;
import model.MiddlewareMenuItem;
import retrofit2.Response;
import service.CustomerService;
import u9.ValidationUtils;
import utils.UiUtils;

/**
 * One customer's details (extra CUSTOMER_DETAILS_KEY), with what can be done to it: update its
 * photo, update its location and photo, see its location on the map, show its QR label, and
 * approve it while it is pending (the screen then returns RESULT_OK with the customer), and record
 * an engagement with it (EngagementAddActivity) or check in to one with a photo
 * (EngagementCheckInFragment), and register a fridge at it (FridgeAddFragment).
 */
public class CustomerDetailsActivity extends BaseActivity {

    /**
     * Request code for the location screen; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_UPDATE_LOCATION = 2001;

    /**
     * This is the local copy passed to every child screen, and it is never null after
     * readIntentExtras.
     */
    private CustomerDTO customer;
    private TextView nameText, codeText, mobileText, addressText, marketText, statusText, locationText;
    private Button updateImageButton, updateLocationButton, viewLocationButton, qrLabelButton, approveButton;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_customer_details);
    }

    @Override
    protected void readIntentExtras() {
        customer = (CustomerDTO) getIntent().getSerializableExtra("CUSTOMER_DETAILS_KEY");
        // A missing extra gives an empty CustomerDTO with no id, which hides every action that
        // needs one.
        if (customer == null) customer = new CustomerDTO();
    }

    @Override
    protected void bindViews() {
        nameText = findViewById(R.id.tv_customer_name);
        codeText = findViewById(R.id.tv_customer_code);
        mobileText = findViewById(R.id.tv_customer_mobile);
        addressText = findViewById(R.id.tv_customer_address);
        marketText = findViewById(R.id.tv_customer_market);
        statusText = findViewById(R.id.tv_customer_status);
        locationText = findViewById(R.id.tv_customer_location);
        updateImageButton = findViewById(R.id.btn_update_image);
        updateLocationButton = findViewById(R.id.btn_update_location);
        viewLocationButton = findViewById(R.id.btn_view_location);
        qrLabelButton = findViewById(R.id.btn_qr_label);
        approveButton = findViewById(R.id.btn_approve);
    }

    @Override
    protected void bindListeners() {
        // openWithCustomer puts the whole customer under CUSTOMER_DETAILS_KEY before starting the
        // screen.
        updateImageButton.setOnClickListener(view -> openWithCustomer(new Intent(this, UpdateCustomerImageActivity.class)));
        updateLocationButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, UpdateLocationAndImageActivity.class);
            intent.putExtra("COMMAND", "UPDATE_CUSTOMER_LOCATION_AND_IMAGE");
            intent.putExtra("CUSTOMER_DETAILS_KEY", customer);
            // This screen, unlike the others, is started for a result so that the new position can
            // reach onActivityResult.
            startActivityForResult(intent, REQUEST_UPDATE_LOCATION);
        });
        viewLocationButton.setOnClickListener(view -> openWithCustomer(new Intent(this, ViewCustomerLocationActivity.class)));
        qrLabelButton.setOnClickListener(view -> openQrLabel());
        approveButton.setOnClickListener(view -> approve());
        // The engagement screen gets the customer plus IS_PRIMARY set to false.
        findViewById(R.id.btn_new_engagement).setOnClickListener(view -> openWithCustomer(
                new Intent(this, com.dalveno.generic.ui.engagement.EngagementAddActivity.class).putExtra("IS_PRIMARY", false)));
        findViewById(R.id.btn_engagement_check_in).setOnClickListener(view -> openCheckIn());
        findViewById(R.id.btn_register_fridge).setOnClickListener(view -> openFridgeAdd());
        // The return form opens in HomeActivity at dest_retailer_return_add, with the customer as
        // its argument.
        findViewById(R.id.btn_retailer_return).setOnClickListener(view -> openInHome(new MiddlewareMenuItem(
                R.string.menu_retailer_return_add, R.drawable.ic_menu_retailer_returns, R.id.dest_retailer_return_add, customerArgs())));
        findViewById(R.id.btn_retailer_returns).setOnClickListener(view -> openRetailerReturns());
    }

    @Override
    protected void applyVisibility() {
        // known means the customer has a server id; the location view instead needs both
        // coordinates, whatever the id, and approval needs an id plus PENDING status.
        boolean known = customer.getId() != null;
        setVisible(updateImageButton, known);
        setVisible(updateLocationButton, known);
        setVisible(viewLocationButton, customer.getLatitude() != null && customer.getLongitude() != null);
        setVisible(qrLabelButton, known);
        setVisible(findViewById(R.id.btn_new_engagement), known);
        setVisible(findViewById(R.id.btn_engagement_check_in), known);
        setVisible(findViewById(R.id.btn_register_fridge), known);
        setVisible(findViewById(R.id.btn_retailer_return), known);
        setVisible(findViewById(R.id.btn_retailer_returns), known);
        setVisible(approveButton, known && ValidationUtils.isEqual(customer.getApprovalStatus(), ApprovalStatusFilter.PENDING.getName()));
    }

    @Override
    protected void populateViews() {
        nameText.setText(UiUtils.getDisplayText(this, customer.getCustomerName()));
        codeText.setText(UiUtils.getDisplayText(this, customer.getCustomerCode()));
        mobileText.setText(UiUtils.getDisplayText(this, customer.getMobile()));
        addressText.setText(UiUtils.getDisplayText(this, customer.getAddress()));
        marketText.setText(UiUtils.getDisplayText(this, customer.getMarketName()));
        statusText.setText(UiUtils.getDisplayText(this, customer.getApprovalStatus()));
        // Both coordinates must be present; a customer with only one of them shows as location
        // unknown.
        locationText.setText(customer.getLatitude() != null && customer.getLongitude() != null
                ? UiUtils.formatString(this, R.string.customer_location_format, customer.getLatitude(), customer.getLongitude())
                : getString(R.string.customer_location_unknown));
    }

    private void openWithCustomer(Intent intent) {
        intent.putExtra("CUSTOMER_DETAILS_KEY", customer);
        startActivity(intent);
    }

    /** The QR label screen is a HomeActivity destination, opened straight through the middleware extras. */
    private void openQrLabel() {
        openInHome(new MiddlewareMenuItem(R.string.title_customer_qr_label, R.drawable.ic_menu_customers, R.id.dest_customer_qr_label, customerArgs()));
    }

    /**
     * Builds a fresh Bundle on each call, holding the customer under CUSTOMER_DETAILS_KEY.
     */
    private Bundle customerArgs() {
        Bundle args = new Bundle();
        args.putSerializable("CUSTOMER_DETAILS_KEY", customer);
        return args;
    }

    /** The check-in screen is a HomeActivity destination; the check-in is made at the customer's recorded position. */
    private void openCheckIn() {
        // The request is prefilled with the customer's id and recorded coordinates before being
        // passed under ENGAGEMENT_CHECK_IN_REQUEST.
        com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto request = new com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto();
        request.setRetailerId(customer.getId());
        request.setLatitude(customer.getLatitude());
        request.setLongitude(customer.getLongitude());
        Bundle args = new Bundle();
        args.putSerializable("ENGAGEMENT_CHECK_IN_REQUEST", request);
        openInHome(new MiddlewareMenuItem(R.string.title_engagement_check_in, R.drawable.ic_menu_customers, R.id.dest_engagement_check_in, args));
    }

    /** The fridge form is a HomeActivity destination; the fridge is registered at this customer. */
    private void openFridgeAdd() {
        openInHome(new MiddlewareMenuItem(R.string.title_fridge_add, R.drawable.ic_menu_fridge, R.id.dest_fridge_add, customerArgs()));
    }

    /** The retailer return list of this customer alone. */
    private void openRetailerReturns() {
        Bundle args = new Bundle();
        args.putBoolean("IS_FROM_CUSTOMER_DETAILS", true);
        // putLong unboxes the id; the button shows only when getId is non-null, so the id has a
        // value here.
        args.putLong("CUSTOMER_ID_KEY", customer.getId());
        openInHome(new MiddlewareMenuItem(R.string.menu_retailer_returns, R.drawable.ic_menu_retailer_returns, R.id.dest_retailer_return_list, args));
    }

    private void approve() {
        // Progress stays visible until one of the callbacks hides it.
        showProgress();
        ApiClientProvider.get(this).create(CustomerService.class).approve(customer.getId())
                .enqueue(new ApiCallback<BaseAddResponse>(this) {
                    @Override
                    public void onSuccess(Response<BaseAddResponse> response) {
                        hideProgress();
                        try {
                            // If checkResponse throws, the catch passes the exception to onError,
                            // so the status is not changed and no result is set.
                            checkResponse(response.body());
                            // The local status becomes APPROVED before the result is built, so the
                            // caller receives the updated customer.
                            customer.setApprovalStatus(ApprovalStatusFilter.APPROVED.getName());
                            Intent data = new Intent();
                            data.putExtra("CUSTOMER_DETAILS_KEY", customer);
                            setResult(Activity.RESULT_OK, data);
                            // The screen closes only when the success dialog's button is pressed.
                            showSuccessDialog(R.string.dialog_title_success, R.string.customer_approved, (dialog, which) -> finish());
                        } catch (Exception e) {
                            // onError shows the exception's message in an error dialog.
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideProgress();
                        showErrorDialog(R.string.dialog_title_error, t.getMessage());
                    }
                });
    }

    /** After a location update the screen shows the new position, as the local copy now holds it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, as is any result other than RESULT_OK.
        if (requestCode == REQUEST_UPDATE_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra reads as 0.0 rather than null; for example, a result without
            // LATITUDE sets the latitude to 0.0.
            customer.setLatitude(data.getDoubleExtra("LATITUDE", 0));
            customer.setLongitude(data.getDoubleExtra("LONGITUDE", 0));
            // The changed copy is written to the local CustomerRepository.
            new CustomerRepository(this).update(customer);
            // Visibility and text are redone, so the view-location button appears now that both
            // coordinates are set.
            applyVisibility();
            populateViews();
        }
    }
}
