/*
 * Shows one order in full and lets the user edit, approve, reject or close it, and add invoices or
 * deliveries for it. Two flags read from the intent pick one of four order kinds: dealer,
 * retailer-to-dealer, primary and secondary. That choice selects the config keys, permission keys,
 * fetch and close endpoints and the DTO subtypes that are read. Data flows from a fetch into the
 * shared order field, then updateViews renders it; a second fetch fills invoiceList when the order
 * reports invoices. Some requests answer through onApiResult by event key and others through
 * inline callbacks, and both end in the same render methods.
 */
package com.dalveno.generic.ui.order;

import exception.MissingDataException;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import base.BaseActivity;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.dto.CreditOptionDTO;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DealerInvoiceDTO;
import com.dalveno.generic.dto.DealerOrderDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorInvoiceDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.OrderOfferDTO;
import com.dalveno.generic.dto.PrimaryOrderDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.RetailerToDealerInvoiceDTO;
import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.dto.TransportModeDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.generic.response.CustomerInvoiceListResponse;
import com.dalveno.generic.response.CustomerInvoiceListResponseData;
import com.dalveno.generic.response.DealerInvoiceListResponseData;
import com.dalveno.generic.response.DistributorInvoiceListResponse;
import com.dalveno.generic.response.DistributorInvoiceListResponseData;
import com.dalveno.generic.response.OrderApproveResponse;
import com.dalveno.generic.response.OrderApproveResponseData;
import com.dalveno.generic.response.PrimaryOrderDetailsResponse;
import com.dalveno.generic.response.PrimaryOrderDetailsResponseData;
import com.dalveno.generic.response.RetailerToDealerInvoiceListResponseData;
import com.dalveno.generic.response.SecondaryOrderDetailsResponse;
import com.dalveno.generic.response.SecondaryOrderDetailsResponseData;
import com.dalveno.generic.ui.delivery.DeliveryAddActivity;
import com.dalveno.generic.ui.invoice.InvoiceAddActivity;
import com.dalveno.generic.ui.invoice.InvoiceDetailsActivity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import f3.DealerInvoiceRequest;
import dealerorder.DealerOrderRequest;

import helper.ApiClientProvider;
import helper.ApproveDailyHelper;
import d2.FeatureHelper;
import helper.OrderItemHelper;
import helper.PermissionChecker;
import helper.ProductNameHelper;
import helper.VisitPermissionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import services.CustomerInvoiceService;
import services.DistributorInvoiceService;
import api.DealerOrderService;
import api.PrimaryOrderService;
import api.RetailerToDealerOrderService;
import api.SecondaryOrderService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import enums.ConfigKey;
import n1.FeatureType;
import enums.OrderStatus;
import enums.PermissionKey;

import primaryorder.PrimaryOrderCloseRequest;

import l5.RetailerToDealerInvoiceRequest;
import retailertodealerorder.RetailerToDealerCloseRequest;
import retailertodealerorder.RetailerToDealerOrderRequest;

import utils.AmountFormatter;
import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import databinding.OrderDetailsCampaignListItemBinding;

/**
 * Implements ClaimResponseListener so that request objects built with this activity as listener
 * deliver their results to onApiResult. The overridden base-class hooks split setup into steps
 * that all share the fields below, so a step must not read a field that a later step fills.
 */
public class OrderDetailsActivity extends BaseActivity implements ClaimResponseListener {

    /* UI */
    private TextView customerNameView, customerCodeView, customerAddressView, distributorNameView, distributorCodeView, distributorAddressView, dealerNameView, dealerCodeView, dealerAddressView, marketView, createdByView,
                    createdAtView, forwardedByView, forwardedAtView, approvedByView, approvedAtView, paymentTypeView, creditOptionView, transportModeView, deliveryDateView, discountTitleView, totalPriceView, totalQuantityView,
                    transportCostView, discountView, discountAmountView, adjustmentView, netPayableView, averagePricePerVolumeView, commentView, noInvoiceView, statusView;
    private CardView averagePriceCard;
    private ImageView commentIconView;
    private LinearLayout productListLayout, transportCostLayout, additionalDiscountLayout, adjustmentLayout, campaignLayout, campaignProductListLayout, invoiceLayout, invoiceTableLayout, invoiceListLayout;
    private Button orderEditButton, approveButton, rejectButton, invoiceAddButton, deliveryAddButton, invoiceAndDeliveryAddButton, orderCloseButton;

    /* CONSTANTS */
    private final int editRequestCode = 101, invoiceAddRequestCode = 102, deliveryAddRequestCode = 103;

    /* Flags */
    private boolean isForDealerOrder, isPrimaryOrder, orderQuantityWholeOnly, discountInPercentage, creditOptionVisible, transportModeVisible , additionalDiscountOnDiscountedTotal, additionalDiscountApplicable, adjustmentApplicable, automaticDeliveryEnabled;

    /* Data */
    private OrderBaseDTO order;
    /**
     * Holds the product lines of the current order, taken from whichever subtype matches the kind.
     * populateProductList assigns it only when the subtype matches, so otherwise it keeps its
     * earlier value.
     */
    private List<? extends OrderDetailsBaseDTO> orderDetailList;
    /**
     * Holds any of the four invoice DTO types, depending on the kind. It is null when the order
     * reports no invoices or none have been fetched yet. updateButtons and openDeliveryAdd read
     * it, and populateInvoices draws it.
     */
    private List<? extends OrderBaseDTO> invoiceList;
    /**
     * Set in updateViews and used by the failure callbacks of the inline network calls to show
     * their error dialog.
     */
    private Context dialogContext;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_order_details);
    }

    /**
     * The ORDER extra only needs a usable id, because loadData fetches the full record by that id
     * and the result replaces this field. Without extras both flags stay false, which selects the
     * secondary-order path everywhere.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isPrimaryOrder = extras.getBoolean("IS_PRIMARY_ORDER", false);
            isForDealerOrder = extras.getBoolean("FOR_DEALER_ORDER", false);
            order = (OrderBaseDTO) extras.getSerializable("ORDER");
        }
    }

    // EVENT HANDLER
    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Each button maps to one handler. The invoice-and-delivery button reuses the invoice add
        // screen; only its enabled condition differs.
        orderEditButton.setOnClickListener(this::onOrderEditClick);
        approveButton.setOnClickListener(this::onApproveClick);
        rejectButton.setOnClickListener(this::onRejectClick);
        invoiceAddButton.setOnClickListener(this::onInvoiceAddClick);
        deliveryAddButton.setOnClickListener(this::onDeliveryAddClick);
        invoiceAndDeliveryAddButton.setOnClickListener(this::onInvoiceAndDeliveryAddClick);
        orderCloseButton.setOnClickListener(this::onOrderCloseClick);
    }

    @Override
    protected void loadPreferences() {
        // Every switch below depends on isForDealerOrder and isPrimaryOrder, so readIntentExtras
        // must already have run. Example: a retailer-to-dealer order (for dealer, not primary)
        // reads SET_DISCOUNT_FOR_CUSTOMER_IN_PERCENTAGE and
        // SECONDARY_ORDER_VIEW_PAYMENT_CASH_CREDIT_OPTION.
        super.loadPreferences();
        orderQuantityWholeOnly = ApproveDailyHelper.isEnabled(this, ConfigKey.ORDER_QUANTITY_CAN_NOT_BE_FRACTIONAL);
        ConfigKey key;
        // Secondary and retailer-to-dealer orders share the customer discount key; only dealer and
        // primary orders have their own key.
        if (isForDealerOrder) {
            key = isPrimaryOrder ? ConfigKey.SET_DISCOUNT_FOR_DEALER_IN_PERCENTAGE : ConfigKey.SET_DISCOUNT_FOR_CUSTOMER_IN_PERCENTAGE;
        } else {
            key = isPrimaryOrder ? ConfigKey.SET_DISCOUNT_FOR_DISTRIBUTOR_IN_PERCENTAGE : ConfigKey.SET_DISCOUNT_FOR_CUSTOMER_IN_PERCENTAGE;
        }
        discountInPercentage = ApproveDailyHelper.isEnabled(this, key);
        if (isForDealerOrder) {
            // Dealer orders read their own payment-option key, while retailer-to-dealer orders
            // share the secondary-order key.
            key = isPrimaryOrder ? ConfigKey.DEALER_ORDER_VIEW_PAYMENT_CASH_CREDIT_OPTION : ConfigKey.SECONDARY_ORDER_VIEW_PAYMENT_CASH_CREDIT_OPTION;
        } else {
            key = isPrimaryOrder ? ConfigKey.PRIMARY_ORDER_VIEW_PAYMENT_CASH_CREDIT_OPTION : ConfigKey.SECONDARY_ORDER_VIEW_PAYMENT_CASH_CREDIT_OPTION;
        }
        creditOptionVisible = ApproveDailyHelper.isEnabled(this, key);
        // A single key serves every kind. updateButtons still limits transport mode and cost to
        // primary non-dealer orders.
        transportModeVisible = ApproveDailyHelper.isEnabled(this, ConfigKey.TAG_TRANSPORT_MODE_WITH_PRIMARY_ORDER);
        key = isForDealerOrder ?
                (isPrimaryOrder ? ConfigKey.FOR_DEALER_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL : ConfigKey.FOR_RETAILER_TO_DEALER_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL) :
                (isPrimaryOrder ? ConfigKey.FOR_PRIMARY_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL : ConfigKey.FOR_SECONDARY_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL);
        additionalDiscountOnDiscountedTotal = ApproveDailyHelper.isEnabled(this, key);
        key = isForDealerOrder ?
                (isPrimaryOrder ? ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_DEALER_ORDER : ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_RETAILER_TO_DEALER_ORDER) :
                (isPrimaryOrder ? ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_PRIMARY_ORDER : ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_SECONDARY_ORDER);
        additionalDiscountApplicable = ApproveDailyHelper.isEnabled(this, key);
        key = isForDealerOrder ?
                (isPrimaryOrder  ? ConfigKey.APPLY_ADJUSTMENT_ON_DEALER_ORDER : ConfigKey.APPLY_ADJUSTMENT_ON_RETAILER_TO_DEALER_ORDER) :
                (isPrimaryOrder ? ConfigKey.APPLY_ADJUSTMENT_ON_PRIMARY_ORDER : ConfigKey.APPLY_ADJUSTMENT_ON_SECONDARY_ORDER);
        adjustmentApplicable = ApproveDailyHelper.isEnabled(this, key);
        // Primary non-dealer orders pass a null key here, and the other three kinds each read
        // their own key. The result decides which of the two invoice buttons updateButtons can
        // enable.
        key = isForDealerOrder ?
                (isPrimaryOrder  ? ConfigKey.AUTOMATIC_DELIVERY_ON_DEALER_INVOICE : ConfigKey.AUTOMATIC_DELIVERY_ON_RETAILER_TO_DEALER_INVOICE) :
                (isPrimaryOrder ? null: ConfigKey.AUTOMATIC_DELIVERY_ON_CUSTOMER_INVOICE);
        automaticDeliveryEnabled = ApproveDailyHelper.isEnabled(this, key);
    }

    /**
     * Starts the fetch for the current kind, and all four paths read order's id. Results arrive
     * later: in onApiResult for dealer and retailer-to-dealer orders, and in the inline callbacks
     * of fetchPrimaryOrder and fetchSecondaryOrder for the others. It is rerun after a successful
     * close and after a child screen returns RESULT_OK.
     */
    @Override
    protected void loadData() {
        super.loadData();
        if(isForDealerOrder){
            if (isPrimaryOrder) {
                fetchDealerOrder();
            } else {
                fetchRetailerToDealerOrder();
            }
        } else {
            if (isPrimaryOrder) {
                fetchPrimaryOrder();
            } else {
                fetchSecondaryOrder();
            }
        }
    }

    /**
     * Routes results from request objects by event key. Data that is an ApiError is turned into an
     * exception, so it lands in the same catch as a bad cast or missing data. Each branch returns
     * on success, so the shared printStackTrace at the end runs only after a caught exception;
     * unmatched event keys return without doing anything.
     */
    @Override
    public void onResult(ApiResult result) {
        if (result == null) return;

        Exception err;
        // Stores the dealer order, then starts the invoice fetch only when getInvoiceCount is
        // above zero; otherwise invoiceList is cleared so rows from an earlier load are not kept.
        // updateViews runs at once, before invoices arrive, and the invoice branch below redraws
        // the table later.
        if (ValidationUtils.isEqual(result.getKey(), DealerOrderRequest.EVENT_KEY)) {
            try {
                if (result.getData() instanceof ApiError) throw new Exception();
                DealerOrderDTO dto = (DealerOrderDTO) result.getData();
                if (dto == null) throw new MissingDataException("Dealer Order");
                this.order = dto;
                if (order.getInvoiceCount() != null && order.getInvoiceCount() > 0) {
                    fetchDealerInvoices();
                } else {
                    invoiceList = null;
                }
                populateViews();
                return;
            } catch (Exception e) {
                err = e;
            }
        } else if (ValidationUtils.isEqual(result.getKey(), DealerInvoiceRequest.REQUEST_KEY)) {
            try {
                if (result.getData() instanceof ApiError) throw new Exception();
                DealerInvoiceListResponseData dto = (DealerInvoiceListResponseData) result.getData();
                if (dto == null) throw new MissingDataException("Data");
                List<DealerInvoiceDTO> list = dto.getContent();
                if (list == null) throw new MissingDataException("Dealer Invoice List");
                if (list.size() == 0) {
                    showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
                }
                this.invoiceList = list;
                populateInvoices();
                return;
            } catch (Exception e) {
                err = e;
            }
        } else if (ValidationUtils.isEqual(result.getKey(), RetailerToDealerOrderRequest.EVENT_KEY)) {
            try {
                if (result.getData() instanceof ApiError) throw new Exception();
                RetailerToDealerOrderDTO dto = (RetailerToDealerOrderDTO) result.getData();
                if (dto == null) throw new MissingDataException("Retailer to Dealer Order");
                this.order = dto;
                if (order.getInvoiceCount() != null && order.getInvoiceCount() > 0) {
                    fetchRetailerToDealerInvoices();
                } else {
                    invoiceList = null;
                }
                populateViews();
                return;
            } catch (Exception e) {
                err = e;
            }
        } else if (ValidationUtils.isEqual(result.getKey(), RetailerToDealerInvoiceRequest.REQUEST_KEY)) {
            try {
                if (result.getData() instanceof ApiError) throw new Exception();
                RetailerToDealerInvoiceListResponseData dto = (RetailerToDealerInvoiceListResponseData) result.getData();
                if (dto == null) throw new MissingDataException("Data");
                List<RetailerToDealerInvoiceDTO> list = dto.getContent();
                if (list == null) throw new MissingDataException("Retailer To Dealer Invoice List");
                if (list.size() == 0) {
                    showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
                }
                this.invoiceList = list;
                populateInvoices();
                return;
            } catch (Exception e) {
                err = e;
            }
        } else if(ValidationUtils.isEqual(result.getKey(), RetailerToDealerCloseRequest.EVENT_KEY)){
            try {
                if (result.getData() instanceof ApiError) throw new Exception();
                BaseAddResponse response = (BaseAddResponse) result.getData();
                handleCloseOrderResponse(response);
                return;
            } catch (Exception e) {
                showErrorDialog(R.string.dialog_title_error, e.getMessage());
                return;
            }
        } else if(ValidationUtils.isEqual(result.getKey(), PrimaryOrderCloseRequest.EVENT_KEY)){
            try {
                if (result.getData() instanceof ApiError) throw new Exception();
                showErrorDialog(R.string.dialog_title_success, R.string.order_close_submit_successful);
                loadData();
                return;
            } catch (Exception e) {
                err = e;
            }
        } else {
            return;
        }
        err.printStackTrace();
    }

    // HELPER
    @Override
    protected void createHelpers() {
        super.createHelpers();
    }

    @Override
    protected void bindViews() {
        // Looks up every view used later. updateViews, updateButtons and the populate methods use
        // these fields directly, so this must run before any of them.
        super.bindViews();
        customerNameView = findViewById(R.id.tv_customer_name);
        customerCodeView = findViewById(R.id.tv_customer_code);
        customerAddressView = findViewById(R.id.tv_customer_address);
        distributorNameView = findViewById(R.id.tv_distributor_name);
        distributorCodeView = findViewById(R.id.tv_distributor_code);
        distributorAddressView = findViewById(R.id.tv_distributor_address);
        dealerNameView = findViewById(R.id.tv_dealer_name);
        dealerCodeView = findViewById(R.id.tv_dealer_code);
        dealerAddressView = findViewById(R.id.tv_dealer_address);
        marketView = findViewById(R.id.tv_market);
        createdByView = findViewById(R.id.tv_created_by);
        createdAtView = findViewById(R.id.tv_created_at);
        forwardedByView = findViewById(R.id.tv_forwarded_by);
        forwardedAtView = findViewById(R.id.tv_forwarded_at);
        approvedByView = findViewById(R.id.tv_approved_by);
        approvedAtView = findViewById(R.id.tv_approved_at);
        paymentTypeView = findViewById(R.id.tv_payment_type);
        creditOptionView = findViewById(R.id.tv_credit_option);
        deliveryDateView = findViewById(R.id.tv_delivery_date);
        transportModeView = findViewById(R.id.tv_transport_mode);
        productListLayout = findViewById(R.id.ll_product_list);
        discountTitleView = findViewById(R.id.tv_discount_title);
        averagePriceCard = findViewById(R.id.cv_average_price_per_volume);
        commentIconView = findViewById(R.id.iv_comment_title);
        totalPriceView = findViewById(R.id.tv_total_price);
        totalQuantityView = findViewById(R.id.tv_total_quantity);
        transportCostLayout = findViewById(R.id.ll_transport_cost);
        transportCostView = findViewById(R.id.tv_transport_cost);
        additionalDiscountLayout = findViewById(R.id.ll_additional_discount);
        discountView = findViewById(R.id.tv_discount);
        discountAmountView = findViewById(R.id.tv_discount_amount);
        adjustmentLayout = findViewById(R.id.ll_adjustment);
        adjustmentView = findViewById(R.id.tv_adjustment);
        netPayableView = findViewById(R.id.tv_net_payable);
        campaignLayout = findViewById(R.id.ll_campaign);
        campaignProductListLayout = findViewById(R.id.ll_campaign_product_list);
        averagePricePerVolumeView = findViewById(R.id.tv_average_price_per_volume);
        commentView = findViewById(R.id.tv_comment);
        invoiceLayout = findViewById(R.id.ll_invoice);
        noInvoiceView = findViewById(R.id.tv_no_invoice);
        invoiceTableLayout = findViewById(R.id.ll_invoice_table);
        invoiceListLayout = findViewById(R.id.ll_invoice_list);
        orderEditButton = findViewById(R.id.btn_order_edit);
        approveButton = findViewById(R.id.btn_approve);
        rejectButton = findViewById(R.id.btn_reject);
        invoiceAddButton = findViewById(R.id.btn_invoice_add);
        deliveryAddButton = findViewById(R.id.btn_delivery_add);
        invoiceAndDeliveryAddButton = findViewById(R.id.btn_invoice_and_delivery_add);
        orderCloseButton = findViewById(R.id.btn_order_close);
        statusView = findViewById(R.id.tv_status);
    }

    @Override
    protected void populateViews() {
        // Renders the current order in a fixed sequence: header fields, discount column title,
        // product rows, campaigns, remarks, then invoices. populateInvoices also refreshes the
        // buttons. Remarks are written only when non-empty, so otherwise the view keeps whatever
        // text it had.
        super.populateViews();
        dialogContext = this;
        bindOrderDetails();
        updateDiscountTitle();
        populateProductList();
        populateCampaigns();
        if (ValidationUtils.isNotEmpty(order.getRemarks())) {
            commentView.setText(order.getRemarks());
        }
        populateInvoices();
    }

    @Override
    protected void applyVisibility() {
        // Recomputes visibility and enabled state from the flags, the order and invoiceList. It is
        // reached through populateInvoices, so it runs again after every order or invoice refresh.
        super.applyVisibility();
        // The condition reduces to isPrimaryOrder || !isForDealerOrder, so distributor lines are
        // hidden only for retailer-to-dealer orders.
        setVisible(distributorNameView, (isPrimaryOrder && isForDealerOrder) || isPrimaryOrder || !isForDealerOrder);
        setVisible(distributorCodeView, (isPrimaryOrder && isForDealerOrder) || isPrimaryOrder || !isForDealerOrder);
        setVisible(distributorAddressView, (isPrimaryOrder && isForDealerOrder) || isPrimaryOrder || !isForDealerOrder);
        setVisible(dealerNameView, isForDealerOrder);
        setVisible(dealerAddressView, isForDealerOrder);
        setVisible(dealerCodeView, isForDealerOrder);
        // Both parts require !isPrimaryOrder and together cover both values of isForDealerOrder,
        // so customer lines show exactly for secondary and retailer-to-dealer orders.
        setVisible(customerNameView, (!isPrimaryOrder && !isForDealerOrder) || (isForDealerOrder && !isPrimaryOrder));
        setVisible(customerAddressView, (!isPrimaryOrder && !isForDealerOrder) || (isForDealerOrder && !isPrimaryOrder));
        setVisible(customerCodeView, (!isPrimaryOrder && !isForDealerOrder) || (isForDealerOrder && !isPrimaryOrder));
        // The comment icon, forwarding lines and delivery date apply only to primary non-dealer
        // orders; transport mode and cost also need transportModeVisible. These match the
        // PrimaryOrderDTO fields that bindOrderDetails fills.
        setVisible(commentIconView, !isForDealerOrder && isPrimaryOrder);
        setVisible(paymentTypeView, creditOptionVisible);
        setVisible(transportModeView, !isForDealerOrder && isPrimaryOrder && transportModeVisible);
        // The average-price card is shown for primary and secondary orders and hidden for both
        // dealer kinds.
        setVisible(averagePriceCard, !isForDealerOrder);
        setVisible(forwardedByView, !isForDealerOrder && isPrimaryOrder);
        setVisible(forwardedAtView, !isForDealerOrder && isPrimaryOrder);
        setVisible(deliveryDateView, !isForDealerOrder && isPrimaryOrder);
        setVisible(transportCostLayout, !isForDealerOrder && isPrimaryOrder && transportModeVisible);
        setVisible(additionalDiscountLayout, additionalDiscountApplicable);
        setVisible(adjustmentLayout, adjustmentApplicable);
        setVisible(campaignLayout, FeatureHelper.isEnabled(this, FeatureType.CAMPAIGN));
        PermissionKey key;
        // Edit needs both the kind's permission and condition allowed. For primary orders allowed is the
        // fetched order's getCanEdit flag. For the other kinds the order must still be pending:
        // getIsApproved() is null, while true or false means it has already been decided.
        key = isForDealerOrder ? (isPrimaryOrder ? PermissionKey.EDIT_DEALER_ORDER : PermissionKey.EDIT_RETAILER_TO_DEALER_ORDER) : (isPrimaryOrder ? PermissionKey.EDIT_PRIMARY_ORDER : PermissionKey.SECONDARY_ORDER_OLD_EDIT_ORDER);
        boolean allowed;
        if (isForDealerOrder) allowed = order != null && order.getIsApproved() == null;
        else if(isPrimaryOrder) allowed = ((PrimaryOrderDTO)order).getCanEdit();
        else allowed = order != null && order.getIsApproved() == null;
        setPermissionEnabled(orderEditButton, key, allowed);
        // isCreator feeds the approve and reject rules for the non-primary kinds, which also need
        // the approve permission and a pending order.
        boolean isCreator=VisitPermissionUtils.isCreatedByCurrentUser(this, order.getCreatedBy());
        // Primary orders defer to getCanApprove from the fetched order. The reject block below
        // computes the very same condition, so the approve and reject buttons always appear or
        // hide together.
        if(isForDealerOrder){
            if(isPrimaryOrder) allowed = PermissionChecker.hasPermission(this, PermissionKey.APPROVE_DEALER_ORDER)&&isCreator && order!=null &&order.getIsApproved()==null;
            else allowed =  PermissionChecker.hasPermission(this, PermissionKey.APPROVE_RETAILER_TO_DEALER_ORDER)&&isCreator && order!=null && order.getIsApproved()==null;
        } else if (isPrimaryOrder) allowed = ((PrimaryOrderDTO)order).getCanApprove();
        else allowed =  PermissionChecker.hasPermission(this, PermissionKey.SECONDARY_ORDER_OLD_APPROVE_ORDER)&&isCreator && order!=null && order.getIsApproved()==null;
        setVisible(approveButton, allowed);
        if (isForDealerOrder) {
            if(isPrimaryOrder) allowed = PermissionChecker.hasPermission(this, PermissionKey.APPROVE_DEALER_ORDER) && isCreator && order != null && order.getIsApproved() == null;
            else allowed = PermissionChecker.hasPermission(this, PermissionKey.APPROVE_RETAILER_TO_DEALER_ORDER) && isCreator && order != null && order.getIsApproved() == null;
        } else {
            if(isPrimaryOrder) allowed =  ((PrimaryOrderDTO)order).getCanApprove();
            else allowed = PermissionChecker.hasPermission(this, PermissionKey.SECONDARY_ORDER_OLD_APPROVE_ORDER) && isCreator && order != null && order.getIsApproved() == null;
        }
        setVisible(rejectButton, allowed);
        key = isForDealerOrder ? (isPrimaryOrder ? PermissionKey.CREATE_DEALER_INVOICE : PermissionKey.CREATE_RETAILER_TO_DEALER_INVOICE) : (isPrimaryOrder ? PermissionKey.CREATE_DISTRIBUTOR_INVOICE : PermissionKey.CREATE_CUSTOMER_RETAILER_INVOICE);
        // Enabled only for an approved order that is not complete (getIsComplete null or false)
        // and only while automatic delivery is off. Example: approved true, complete null,
        // automatic false enables it; with automatic true the invoice action moves to
        // invoiceAndDeliveryAddButton.
        setPermissionEnabled(invoiceAddButton, key, order!=null && order.getIsApproved()!= null && order.getIsApproved() && (order.getIsComplete()==null || !order.getIsComplete()) && !automaticDeliveryEnabled);
        key = isForDealerOrder ? (isPrimaryOrder ? PermissionKey.VIEW_DEALER_INVOICE : PermissionKey.VIEW_RETAILER_TO_DEALER_INVOICE) : (isPrimaryOrder ? PermissionKey.VIEW_DISTRIBUTOR_INVOICE : PermissionKey.VIEW_CUSTOMER_RETAILER_INVOICE);
        // The whole invoice section, including the table and the no-invoice text, depends on the
        // kind's invoice view permission.
        setVisibilityByPermission(invoiceLayout, key);
        // allowed becomes true if any invoice of the kind's DTO type has status CREATED or
        // PARTIALLY_DELIVERED; null entries and other types are skipped. For invoices with
        // statuses [other, CREATED], delivery can be enabled, while a null or empty invoiceList
        // keeps it off.
        allowed = false;
        if (invoiceList != null) {
            for (OrderBaseDTO dto : invoiceList) {
                if (dto == null) continue;
                String status = null;
                if (isForDealerOrder) {
                    if (isPrimaryOrder) {
                        if (dto instanceof DealerInvoiceDTO) status = ((DealerInvoiceDTO) dto).getStatus();
                    } else {
                        if (dto instanceof RetailerToDealerInvoiceDTO) status = ((RetailerToDealerInvoiceDTO) dto).getStatus();
                    }
                } else {
                    if (isPrimaryOrder) {
                        if (dto instanceof DistributorInvoiceDTO) status = ((DistributorInvoiceDTO) dto).getStatus();
                    } else {
                        if (dto instanceof CustomerInvoiceDTO) status = ((CustomerInvoiceDTO) dto).getStatus();
                    }
                }
                if (ValidationUtils.isEqual(status, OrderStatus.CREATED.name()) || ValidationUtils.isEqual(status, OrderStatus.PARTIALLY_DELIVERED.name())) {
                    allowed = true;
                }
            }
        }
        key = isForDealerOrder ? (isPrimaryOrder ? PermissionKey.CREATE_DEALER_DELIVERY : PermissionKey.CREATE_RETAILER_TO_DEALER_DELIVERY) : (isPrimaryOrder ? PermissionKey.CREATE_DISTRIBUTOR_DELIVERY : PermissionKey.CREATE_CUSTOMER_DELIVERY);
        // Manual delivery is also blocked when automatic delivery is on.
        setPermissionEnabled(deliveryAddButton, key, allowed && !automaticDeliveryEnabled);
        key = isForDealerOrder ? ( isPrimaryOrder ? PermissionKey.CREATE_DEALER_INVOICE : PermissionKey.CREATE_RETAILER_TO_DEALER_INVOICE) : (isPrimaryOrder ? PermissionKey.CREATE_DISTRIBUTOR_INVOICE : PermissionKey.CREATE_CUSTOMER_RETAILER_INVOICE);
        // Uses the same approved and not-complete test as invoiceAddButton but requires automatic
        // delivery on. With equal permission, at most one of the two invoice buttons is enabled at
        // a time.
        setPermissionEnabled(invoiceAndDeliveryAddButton, key, order!=null && order.getIsApproved()!= null && order.getIsApproved() && (order.getIsComplete()==null || !order.getIsComplete()) && automaticDeliveryEnabled);
        key=isForDealerOrder ? (isPrimaryOrder ? PermissionKey.CLOSE_DEALER_ORDER : PermissionKey.CLOSE_RETAILER_TO_DEALER_ORDER): (isPrimaryOrder ? PermissionKey.CLOSE_PRIMARY_ORDER : PermissionKey.SECONDARY_ORDER_OLD_CLOSE_ORDER);
        // Close needs the kind's close permission and an approved, not yet complete order;
        // invoices and automatic delivery play no part.
        setPermissionEnabled(orderCloseButton, key, order!=null && order.getIsApproved()!= null && order.getIsApproved() && (order.getIsComplete()==null || !order.getIsComplete()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fetches again only when edit, invoice add or delivery add returns RESULT_OK. Cancelled
        // results and other request codes, including 1005 from openInvoiceDetails, leave the
        // screen as it is.
        super.onActivityResult(requestCode, resultCode, data);

        boolean actionOccurred= false;
        if(requestCode==editRequestCode) actionOccurred = resultCode == RESULT_OK;
        else if(requestCode==invoiceAddRequestCode) actionOccurred=resultCode==RESULT_OK;
        else if(requestCode==deliveryAddRequestCode) actionOccurred=resultCode == RESULT_OK;

        if(actionOccurred){
                loadData();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Fills the header text from order. The strings start empty, so a missing distributor, dealer
     * or customer gives blank lines rather than null text.
     */
    private void bindOrderDetails(){
        if(order==null) return;
        String customerName= "", customerAddress="",customerCode="", distributorName ="", distributorAddress="",distributorCode ="", dealerName="", dealerCode="",dealerAddress="", creditOption, deliveryDate, transportMode, status;
        DealerDTO dealer = null;
        CustomerDTO customer = null;
        // For dealer and secondary orders the distributor strings later get the distributor label
        // in front. Example: name X becomes "<label>: X", while code and address get "<label> ".
        // Primary orders keep the plain text.
        DistributorDTO distributor = order.getDistributor();
        if(distributor!=null){
            distributorName = distributor.getName();
            distributorCode = String.format(getResources().getString(R.string.distributor_code_tv), distributor.getCode());
            distributorAddress = String.format(getResources().getString(R.string.distributor_address_tv), distributor.getAddress());
        }
        if(isForDealerOrder) {
            if (isPrimaryOrder) {
                // Dealer fields are read only when order is the matching subtype. Otherwise dealer
                // stays null and the dealer views keep their earlier text.
                if (order instanceof DealerOrderDTO) {
                    dealer = ((DealerOrderDTO)order).getDealer();
                }
                if (dealer != null) {
                    dealerName = dealer.getName();
                    dealerCode = String.format(getResources().getString(R.string.dealer_code_tv), dealer.getCode());
                    dealerAddress = String.format(getResources().getString(R.string.dealer_address_tv), dealer.getAddress());
                    dealerNameView.setText(dealerName);
                    dealerCodeView.setText(dealerCode);
                    dealerAddressView.setText(dealerAddress);
                }
                distributorName=getResources().getString(R.string.distributor)+": "+ distributorName;
                distributorCode= getResources().getString(R.string.distributor)+" "+ distributorCode;
                distributorAddress=getResources().getString(R.string.distributor)+" "+ distributorAddress;
            } else {
                // The dealer name always goes to its view with a literal "Dealer: " prefix, so a
                // null dealer shows the prefix alone. The customer views are set only when a
                // customer exists.
                if (order instanceof RetailerToDealerOrderDTO) {
                        dealer = ((RetailerToDealerOrderDTO) order).getDealer();
                        customer = ((RetailerToDealerOrderDTO) order).getCustomer();
                }
                if (dealer != null) {
                    dealerName = dealer.getName();
                    dealerCode = String.format(getResources().getString(R.string.dealer_code_tv), dealer.getCode());
                    dealerAddress = String.format(getResources().getString(R.string.dealer_address_tv), dealer.getAddress());
                }
                if (customer != null) {
                    customerName = String.format("%s", customer.getCustomerName());
                    customerCode  = String.format(getResources().getString(R.string.customer_code_tv), customer.getCustomerCode());
                    customerAddress = String.format(getResources().getString(R.string.customer_address_tv), customer.getAddress());
                    customerNameView.setText(customerName);
                    customerCodeView.setText(customerCode);
                    customerAddressView.setText(customerAddress);
                }
                dealerNameView.setText("Dealer: "+dealerName);
                dealerCodeView.setText(dealerCode);
                dealerAddressView.setText(dealerAddress);
            }
        } else if (!isPrimaryOrder) { // secondary order
            distributorName=getResources().getString(R.string.distributor)+": "+distributorName;
            distributorCode= getResources().getString(R.string.distributor)+" "+distributorCode;
            distributorAddress=getResources().getString(R.string.distributor)+" "+distributorAddress;
            // set customer data
            if (order instanceof SecondaryOrderDTO) {
                customer = ((SecondaryOrderDTO)order).getCustomer();
            }
            if (customer != null) {
                customerName = String.format("%s", customer.getCustomerName());
                customerCode = String.format(getResources().getString(R.string.customer_code_tv), customer.getCustomerCode());
                customerAddress = String.format(getResources().getString(R.string.customer_address_tv), customer.getAddress());
                customerNameView.setText(customerName);
                customerCodeView.setText(customerCode);
                customerAddressView.setText(customerAddress);
            }
        }
        distributorNameView.setText(distributorName);
        distributorCodeView.setText(distributorCode);
        distributorAddressView.setText(distributorAddress);
        // Market, creator and approver lines are set only when present, and createdAt is always
        // formatted. Forwarding lines are set only for primary non-dealer orders that have a
        // forwarder. The approved-at text uses getLastTimestamp.
        if(order.getMarket()!=null) marketView.setText(UiUtils.formatString(this, R.string.common_market_tv, order.getMarket().getMarketName()));
        if(order.getCreatedBy()!=null) createdByView.setText(String.format(getResources().getString(R.string.order_created_by), order.getCreatedBy().getUserName()));
        createdAtView.setText(String.format(getResources().getString(R.string.order_created_at), order.getCreatedAt()));
        if(isPrimaryOrder && !isForDealerOrder && order.getForwardedBy()!=null){
            forwardedByView.setText(UiUtils.formatString(this, R.string.common_forwarded_by, order.getForwardedBy().getUserName()));
            forwardedAtView.setText(UiUtils.formatString(this, R.string.common_forwarded_at, order.getForwardedAt()));
        }
        if(order.getApprovedBy()!=null){
            approvedByView.setText(String.format(getResources().getString(R.string.order_approved_by), order.getApprovedBy().getUserName()));
            approvedAtView.setText(String.format(getResources().getString(R.string.order_approved_at), order.getLastTimestamp()));
        }

        paymentTypeView.setText(UiUtils.formatString(this, R.string.payment_type_tv, order.getPaymentTypeDisplayName()));

        // Credit option, transport mode and delivery date exist only on PrimaryOrderDTO, so other
        // kinds pass null to formatLabel. The credit option view is also hidden whenever the name
        // is empty.
        if (order instanceof PrimaryOrderDTO) {
            CreditOptionDTO creditOptionDTO = ((PrimaryOrderDTO) order).getCreditOption();
            creditOption = creditOptionDTO != null ? creditOptionDTO.getName() : null;
        } else creditOption = null;
        creditOptionView.setText(UiUtils.formatString(this, R.string.credit_option_tv, creditOption));
        setVisible(creditOptionView, ValidationUtils.isNotEmpty(creditOption));

        if (order instanceof PrimaryOrderDTO) {
            TransportModeDTO transportModeDTO = ((PrimaryOrderDTO) order).getTransportMode();
            transportMode = transportModeDTO != null ? transportModeDTO.getName() : null;
        } else transportMode = null;
        transportModeView.setText(UiUtils.formatString(this, R.string.transport_mode_tv, transportMode));

        if (order instanceof PrimaryOrderDTO) deliveryDate = DateUtils.formatDate(((PrimaryOrderDTO) order).getDeliveryDate());
        else deliveryDate = null;
        deliveryDateView.setText(UiUtils.formatString(this, R.string.delivery_date_tv, deliveryDate));
        // Primary orders show the order's own status text. Other kinds map getIsApproved: null
        // shows pending, true shows approved and false shows rejected.
        if (order instanceof PrimaryOrderDTO) statusView.setText(String.format("%s", order.getStatus()));
        else{
            if(order.getIsApproved()==null) status = String.format("%s", getString(R.string.order_status_pending));
            else if(order.getIsApproved()) status =  String.format("%s", getString(R.string.order_status_approved));
            else status =  String.format("%s", getString(R.string.order_status_rejected));
            statusView.setText(status);
        }
        averagePricePerVolumeView.setText(
                UiUtils.formatString(this,
                        R.string.average_price_per_volume_tv,
                        UiUtils.formatNumber(this, order.getAveragePricePerVolume())
                )
        );
    }

    /**
     * Refreshes the buttons first, because delivery enablement depends on invoiceList. Then it
     * shows either the no-invoice text (for a null or empty list) or the table. Rows are rebuilt
     * from scratch on each call, so repeated refreshes never duplicate them.
     */
    private void populateInvoices(){
        applyVisibility();
        if(ValidationUtils.isEmpty(invoiceList)){
            noInvoiceView.setVisibility(View.VISIBLE);
            invoiceTableLayout.setVisibility(View.GONE);
        }
        else{
            noInvoiceView.setVisibility(View.GONE);
            invoiceTableLayout.setVisibility(View.VISIBLE);

            invoiceListLayout.removeAllViews();

            LinearLayout rowLayout;
            for( OrderBaseDTO dto : invoiceList){
                // Each row holds the formatted id, a date and the total amount; tapping a row
                // opens that invoice.
                if(dto ==null) continue;
                rowLayout=new LinearLayout(this);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
                rowLayout.addView(createValueCell(UiUtils.formatId(this, dto.getId())));
                String date = null;
                // Distributor invoices use getInvoicedAt and the other invoice types use
                // getCreatedAt. An unknown type leaves date null before formatting.
                if(dto instanceof DistributorInvoiceDTO){
                    date = ((DistributorInvoiceDTO)dto).getInvoicedAt();
                } else if(dto instanceof DealerInvoiceDTO){
                    date=((DealerInvoiceDTO)dto).getCreatedAt();
                } else if(dto instanceof RetailerToDealerInvoiceDTO){
                    date=((RetailerToDealerInvoiceDTO)dto).getCreatedAt();
                } else if(dto instanceof CustomerInvoiceDTO){
                    date=((CustomerInvoiceDTO)dto).getCreatedAt();
                }
                rowLayout.addView(createCell(UiUtils.formatDateTime(this, date), 1.0f, Gravity.CENTER));
                // The id cell is centered and the amount cell is end-aligned; all three cells have
                // weight 1, so they split the row evenly.
                rowLayout.addView(createCell(String.format(AmountFormatter.format(dto.getTotalAmount())),1.0f,  Gravity.END));
                rowLayout.setOnClickListener(v -> {
                    openInvoiceDetails(dto, v);
                });
                invoiceListLayout.addView(rowLayout);
            }
        }
    }

    /**
     * Picks the detail list for the kind, draws one row per product line and sums the totals. A
     * null list returns before the old rows are cleared.
     */
    private void populateProductList(){
        if(order==null) return;
        if(isForDealerOrder){
            if(isPrimaryOrder){
                if(this.order instanceof DealerOrderDTO){
                    orderDetailList = ((DealerOrderDTO)order).getDealerOrderDetailList();
                }
            } else{
                if(this.order instanceof RetailerToDealerOrderDTO){
                    orderDetailList = ((RetailerToDealerOrderDTO)order).getRetailerToDealerOrderDetailList();
                }
            }

        } else {
            if(isPrimaryOrder){
                if(this.order instanceof PrimaryOrderDTO){
                    orderDetailList = ((PrimaryOrderDTO)order).getPrimaryOrderDetailList();
                }
            } else{
                if(this.order instanceof SecondaryOrderDTO){
                    orderDetailList = ((SecondaryOrderDTO)order).getSecondaryOrderDetailList();
                }
            }
        }
        if(orderDetailList==null) return;
        productListLayout.removeAllViews();
        // The total quantity starts hidden and is shown only when every line shares the first
        // line's unit label.
        totalQuantityView.setVisibility(View.INVISIBLE);

        // Everything below sits in one try. Any exception, such as get(0) on an empty list, is
        // printed and stops rendering at that point, leaving rows already added and the earlier
        // totals in place.
        try {
            double totalPrice = 0.0, totalQuantity = 0.0;
            boolean sameUnit =true;
            String unit = null;
            // The first line's unit from OrderItemHelper.getUnitLabel is the reference. Lines in
            // units A, A, A keep sameUnit true and show the summed quantity, while a single line
            // in unit B hides the total.
            OrderDetailsBaseDTO orderDetailsBaseDTO = orderDetailList.get(0);
            if(orderDetailsBaseDTO!=null){
                unit = OrderItemHelper.getUnitLabel(orderDetailsBaseDTO, isPrimaryOrder, isForDealerOrder, true);
            }
            ImageView view;
            LinearLayout rowLayout;
            for(OrderDetailsBaseDTO dto: orderDetailList){
                if(dto==null) continue;
                ProductDTO product = dto.getProduct();
                if(product==null) continue;
                rowLayout=new LinearLayout(this);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
                rowLayout.addView(createValueCell(String.format("%s", ProductNameHelper.getDisplayName(this, product))));
                // Price, discount and total use Locale.US with two decimals, so the decimal
                // separator is a dot on every device. The discount column shows the percentage or
                // the amount according to discountInPercentage, which matches the title set by
                // updateDiscountTitle.
                rowLayout.addView(createValueCell(String.format(Locale.US, "%.2f", dto.getPrice())));
                rowLayout.addView(createValueCell(OrderItemHelper.getQuantityText(this, dto, orderQuantityWholeOnly)));
                rowLayout.addView(createValueCell(String.format(Locale.US, "%.2f", discountInPercentage ? dto.getDiscount() : dto.getDiscountAmount())));
                rowLayout.addView(createValueCell(String.format(Locale.US, "%.2f", dto.getTotalAmount())));

                // Only primary non-dealer rows get the comment icon. Its tint reflects whether the
                // line has remarks, and tapping it opens them.
                if(isPrimaryOrder && !isForDealerOrder) {
                    view = new ImageView(this);
                    view.setImageResource(R.drawable.outline_comment_24);
                    tintCommentIcon(view, dto);
                    rowLayout.addView(view);
                    view.setOnClickListener(v -> {
                        showRemarks(dto, v);
                    });
                }
                dto.getSubTotal().doubleValue();
                // totalPrice sums each line's total amount: lines of 120.00 and 80.50 give 200.50,
                // which is shown through AmountFormatter.
                double totalAmount = dto.getTotalAmount();
                totalPrice = totalPrice + totalAmount;
                if(!ValidationUtils.isEqual(OrderItemHelper.getUnitLabel(dto, isPrimaryOrder, isForDealerOrder, true), unit)) sameUnit = false;
                totalQuantity = totalQuantity + OrderItemHelper.getQuantity(dto);
                productListLayout.addView(rowLayout);
            }
            if(sameUnit){
                totalQuantityView.setVisibility(View.VISIBLE);
                // String.valueOf on a double keeps the decimal part, so quantities 2 and 3 display
                // as 5.0.
                totalQuantityView.setText(String.valueOf(totalQuantity));
            }
            totalPriceView.setText(AmountFormatter.format(totalPrice));
            Double additionalDiscount = order.getAdditionalDiscount();
            // A null additional discount is shown as 0 through the discount format resource.
            if(additionalDiscount==null) additionalDiscount = 0.0;
            // Transport cost is read only from PrimaryOrderDTO; the other kinds show 0.00.
            Double transportCost = 0.0;
            if(order instanceof PrimaryOrderDTO){
                transportCost = ((PrimaryOrderDTO)order).getTransportCost();
            }

            transportCostView.setText(String.format(Locale.US, "%.2f", transportCost));
            discountView.setText(String.format(Locale.US, getResources().getString(R.string.order_additional_discount_tv), additionalDiscount));
            // The total additional discount is displayed only when it applies to this kind;
            // otherwise 0.00 is shown even if the order carries a value.
            double totalAdditionalDiscount =  additionalDiscountApplicable? order.getTotalAdditionalDiscount() : 0.0;
            discountAmountView.setText(String.format(Locale.US, "%.2f",totalAdditionalDiscount ));
            // adjustment
            adjustmentView.setText(String.format(Locale.US, "%.2f", order.getAdjustment()));
            // Net payable is the order's own total and is not recomputed here from totalPrice,
            // transport cost, discount or adjustment.
            netPayableView.setText(String.format(AmountFormatter.format(order.getTotalAmount())));
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Order-level offers come first, then item-level offers, in one combined list. Each non-null
     * offer is inflated through data binding into its own item view. The container is cleared
     * first, so with no offers it ends up empty. Whether the section shows at all is decided by
     * the CAMPAIGN feature in updateButtons.
     */
    private void populateCampaigns(){
        campaignProductListLayout.removeAllViews();
        List<OrderOfferDTO> offerDTOList = new ArrayList<>();
        if(order!=null && ValidationUtils.isNotEmpty(order.getOrderOfferList())){
            offerDTOList.addAll(order.getOrderOfferList());
        }
        if(order!=null && ValidationUtils.isNotEmpty(order.getItemOfferList())){
            offerDTOList.addAll(order.getItemOfferList());
        }
        if(ValidationUtils.isNotEmpty(offerDTOList)){
            OrderDetailsCampaignListItemBinding itemBinding;
            for(OrderOfferDTO dto : offerDTOList){
                if(dto==null) continue;
                itemBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.order_details_campaign_list_item, null, false);
                itemBinding.setCampaign(dto);
                campaignProductListLayout.addView(itemBinding.getRoot());
            }
        }
    }

    /**
     * Opens a dialog only when the line has remarks; with empty remarks a tap does nothing, and
     * the gray tint from tintCommentIcon marks that case.
     */
    private void showRemarks(OrderDetailsBaseDTO dto, View v) {
        String remarks = dto.getRemarks();
        if(ValidationUtils.isNotEmpty(remarks)) {
            UiUtils.showDialog(this, R.string.common_comment, remarks);
        }
    }

    /**
     * A width of 0 with weight 1 gives every cell an equal share of the row. In a product row the
     * five text cells each get a fifth of the space left after the comment icon, which has no
     * weight. The padding values are pixels.
     */
    private TextView createValueCell(String text){
        TextView txv = new TextView(this);
        LinearLayout.LayoutParams params=     new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.WRAP_CONTENT ,1.0f);

        txv.setPadding(10, 10, 10, 10);
        txv.setLayoutParams(params);
        txv.setGravity(Gravity.CENTER);
        txv.setText(text);
        txv.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        return txv;
    }

    /**
     * Works like createValueCell, but the caller picks the weight and the gravity.
     */
    private TextView createCell(String text,  float weight, int gravityParam){
        TextView txv = new TextView(this);
        LinearLayout.LayoutParams params=     new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.WRAP_CONTENT ,weight);

        txv.setPadding(10, 10, 10, 10);
        txv.setLayoutParams(params);
        txv.setGravity(gravityParam);
        txv.setText(text);
        txv.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        return txv;
    }

    private void updateDiscountTitle(){
        // Keeps the column title in step with populateProductList, which shows the percentage or
        // the amount by the same flag.
        discountTitleView.setText(discountInPercentage ? R.string.discount_percent : R.string.discount);
    }

    // API

    private void fetchCustomerInvoices() {
        // Searches customer invoices by order id and hands the result to
        // handleCustomerInvoiceList. showProgress runs before the call and both callbacks call
        // hideProgress, so the indicator is always cleared. In a(), a value of 401 from
        // response.code() clears the stored token and shows an alert.
        Retrofit client = ApiClientProvider.get(this);

        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setOrderId(order.getId());
        Call<CustomerInvoiceListResponse> call = client.create(CustomerInvoiceService.class).search(criteria);
        showProgress();
        call.enqueue(new Callback<CustomerInvoiceListResponse>() {
            @Override
            public void onResponse(Call<CustomerInvoiceListResponse> call, Response<CustomerInvoiceListResponse> response) {
                hideProgress();
                try {
                    if (response.code() == 401) {
                        // unauthorized
                        TokenHelper.clear(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else {
                        // When response.isSuccessful() is false and response.body() is null, the text from
                        // response.errorBody().string() is parsed with Jackson into the response class;
                        // otherwise response.body() is passed on. A parse error is shown in an error
                        // dialog and leaves the screen unchanged.
                        if (!(response.isSuccessful()) && response.body() == null) {
                            ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
                            String json = response.errorBody().string();
                            CustomerInvoiceListResponse dto = mapper.readValue(json, CustomerInvoiceListResponse.class);
                            handleCustomerInvoiceList(dto);
                        } else {
                            handleCustomerInvoiceList(response.body());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                }
            }
            @Override
            public void onFailure(Call<CustomerInvoiceListResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(dialogContext, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * Uses the request-object path, so the result returns through onApiResult under
     * DealerInvoiceRequest.REQUEST_KEY. The order id is set only when order exists.
     */
    private void fetchDealerInvoices() {
        DealerInvoiceRequest request = new DealerInvoiceRequest(this, this);
        if(order!=null) request.setOrderId(order.getId());
        request.execute();
    }

    /**
     * Same flow as fetchCustomerInvoices but through the distributor invoice service; primary
     * orders reach it, and the result goes to handleDistributorInvoiceList.
     */
    private void fetchDistributorInvoices(){
        Retrofit client = ApiClientProvider.get(this);

        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setOrderId(order.getId());
        Call<DistributorInvoiceListResponse> call = client.create(DistributorInvoiceService.class).search(criteria);
        showProgress();
        call.enqueue(new Callback<DistributorInvoiceListResponse>() {
            @Override
            public void onResponse(Call<DistributorInvoiceListResponse> call, Response<DistributorInvoiceListResponse> response) {
                hideProgress();
                try {
                    if (response.code() == 401) {
                        // unauthorized
                        TokenHelper.clear(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else {
                        if (!(response.isSuccessful()) && response.body() == null) {
                            ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
                            String json = response.errorBody().string();
                            DistributorInvoiceListResponse dto = mapper.readValue(json, DistributorInvoiceListResponse.class);
                            handleDistributorInvoiceList(dto);
                        } else {
                            handleDistributorInvoiceList(response.body());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                }
            }
            @Override
            public void onFailure(Call<DistributorInvoiceListResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(dialogContext, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * Fetches the primary order by the current id with the same callback handling as the invoice
     * searches. handlePrimaryOrderResponse then replaces order and redraws.
     */
    private void fetchPrimaryOrder() {
        Retrofit client = ApiClientProvider.get(this);
        Call<PrimaryOrderDetailsResponse> call = client.create(PrimaryOrderService.class).fetch(order.getId());
        showProgress();
        call.enqueue(new Callback<PrimaryOrderDetailsResponse>() {
            @Override
            public void onResponse(Call<PrimaryOrderDetailsResponse> call, Response<PrimaryOrderDetailsResponse> response) {
                hideProgress();
                try {
                    if (response.code() == 401) {
                        // unauthorized
                        TokenHelper.clear(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else {
                        if (!(response.isSuccessful()) && response.body() == null) {
                            ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
                            String json = response.errorBody().string();
                            PrimaryOrderDetailsResponse dto = mapper.readValue(json, PrimaryOrderDetailsResponse.class);
                            handlePrimaryOrderResponse(dto);
                        } else {
                            handlePrimaryOrderResponse(response.body());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                }
            }
            @Override
            public void onFailure(Call<PrimaryOrderDetailsResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(dialogContext, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * Secondary-order counterpart of fetchPrimaryOrder; the result goes to
     * handleSecondaryOrderResponse.
     */
    private void fetchSecondaryOrder() {
        Retrofit client = ApiClientProvider.get(this);
        Call<SecondaryOrderDetailsResponse> call = client.create(SecondaryOrderService.class).fetch(order.getId());
        showProgress();
        call.enqueue(new Callback<SecondaryOrderDetailsResponse>() {
            @Override
            public void onResponse(Call<SecondaryOrderDetailsResponse> call, Response<SecondaryOrderDetailsResponse> response) {
                hideProgress();
                try {
                    if (response.code() == 401) {
                        // unauthorized
                        TokenHelper.clear(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else {
                        if (!(response.isSuccessful()) && response.body() == null) {
                            ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
                            String json = response.errorBody().string();
                            SecondaryOrderDetailsResponse dto = mapper.readValue(json, SecondaryOrderDetailsResponse.class);
                            handleSecondaryOrderResponse(dto);
                        } else {
                            handleSecondaryOrderResponse(response.body());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                }
            }
            @Override
            public void onFailure(Call<SecondaryOrderDetailsResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(dialogContext, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * The result returns through onApiResult under DealerOrderRequest.EVENT_KEY; nothing is
     * fetched when order is null.
     */
    private void fetchDealerOrder() {
        DealerOrderRequest request = new DealerOrderRequest(this, this);
        if(order!=null) request.fetch(order.getId());
    }

    /**
     * The result returns through onApiResult under RetailerToDealerOrderRequest.EVENT_KEY.
     */
    private void fetchRetailerToDealerOrder() {
        RetailerToDealerOrderRequest request = new RetailerToDealerOrderRequest(this, this);
        request.fetch(order.getId());
    }

    /**
     * The result returns through onApiResult under RetailerToDealerInvoiceRequest.REQUEST_KEY.
     */
    private void fetchRetailerToDealerInvoices() {
        RetailerToDealerInvoiceRequest request = new RetailerToDealerInvoiceRequest(this, this);
        if(order!=null) request.setOrderId(order.getId());
        request.execute();
    }

    /**
     * Closes a dealer order through the inline call. Here the 401 step and the parse step each
     * have their own try, and only IOException is caught around parsing. Success ends in
     * handleCloseOrderResponse, which requires a returned id and then reloads.
     */
    private void closeDealerOrder() {
        Retrofit client = ApiClientProvider.get(this);
        Call<BaseAddResponse> call = client.create(DealerOrderService.class).close(order.getId());
        showProgress();
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                hideProgress();
                if (response.code() == 401) {
                    // unauthorized
                    try {
                        TokenHelper.clear(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!(response.isSuccessful()) && response.body() == null) {
                    try {
                        ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
                        String json = response.errorBody().string();
                        BaseAddResponse dto = mapper.readValue(json, BaseAddResponse.class);
                        handleCloseOrderResponse(dto);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                    }
                } else {
                    handleCloseOrderResponse(response.body());
                }
            }
            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(dialogContext, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * The result returns through onApiResult under RetailerToDealerCloseRequest.EVENT_KEY and is
     * then checked by handleCloseOrderResponse.
     */
    private void closeRetailerToDealerOrder() {
        RetailerToDealerCloseRequest request = new RetailerToDealerCloseRequest(this, this);
        request.close(order.getId());
    }

    /**
     * Same callback handling as the other inline calls; the result goes to
     * handleSecondaryCloseResponse.
     */
    private void closeSecondaryOrder() {
        Retrofit client = ApiClientProvider.get(this);
        Call<BaseAddResponse> call = client.create(SecondaryOrderService.class).close(order.getId());
        showProgress();
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                hideProgress();
                try {
                    if (response.code() == 401) {
                        // unauthorized
                        TokenHelper.clear(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else {
                        if (!(response.isSuccessful()) && response.body() == null) {
                            ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
                            String json = response.errorBody().string();
                            BaseAddResponse dto = mapper.readValue(json, BaseAddResponse.class);
                            handleSecondaryCloseResponse(dto);
                        } else {
                            handleSecondaryCloseResponse(response.body());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                }
            }
            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(dialogContext, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * The result returns through onApiResult under PrimaryOrderCloseRequest.EVENT_KEY, where only
     * an ApiError counts as failure.
     */
    private void closePrimaryOrder() {
        PrimaryOrderCloseRequest request = new PrimaryOrderCloseRequest(this,this);
        request.close(order.getId());
    }

    /**
     * Builds the approve body from the order id and the decision, and picks the approve endpoint
     * of the service for the kind. The callback captures isApproved so that handleApprovalResponse
     * can word its message.
     */
    private void sendApproval(boolean isApproved) {
        Retrofit client = ApiClientProvider.get(this);
        ApproveDisapproveDTO dto= new ApproveDisapproveDTO();
        if(order!=null) dto.setId(order.getId());
        dto.setIsApproved(isApproved);
        Call<OrderApproveResponse> call =
                isForDealerOrder
                        ?
                        (
                                isPrimaryOrder ?
                                        client.create(DealerOrderService.class).approve(dto)
                                        :
                                        client.create(RetailerToDealerOrderService.class).approve(dto)
                        )
                        :
                        (isPrimaryOrder ? client.create(PrimaryOrderService.class).approve(dto) : client.create(SecondaryOrderService.class).approve(dto));
        showProgress();
        call.enqueue(new Callback<OrderApproveResponse>() {
            @Override
            public void onResponse(Call<OrderApproveResponse> call, Response<OrderApproveResponse> response) {
                hideProgress();
                try {
                    if (response.code() == 401) {
                        // unauthorized
                        TokenHelper.clear(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else {
                        if (!(response.isSuccessful()) && response.body() == null) {
                            ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
                            String json = response.errorBody().string();
                            OrderApproveResponse dto = mapper.readValue(json, OrderApproveResponse.class);
                            handleApprovalResponse(dto, isApproved);
                        } else {
                            handleApprovalResponse(response.body(), isApproved);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                }
            }
            @Override
            public void onFailure(Call<OrderApproveResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(dialogContext, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * On success a dialog offers the action that finishes the screen with RESULT_OK. A false
     * success flag or any exception shows an error and keeps the screen open. The message words
     * are literal: isApproved false gives "Order Rejected Successfully" or "Order Reject Failed".
     */
    private void handleApprovalResponse(OrderApproveResponse response, boolean isApproved) {
        try {
            checkResponse(response);
            OrderApproveResponseData data = response.getData();
            if(data==null) throw new MissingDataException("Data");
            boolean success = data.getSuccess();
            if (success) {
                OrderDetailsActivity activity = this;
                showSuccessDialog(R.string.dialog_title_success, String.format("Order %s Successfully", isApproved ? "Approved" : "Rejected"),  (d, w)->{
                    activity.finishWithActionResult(d, w);
                });
            } else {
                showErrorDialog(R.string.dialog_title_error, String.format("Order %s Failed", isApproved ? "Approve" : "Reject"));
            }
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Returns RESULT_OK with ACTION_OCCURRED set to true to the screen that started this one for a
     * result. The dialog and button arguments are unused and only match the listener shape.
     */
    private void finishWithActionResult(DialogInterface d, int w){
        Intent intent = new Intent();
        intent.putExtra("ACTION_OCCURRED", true);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Validates the response, replaces order with the fetched secondary order, and starts the
     * customer invoice search only when the invoice count is positive; otherwise it clears
     * invoiceList. updateViews runs at once, so invoices are drawn later by
     * handleCustomerInvoiceList. Any failure, including one thrown by validateResponse, shows the
     * exception message.
     */
    private void handleSecondaryOrderResponse(SecondaryOrderDetailsResponse secondaryOrderDetailsResponse) {
        try {
            checkResponse(secondaryOrderDetailsResponse);
            SecondaryOrderDetailsResponseData data = secondaryOrderDetailsResponse.getData();
            if(data==null) throw new MissingDataException("Data");
            // The local variable shadows the field until the assignment below copies it over.
            OrderBaseDTO order = data.getSecondaryOrder();
            if(order == null) throw new MissingDataException("Secondary Order");
            this.order =  order;
            if(order.getInvoiceCount()!=null && order.getInvoiceCount() > 0){
                fetchCustomerInvoices();
            } else{
                this.invoiceList=null;
            }
            populateViews();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * A close counts as successful only when validation passes and the data carries a non-null id.
     * The screen then shows success and fetches the order again.
     */
    private void handleSecondaryCloseResponse(BaseAddResponse baseAddResponse) {
        try {
            checkResponse(baseAddResponse);
            BaseAddResponseData data = baseAddResponse.getData();
            if(data==null) throw new MissingDataException("Data");
            if(data.getId() == null) throw new MissingDataException("Id");
            showErrorDialog(R.string.dialog_title_success, R.string.order_close_submit_successful);
            loadData();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Primary counterpart of handleSecondaryOrderResponse; invoices come from the distributor
     * invoice search.
     */
    private void handlePrimaryOrderResponse(PrimaryOrderDetailsResponse primaryOrderDetailsResponse) {
        try {
            checkResponse(primaryOrderDetailsResponse);
            PrimaryOrderDetailsResponseData data = primaryOrderDetailsResponse.getData();
            if(data==null) throw new MissingDataException("Data");
            OrderBaseDTO order = data.getPrimaryOrder();
            if(order == null) throw new MissingDataException("Primary Order");
            this.order =  order;
            if(order.getInvoiceCount()!=null && order.getInvoiceCount() > 0){
                fetchDistributorInvoices();
            } else{
                this.invoiceList=null;
            }
            populateViews();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * An empty list shows a no-data alert but is still stored, so the table switches to the
     * no-invoice text. Null data or a null list shows an error and leaves invoiceList untouched.
     */
    private void handleCustomerInvoiceList(CustomerInvoiceListResponse response) {
        try {
            checkResponse(response);
            CustomerInvoiceListResponseData dto = response.getData();
            if(dto==null) throw new MissingDataException("Data");
            List<CustomerInvoiceDTO> list = dto.getContent();
            if(list == null) throw new MissingDataException("Customer Invoice List");
            if(list.size()==0) {
                showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
            }
            this.invoiceList = list;
            populateInvoices();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Distributor counterpart of handleCustomerInvoiceList, with the same handling of empty and
     * null lists.
     */
    private void handleDistributorInvoiceList(DistributorInvoiceListResponse response) {
        try {
            checkResponse(response);
            DistributorInvoiceListResponseData dto = response.getData();
            if(dto==null) throw new MissingDataException("Data");
            List<DistributorInvoiceDTO> list = dto.getContent();
            if(list == null) throw new MissingDataException("Distributor Invoice List");
            if(list.size()==0) {
                showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
            }
            this.invoiceList = list;
            populateInvoices();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    private void approveOrder() {
        sendApproval(true);
    }

    private void rejectOrder(){
        sendApproval(false);
    }

    /**
     * Gray marks a line without remarks and the dark primary color a line with remarks, so the
     * user can tell which icons open a dialog.
     */
    private void tintCommentIcon(ImageView view, OrderDetailsBaseDTO dto) {
        int id = R.color.colorGray;
        if(dto !=null && ValidationUtils.isNotEmpty(dto.getRemarks())){
            id = R.color.colorPrimaryDark;
        }
        view.setColorFilter(ContextCompat.getColor(this, id));
    }

    /**
     * Only the confirm listener is set and the other listener is null, so declining does nothing.
     * Each kind routes to its own close path: dealer and secondary orders use inline calls, while
     * retailer-to-dealer and primary orders use request objects answered in onApiResult.
     */
    private void confirmCloseOrder(){
        DialogInterface.OnClickListener listener;
        if(isForDealerOrder){
            if(isPrimaryOrder){
                listener = this::closeDealerOrderConfirmed;
            } else {
                listener = this::confirmCloseRetailerToDealer;
            }
        } else{
            if(isPrimaryOrder){
                listener = this::confirmClosePrimary;
            } else {
                listener = this::confirmCloseSecondary;
            }
        }
        showConfirmDialog(R.string.dialog_title_warning, getString(R.string.order_close_warning), listener, null);
    }

    /**
     * These adapters only fit DialogInterface.OnClickListener and ignore both arguments.
     */
    private void closeDealerOrderConfirmed(DialogInterface dialog, int which) {
        closeDealerOrder();
    }

    private void confirmCloseSecondary(DialogInterface dialog, int which) {
        closeSecondaryOrder();
    }

    private void confirmClosePrimary(DialogInterface dialog, int which) {
        closePrimaryOrder();
    }

    private void confirmCloseRetailerToDealer(DialogInterface dialog, int which) {
        closeRetailerToDealerOrder();
    }

    /**
     * Shared by the dealer inline close and the retailer-to-dealer branch of onApiResult. Success
     * needs a validated response whose data has a non-null id; the order is then fetched again.
     */
    private void handleCloseOrderResponse(BaseAddResponse baseAddResponse) {
        try {
            checkResponse(baseAddResponse);
            BaseAddResponseData data = baseAddResponse.getData();
            if(data==null) throw new MissingDataException("Data");
            if(data.getId() == null) throw new MissingDataException("Id");
            showErrorDialog(R.string.dialog_title_success, R.string.order_close_submit_successful);
            loadData();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    private void onOrderEditClick(View v) {
        openOrderEdit();
    }

    /**
     * Passes the same three extras that readIntentExtras reads, so the edit screen gets the kind
     * and the currently loaded order. A RESULT_OK reply triggers a reload.
     */
    private void openOrderEdit() {
        Intent intent = new Intent(this, OrderEditActivity.class);
        intent.putExtra("IS_PRIMARY_ORDER", isPrimaryOrder);
        intent.putExtra("FOR_DEALER_ORDER", isForDealerOrder);
        intent.putExtra("ORDER", order);
        startActivityForResult(intent, editRequestCode);
    }

    private void onApproveClick(View v) {
        approveOrder();
    }

    private void onRejectClick(View v) {
        rejectOrder();
    }

    private void onInvoiceAddClick(View v) {
        openInvoiceAdd();
    }

    private void onDeliveryAddClick(View v) {
        openDeliveryAdd();
    }

    /**
     * Opens the same invoice add screen as invoiceAddButton; which of the two buttons is usable
     * depends on automaticDeliveryEnabled in updateButtons.
     */
    private void onInvoiceAndDeliveryAddClick(View v) {
        openInvoiceAdd();
    }

    private void onOrderCloseClick(View v) {
        confirmCloseOrder();
    }

    /**
     * Passes the kind flags and the loaded order. The editRequestCode-style reload happens through
     * invoiceAddRequestCode in onActivityResult.
     */
    private void openInvoiceAdd() {
        Intent intent = new Intent(this, InvoiceAddActivity.class);
        intent.putExtra("IS_PRIMARY_ORDER", isPrimaryOrder);
        intent.putExtra("FOR_DEALER_ORDER", isForDealerOrder);
        intent.putExtra("ORDER", order);
        startActivityForResult(intent , invoiceAddRequestCode);
    }

    /**
     * Passes the primary flag under the IS_PRIMARY key and the invoice ids as one string from
     * ValidationUtils.join. Null invoices are skipped, and with no invoices an empty list is
     * encoded.
     */
    private void openDeliveryAdd(){
        Intent intent = new Intent(this, DeliveryAddActivity.class);
        intent.putExtra("IS_PRIMARY", isPrimaryOrder);
        intent.putExtra("FOR_DEALER_ORDER", isForDealerOrder);
        intent.putExtra("ORDER", order);
        List<String> invoiceIdList = new ArrayList<>();
        if(this.invoiceList!=null){
            for (OrderBaseDTO dto : invoiceList){
                if(dto!=null) invoiceIdList.add(Long.toString(dto.getId()));
            }
        }
        intent.putExtra("INVOICE_ID_LIST", ValidationUtils.join(invoiceIdList));
        startActivityForResult(intent , deliveryAddRequestCode);
    }

    /**
     * Uses request code 1005, which onActivityResult does not check, so returning from the details
     * screen never reloads this one.
     */
    private void openInvoiceDetails(OrderBaseDTO dto, View v) {
        Intent intent = new Intent(this, InvoiceDetailsActivity.class);
        intent.putExtra("IS_PRIMARY", isPrimaryOrder);
        intent.putExtra("FOR_DEALER_ORDER", isForDealerOrder);
        intent.putExtra("INVOICE_DETAILS_KEY", dto);
        startActivityForResult(intent, 1005);
    }
}
