/*
 * Shows one sample requisition passed in by intent, refreshes it from the server, and lets a
 * permitted user approve it with per-product quantities or reject it. The base class drives the
 * hooks below: readIntentExtras loads the serialized requisition and the
 * isPrimaryOrder/isForProject flags, bindViews finds the widgets, loadPermissions reads the
 * auto-approve setting, and reloadData starts RequisitionDetailsApi. onResponse swaps in the
 * fetched requisition, and onDataReady then redraws the header and the product rows. Approval goes
 * through a dialog that writes approvedQuantity onto the requisition's products before
 * RequisitionApprovalApi submits them, and that response shows a message and reloads. The two
 * flags choose which of the customer, distributor and project blocks are filled and shown, and
 * which permission gates the buttons.
 */
package com.dalveno.generic.ui.requisition;

import base.BaseActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.SampleRequisiteProductDTO;
import com.dalveno.generic.dto.SampleRequisitionDTO;
import com.dalveno.rtm.R;

import exception.MissingDataException;

import helper.ApproveDailyHelper;
import helper.PermissionChecker;
import helper.VisitPermissionUtils;

import api.RequisitionApprovalApi;
import api.RequisitionDetailsApi;

import java.util.List;
import java.util.Locale;

import logging.Logger;

import api.ApiError;
import api.ClaimResponseListener;
import api.ApiResult;

import enums.PermissionKey;
import enums.ConfigKey;

import utils.UiUtils;
import u9.ValidationUtils;

/**
 * Both the details fetch and the approval submit report back to onResponse, which tells them apart
 * by the result's tag.
 */
public class SampleRequisitionDetailsActivity extends BaseActivity implements ClaimResponseListener {

    //Customer details
    private TextView customerNameView;
    private TextView customerCodeView;
    private TextView customerAddressView;

    private TextView distributorNameView;
    private TextView distributorCodeView;
    private TextView distributorAddressView;

    private TextView shippingAddressView;

    //Project details
    private TextView projectNameView;
    private TextView projectCodeView;
    private TextView projectAddressView;

    //Requisition details
    private TextView createdByView;
    private TextView createdAtView;
    private TextView approvedByView;
    private TextView approvedAtView;
    private TextView statusView;
    private TextView approvedQuantityView;
    private TextView approvalNoteView;
    private TextView expectedDateView;

    //Product list
    private LinearLayout productListLayout;

    //Buttons
    private Button submitButton;
    private Button rejectButton;

    /**
     * Starts as the copy read from the intent extras and is replaced by the server copy in
     * onResponse; every bind step and updateViewState read it.
     */
    private SampleRequisitionDTO requisition;

    /**
     * From the extras, defaulting to false: true selects distributor handling and the distributor
     * approval permission, false selects retailer handling with customer lines; isForProject
     * overrides both.
     */
    boolean isPrimaryOrder;
    boolean isForProject;
    /**
     * Read from configuration in loadPermissions; when true, product rows and the
     * approved-quantity view show approved quantities even before the requisition is approved.
     */
    private boolean autoApproveSample;

    /**
     * Builds one cell of a product row with width 0 and weight 3, so the cells share the row width
     * equally whatever their text length; with three cells, each gets a third.
     */
    private TextView createValueView(String text) {
        final TextView view = new TextView(this);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
        view.setPadding(10, 10, 10, 10);
        view.setLayoutParams(layoutParams);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(
                ContextCompat.getColor(this, R.color.colorTextBlack)
        );
        return view;
    }

    /**
     * Reassigned from requisition.getRequisiteProductList() in bindProductList and
     * showApprovalDialog; submitApproval sends whatever list it holds at that moment.
     */
    private List<SampleRequisiteProductDTO> requisiteProducts;

    private void onApproveClicked() {
        showApprovalDialog();
    }

    /**
     * Rejects at once with no dialog, sending only the id, approved=false and a null note; the
     * result arrives in onResponse under RequisitionApprovalApi.TAG.
     */
    private void submitRejection() {
        // API call
        SampleRequisitionDTO dto = new SampleRequisitionDTO();
        dto.setId(requisition.getId());
        dto.setApproved(false);
        final List<SampleRequisiteProductDTO> requisiteProductList = dto.getRequisiteProductList();
        dto.setRequisiteProductList(requisiteProductList);
        dto.setApprovalNote(null);
        new RequisitionApprovalApi(this, this).submit(dto);
    }

    private void onSubmitClicked(View view) {
        onApproveClicked();
    }

    private void onRejectClicked(View view) {
        submitRejection();
    }

    /**
     * Attaches the product list whose approvedQuantity values the dialog edited, and closes the
     * dialog before the request starts; the result is handled in onResponse.
     */
    private void submitApproval(SampleRequisitionDTO dto, AlertDialog finalDialog, View v) {
        dto.setRequisiteProductList(requisiteProducts);
        finalDialog.dismiss();
        RequisitionApprovalApi requisitionApprovalApi = new RequisitionApprovalApi(
                this, this);
        Logger.debug(dto.toString());
        requisitionApprovalApi.submit(dto);
    }

    /**
     * Fills either the distributor block (plus the retailer lines for non-primary orders) or the
     * project block, then the fields common to both; it does nothing until a requisition is
     * present.
     */
    private void bindRequisitionInfo() {
        if (requisition == null) return;

        //Either Distributor or Project data is present
        if (!isForProject) { //if for distributor
            //Distributor Details
            DistributorDTO distributor = requisition.getDistributor();
            // Empty defaults mean the distributor views are still set, to blank or label-only
            // text, when the requisition has no distributor.
            String dName = ""; String dCode = ""; String dAddress = "";
            if (distributor != null) {
                dName = distributor.getName();
                dCode = String.format(getResources().getString(R.string.distributor_code_tv), distributor.getCode());
                dAddress = String.format(getResources().getString(R.string.distributor_address_tv), distributor.getAddress());
            }

            // For retailer orders each distributor line gets the distributor label in front, e.g.
            // name "X" becomes "<label>: X" and the already formatted code text becomes "<label>
            // <code text>".
            if (!isPrimaryOrder) { //if for retailer, add 'distributor' to show Customer-Distributor relations
                dName = getResources().getString(R.string.distributor) + ": " + dName;
                dCode = getResources().getString(R.string.distributor) + " " + dCode;
                dAddress = getResources().getString(R.string.distributor) + " " + dAddress;

                //Customer Details (only for non-primary)
                CustomerDTO customerDTO = null;
                // The customer lines are written only when a retailer is present; otherwise they
                // keep whatever text the layout gave them.
                if (requisition.getRetailer() != null)
                    customerDTO = requisition.getRetailer();

                if (customerDTO != null) { //if customer details available
                    customerNameView.setText(String.format("%s", customerDTO.getCustomerName()));
                    customerCodeView.setText(
                            String.format(getResources().getString(R.string.customer_code_tv), customerDTO.getCustomerCode()));
                    customerAddressView.setText(
                            String.format(getResources().getString(R.string.customer_address_tv), customerDTO.getAddress()));
                }
            }

            //set Distributor Details
            distributorNameView.setText(dName);
            distributorCodeView.setText(dCode);
            distributorAddressView.setText(dAddress);
        }
        //If for Project
        else if (requisition.getProject() != null) { //if project details available
            //set project data
            projectNameView.setText(String.format("%s", requisition.getProject().getName()));
            projectCodeView.setText(
                    String.format(getResources().getString(R.string.project_code_tv), requisition.getProject().getCode()));
            projectAddressView.setText(
                    String.format(getResources().getString(R.string.project_address_tv), requisition.getProject().getAddress()));
        }

        //order details
        if (requisition.getShippingAddress() != null) {
            shippingAddressView.setText(
                    String.format(getResources().getString(R.string.requisition_shipping_address), requisition.getShippingAddress()));
        }

        if (requisition.getExpectedDate() != null) {
            expectedDateView.setText(String.format(getResources().getString(
                    R.string.requisition_expected_date), requisition.getExpectedDate()));
        }

        if (requisition.getUser() != null)//created by
            createdByView.setText(String.format(getResources().getString(R.string.order_created_by), requisition.getUser().getUserName()));

        createdAtView.setText(String.format(getResources().getString(R.string.order_created_at), requisition.getCreatedAt()));

        if (requisition.getApprovedBy() != null) { //approval info
            approvedByView.setText(String.format(getResources().getString(R.string.order_approved_by), requisition.getApprovedBy().getUserName()));
            approvedAtView.setText(String.format(getResources().getString(R.string.order_approved_at), requisition.getLastTimestamp()));
        }
        if (requisition.getApprovalNote() != null) //if approval note present
            approvalNoteView.setText(String.format(getResources().getString(R.string.approval_note), requisition.getApprovalNote()));

        // Approval is tri-state: null means pending, true approved and false rejected.
        if (requisition.getApproved() == null)
            statusView.setText(String.format("%s", getString(R.string.order_status_pending)));
        else if (requisition.getApproved())
            statusView.setText(String.format("%s", getString(R.string.order_status_approved)));
        else
            statusView.setText(String.format("%s", getString(R.string.order_status_rejected)));
    }

    /**
     * Rebuilds the product table: rows are removed first so a reload after approval does not
     * duplicate them, and entries that are null or have no product are skipped.
     */
    private void bindProductList() {
        if (requisition == null) return;

        //init requisite products
        requisiteProducts = requisition.getRequisiteProductList();

        //Clear existing data if found before setting Product list
        productListLayout.removeAllViews();

        //Create the product list
        for (SampleRequisiteProductDTO productDTO : requisiteProducts) {
            if (productDTO == null) continue;
            ProductDTO product = productDTO.getProduct();
            if (product == null) continue;

            LinearLayout singleRowLayout = new LinearLayout(this);
            singleRowLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            singleRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            singleRowLayout.setGravity(Gravity.CENTER);

            //Create and add product info to view
            singleRowLayout.addView(createValueView(String.format("%s", product.getName())));

            //Quantity
            singleRowLayout.addView(createValueView(String.format(Locale.US, "%d", productDTO.getQuantity().intValue())));
            // The approved column appears only when auto-approve is on or the requisition is
            // approved, so pending rows have two cells and approved rows three.
            if (autoApproveSample || ValidationUtils.isTrue(requisition.getApproved()))
                singleRowLayout.addView(createValueView(String.format(Locale.US, "%d", productDTO.getApprovedQuantity().intValue())));

            //Add the row view to the product list
            productListLayout.addView(singleRowLayout);
        }
    }

    private void onPostBind() {
    }

    @SuppressLint("SetTextI18n")
    private void showApprovalDialog() {
        // Shows the dialog first and fills its list afterwards; the views are found in the
        // inflated layout, so they can be filled after show().
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.custom_requisition_dialog, null);

        b.setView(layout);
        b.setTitle(R.string.dialog_title_approve);

        //create dialog and show
        final AlertDialog finalDialog = b.create();
        finalDialog.show();

        //add buttons and listeners on the custom layout
        final LinearLayout itemListMainLayout = layout.findViewById(R.id.ll);
        final Button doneButton = layout.findViewById(R.id.btn_done);
        final EditText approvalNoteInput = layout.findViewById(R.id.et_approval_note);

        //display the product list
        AlertDialog.Builder productListDialog = new AlertDialog.Builder(this);
        productListDialog.setTitle(R.string.dialog_title_approve);

        //copy the requested quantity to approved quantity
        requisiteProducts = requisition.getRequisiteProductList();
        for (SampleRequisiteProductDTO dto : requisiteProducts) {
            if (dto == null) continue;
            dto.setApprovedQuantity(dto.getQuantity());
        }

        // Clears any rows left in the dialog layout before adding one row per product.
        itemListMainLayout.removeAllViews();
        for (SampleRequisiteProductDTO requisiteProduct : requisition.getRequisiteProductList()) {
            if (requisiteProduct == null || requisiteProduct.getProduct() == null) continue;
            View requisiteItemLayout = LayoutInflater.from(this)
                    .inflate(R.layout.requisite_item, null);

            // Adding the Views
            TextView tv_product_name = requisiteItemLayout.findViewById(R.id.tv_product_name);
            TextView tv_request_quantity = requisiteItemLayout.findViewById(R.id.tv_request_quantity);
            EditText tv_approved_quantity = requisiteItemLayout.findViewById(R.id.tv_approved_quantity);

            tv_product_name.setText(requisiteProduct.getProduct().getName());
            tv_request_quantity.setText(String.valueOf(requisiteProduct.getQuantity().intValue()));
            tv_approved_quantity.setText(String.valueOf(requisiteProduct.getApprovedQuantity().intValue()));

            //Approved Quantity change listener and setter
            tv_approved_quantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //Update the approved quantity
                    try {
                        // Parses the field as a double and stores it only when it differs; empty
                        // or non-numeric text throws, and the catch leaves the last valid value in
                        // place, so deleting "5" to "" keeps 5.0.
                        if (Double.parseDouble(s.toString()) != requisiteProduct.getApprovedQuantity())
                            requisiteProduct.setApprovedQuantity(Double.parseDouble(s.toString()));
                    } catch (final Exception e) {/** Ignore **/}

                    //log the updated quantities
                    for (SampleRequisiteProductDTO item : requisition.getRequisiteProductList()) {
                        if (item != null)
                            Logger.debug("item after: "+item.getQuantity()+", "+item.getApprovedQuantity());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            //Add the view to the dialog
            itemListMainLayout.addView(requisiteItemLayout);
        }

        //add to dialog
        productListDialog.setView(itemListMainLayout);

        //Centralized dto
        final SampleRequisitionDTO dto = new SampleRequisitionDTO();
        dto.setApproved(true);
        dto.setId(requisition.getId());

        //add the listeners
        doneButton.setOnClickListener(v -> {
            //take the note entered by the user
            dto.setApprovalNote(approvalNoteInput.getText().toString());
            submitApproval(dto, finalDialog, v);
        });
    }

    /**
     * Uses the id of the current requisition; the result comes back to onResponse under
     * RequisitionDetailsApi.TAG.
     */
    private void fetchRequisitionDetails() {
        new RequisitionDetailsApi(this, this)
                .fetch(requisition.getId());
    }

    // ========================================================================
    // Overriding methods
    // ========================================================================

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_sample_requisition_details);
    }

    @Override
    protected void readIntentExtras() {
        // These keys match the ones SampleRequisitionListActivity puts when it opens this screen;
        // when there are no extras, the flags stay false and requisition stays null.
        super.readIntentExtras();
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPrimaryOrder = bundle.getBoolean("IS_PRIMARY_ORDER", false);
            isForProject = bundle.getBoolean("IS_FOR_PROJECT", false);
            requisition = (SampleRequisitionDTO) bundle.getSerializable("REQUISITION");
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        submitButton.setOnClickListener(this::onSubmitClicked);
        rejectButton.setOnClickListener(this::onRejectClicked);
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        autoApproveSample = ApproveDailyHelper.isEnabled(this, ConfigKey.AUTO_APPROVE_SAMPLE_REQUISITION);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Also called after an approval response, so the status, buttons and approved columns
        // reflect the server's new state.
        fetchRequisitionDetails();
    }

    @Override
    public void onResult(ApiResult response) {
        if (response == null) return;

        if (ValidationUtils.isEqual(response.getKey(),
            RequisitionDetailsApi.TAG)) {
            try {
                // An ApiError payload is turned into an exception so that it joins the same catch;
                // failures are only printed and the screen keeps its previous data.
                if (response.getData() instanceof ApiError) throw new Exception();
                SampleRequisitionDTO data =  (SampleRequisitionDTO) response.getData();
                if (data == null) throw new MissingDataException("Requisition Details");
                //have data, assign to global data
                requisition = data;
                // Redraws the header and product rows from the new requisition.
                populateViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (ValidationUtils.isEqual(response.getKey(),
            RequisitionApprovalApi.TAG)) {
            try {
                if (response.getData() instanceof ApiError) throw new Exception();
                // A true result shows the approve message and false the reject message; null falls
                // back to the generic success text, while a payload that is not a Boolean throws
                // and is only printed.
                Boolean success = (Boolean) response.getData();
                int msgCode = R.string.operation_successful;
                if (ValidationUtils.isTrue(success))
                    msgCode = R.string.approve_successful;
                else if (ValidationUtils.isFalse(success))
                    msgCode = R.string.reject_successful;
                UiUtils.showDialog(this, R.string.dialog_title_success, msgCode);

                //perform reload on success
                loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        customerNameView = findViewById(R.id.tv_customer_name);
        customerCodeView = findViewById(R.id.tv_customer_code);
        customerAddressView = findViewById(R.id.tv_customer_address);

        distributorNameView = findViewById(R.id.tv_distributor_name);
        distributorCodeView = findViewById(R.id.tv_distributor_code);
        distributorAddressView = findViewById(R.id.tv_distributor_address);

        shippingAddressView = findViewById(R.id.tv_shipping_address);

        //Projects
        projectNameView = findViewById(R.id.tv_project_name);
        projectCodeView = findViewById(R.id.tv_project_code);
        projectAddressView = findViewById(R.id.tv_project_address);

        //other data
        approvedQuantityView = findViewById(R.id.tv_approved_quantity);
        createdByView = findViewById(R.id.tv_created_by);
        createdAtView = findViewById(R.id.tv_created_at);
        approvedByView = findViewById(R.id.tv_approved_by);
        approvedAtView = findViewById(R.id.tv_approved_at);
        statusView = findViewById(R.id.tv_status);
        approvalNoteView = findViewById(R.id.tv_approval_note);
        expectedDateView = findViewById(R.id.tv_expected_date);

        //Product list
        productListLayout = findViewById(R.id.ll_product_list);

        //buttons
        submitButton = findViewById(R.id.btn_submit);
        rejectButton = findViewById(R.id.btn_reject);
    }

    @Override
    protected void populateViews() {
        // Header first, then the empty post-bind hook, then the product rows, which reassign
        // requisiteProducts from the new requisition.
        super.populateViews();
        bindRequisitionInfo();
        onPostBind();
        bindProductList();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();

        // Distributor lines show for every non-project requisition; customer lines show only for
        // retailer requisitions that are not for a project.
        setVisible(distributorNameView, !isForProject);
        setVisible(distributorCodeView, !isForProject);
        setVisible(distributorAddressView, !isForProject);

        setVisible(customerAddressView, !isPrimaryOrder && !isForProject);

        setVisible(projectNameView, isForProject);
        setVisible(projectCodeView, isForProject);
        setVisible(projectAddressView, isForProject);

        setVisible(customerNameView, !isPrimaryOrder && !isForProject);
        setVisible(customerCodeView, !isPrimaryOrder && !isForProject);

        // The approved-quantity view follows the same rule as the approved column in
        // bindProductList, and the approval note shows only once the requisition is approved.
        setVisible(approvedQuantityView, autoApproveSample || ValidationUtils.isTrue(requisition.getApproved()));
        setVisible(approvalNoteView, ValidationUtils.isTrue(requisition.getApproved()));
        VisitPermissionUtils.isCreatedByCurrentUser(this, requisition.getCreatedBy());

        // Approve shows only when the user holds the permission for this requisition's kind and it
        // is still pending; for example, an approved retailer requisition hides it even with the
        // retailer permission.
        if (isForProject)
            setVisible(submitButton, PermissionChecker.hasPermission(this, PermissionKey.APPROVE_SAMPLE_REQUISITION_FOR_PROJECT)
                    && requisition != null && requisition.getApproved() == null);
        else if (isPrimaryOrder)
            setVisible(submitButton, PermissionChecker.hasPermission(this, PermissionKey.APPROVE_SAMPLE_REQUISITION_FOR_DISTRIBUTOR)
                    && requisition != null && requisition.getApproved() == null);
        else
            setVisible(submitButton, PermissionChecker.hasPermission(this, PermissionKey.APPROVE_SAMPLE_REQUISITION_FOR_RETAILER)
                    && requisition != null && requisition.getApproved() == null);

        // Reject uses the same rule as approve, so the two buttons always appear or hide together.
        if (isForProject)
            setVisible(rejectButton, PermissionChecker.hasPermission(this, PermissionKey.APPROVE_SAMPLE_REQUISITION_FOR_PROJECT)
                    && requisition != null && requisition.getApproved() == null);
        else if (isPrimaryOrder)
            setVisible(rejectButton, PermissionChecker.hasPermission(this, PermissionKey.APPROVE_SAMPLE_REQUISITION_FOR_DISTRIBUTOR)
                    && requisition != null && requisition.getApproved() == null);
        else
            setVisible(rejectButton, PermissionChecker.hasPermission(this, PermissionKey.APPROVE_SAMPLE_REQUISITION_FOR_RETAILER)
                    && requisition != null && requisition.getApproved() == null);
    }
}
