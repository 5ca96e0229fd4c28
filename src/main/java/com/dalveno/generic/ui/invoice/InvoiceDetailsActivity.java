/*
 * Shows the details of one invoice of four kinds, chosen by two boolean flags: a dealer invoice
 * (dealer and primary), a retailer-to-dealer invoice (dealer, not primary), a distributor invoice
 * (primary only) and a customer invoice (neither). readIntentExtras takes the flags and a first
 * copy of the invoice, and loadConfigFlags turns the flags into config keys. loadInvoice then
 * fetches a fresh copy: distributor and customer invoices come back through callbacks in this
 * class, dealer and retailer-to-dealer invoices through presenters that report to onApiResult.
 * Every result replaces currentInvoice and calls refreshUi, which fills the header, the line rows
 * and the offers and then recomputes which views and buttons show. The payment and delivery
 * buttons open other screens, and a RESULT_OK from either makes the screen fetch the invoice
 * again.
 */
package com.dalveno.generic.ui.invoice;

import exception.MissingDataException;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.dto.CustomerInvoiceDetailsDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DealerInvoiceDTO;
import com.dalveno.generic.dto.DealerInvoiceDetailsDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorInvoiceDTO;
import com.dalveno.generic.dto.DistributorInvoiceDetailDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.OrderOfferDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.RetailerToDealerInvoiceDTO;
import com.dalveno.generic.dto.RetailerToDealerInvoiceDetailsDTO;
import com.dalveno.generic.labelPrinter.ThermalTextPrinterConnectActivity;
import com.dalveno.generic.response.BaseApproveResponse;
import com.dalveno.generic.response.BaseApproveResponseData;
import com.dalveno.generic.response.CustomerInvoiceResponse;
import com.dalveno.generic.response.CustomerInvoiceResponseData;
import com.dalveno.generic.response.DistributorInvoiceResponse;
import com.dalveno.generic.response.DistributorInvoiceResponseData;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.delivery.DeliveryAddActivity;
import com.dalveno.generic.ui.payment.PaymentAddActivity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ApiClientProvider;
import helper.ApproveDailyHelper;
import d2.FeatureHelper;
import helper.OrderItemHelper;
import helper.ProductHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import dealerinvoice.DealerInvoiceCancelPresenter;
import dealerinvoice.DealerInvoicePresenter;

import services.CustomerInvoiceService;
import services.DistributorInvoiceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import retailertodealerinvoice.RetailerToDealerInvoiceCancelPresenter;

import printing.LabelPrintData;

import retailertodealerinvoice.RetailerToDealerInvoicePresenter;

import enums.ConfigKey;
import n1.FeatureType;
import enums.OrderStatus;
import enums.PermissionKey;
import enums.QuantityType;

import database.CustomerRepository;

import utils.AmountFormatter;
import utils.UiUtils;
import u9.ValidationUtils;

import databinding.OrderDetailsCampaignListItemBinding;

public class InvoiceDetailsActivity extends base.BaseActivity
    implements ClaimResponseListener {

  // Flags
  private boolean isPrimaryOrder; // is primary
  /**
   * Together with isPrimaryOrder this selects which of the four invoice kinds every branch in this
   * class handles; both default to false when the intent has no extras, which selects the customer
   * invoice path.
   */
  private boolean isForDealerOrder; // is for dealer order
  /**
   * Starts as the serialized intent extra and is replaced by each successful fetch. Its concrete
   * subtype is tested with instanceof everywhere, so a subtype that does not match the flags makes
   * the type-specific code skip its work.
   */
  private OrderBaseDTO currentInvoice; // invoice
  /**
   * Set only by bindInfo, for customer and retailer-to-dealer invoices, and reset to null there
   * first; goToCustomerDetails reads it, so it holds the customer from the last bind or null.
   */
  private CustomerDTO invoiceCustomer; // customer
  /**
   * Read only when the distributor invoice rows format their quantities; the other kinds always
   * print whole numbers.
   */
  private boolean quantityCanNotBeFractional; // order quantity can not be fractional
  private boolean calculateAdditionalDiscountOnDiscountedTotal; // calculate additional discount on discounted total
  /**
   * Lets the cancel button show for customer and dealer-side invoices whatever their status; it
   * has no effect on distributor invoices.
   */
  private boolean automaticDelivery; // automatic delivery on invoice
  /**
   * Shows or hides the additional discount row and decides whether the binders read the invoice's
   * total additional discount or print 0.00.
   */
  private boolean applyAdditionalDiscount; // add additional discount enabled
  /**
   * Shows or hides the adjustment row only; the adjustment value is bound whether or not the row
   * is visible.
   */
  private boolean applyAdjustment; // add adjustment enabled
  /**
   * Controls both the paid amount line in bindInfo and, for non-dealer kinds, the add payment
   * button.
   */
  private boolean createPaymentFromInvoice; // add payment enabled from invoice

  // Request codes for activity results
  private final int requestCodeDeliveryAdd = 101;
  /**
   * Both request codes are treated the same in onActivityResult: either one with RESULT_OK
   * triggers a fresh fetch.
   */
  private final int requestCodePaymentAdd = 102;
  // Views
  private TextView tvCustomerName; // tvCustomerName
  private TextView tvCustomerCode; // tvCustomerCode
  private TextView tvCustomerAddress; // tvCustomerAddress
  private TextView tvDealerName; // tvDealerName
  private TextView tvDealerCode; // tvDealerCode
  private TextView tvDealerAddress; // tvDealerAddress
  private TextView tvDistributorName; // tvDistributorName
  private TextView tvDistributorCode; // tvDistributorCode
  private TextView tvDistributorAddress; // tvDistributorAddress
  private TextView tvCreatedBy; // tvCreatedBy
  private TextView tvCreatedAt; // tvCreatedAt
  private TextView tvAge; // tvAge
  private TextView tvPaidAmount; // tvPaidAmount
  private TextView tvStatus; // tvStatus
  private LinearLayout llAdditionalDiscount; // llAdditionalDiscount
  private LinearLayout llInvoice; // llInvoice
  private LinearLayout llInvoiceProductList; // llInvoiceProductList
  private TextView tvInvoiceSubTotal; // tvInvoiceSubTotal
  private TextView tvInvoiceDiscount; // tvInvoiceDiscount
  private TextView tvInvoiceDiscountAmount; // tvInvoiceDiscountAmount
  private LinearLayout llAdjustment; // llAdjustment
  private TextView tvInvoiceAdjustment; // tvInvoiceAdjustment
  private TextView tvInvoiceTotalPrice; // tvInvoiceTotalPrice
  private LinearLayout llCampaign; // llCampaign
  private LinearLayout llCampaignProductList; // llCampaignProductList
  private Button btnCancel; // btnCancel
  private Button btnAddPayment; // btnAddPayment
  private Button btnDeliveryAdd; // btnDeliveryAdd
  private Button btnPrint; // btnPrint

  /** UI bindings */
  @Override
  protected void bindViews() {
    // Every id below must exist in activity_invoice_details, because findViewById returns null for
    // a missing id and the later setText, visibility and listener calls use these fields without
    // checks.
    super.bindViews();
    // Init info views
    tvCustomerName = findViewById(R.id.tv_customer_name);
    tvCustomerCode = findViewById(R.id.tv_customer_code);
    tvCustomerAddress = findViewById(R.id.tv_customer_address);
    tvDealerName = findViewById(R.id.tv_dealer_name);
    tvDealerCode = findViewById(R.id.tv_dealer_code);
    tvDealerAddress = findViewById(R.id.tv_dealer_address);
    tvDistributorName = findViewById(R.id.tv_distributor_name);
    tvDistributorCode = findViewById(R.id.tv_distributor_code);
    tvDistributorAddress = findViewById(R.id.tv_distributor_address);
    tvCreatedBy = findViewById(R.id.tv_created_by);
    tvCreatedAt = findViewById(R.id.tv_created_at);
    tvAge = findViewById(R.id.tv_age);
    tvPaidAmount = findViewById(R.id.tv_paid_amount);
    tvStatus = findViewById(R.id.tv_status);
    // Init invoice views
    llInvoice = findViewById(R.id.ll_invoice);
    llInvoiceProductList = findViewById(R.id.ll_invoice_product_list);
    tvInvoiceSubTotal = findViewById(R.id.tv_invoice_sub_total);
    llAdditionalDiscount = findViewById(R.id.ll_additional_discount);
    tvInvoiceDiscount = findViewById(R.id.tv_invoice_discount);
    tvInvoiceDiscountAmount = findViewById(R.id.tv_invoice_discount_amount);
    llAdjustment = findViewById(R.id.ll_adjustment);
    tvInvoiceAdjustment = findViewById(R.id.tv_invoice_adjustment);
    tvInvoiceTotalPrice = findViewById(R.id.tv_invoice_total_price);
    // Init campaign views
    llCampaign = findViewById(R.id.ll_campaign);
    llCampaignProductList = findViewById(R.id.ll_campaign_product_list);
    // Init buttons
    btnCancel = findViewById(R.id.btn_cancel);
    btnAddPayment = findViewById(R.id.btn_add_payment);
    btnDeliveryAdd = findViewById(R.id.btn_delivery_add);
    btnPrint = findViewById(R.id.btn_print);
  }

  /** Refresh UI */
  @Override
  protected void populateViews() {
    // The header and line rows are bound before the offers, and bindInvoice ends by calling
    // updateViewVisibility, so each refresh also recomputes visibility from the newest invoice.
    super.populateViews();
    bindInfo();
    bindInvoice();
    bindOfferList(); // offer list
  }

  /** Update visibilities for views */
  @Override
  protected void applyVisibility() {
    super.applyVisibility();
    // Distributor / Dealer / Customer details
    setVisible(tvDistributorName, (isPrimaryOrder && isForDealerOrder) || isPrimaryOrder || !isForDealerOrder);
    setVisible(tvDistributorCode, (isPrimaryOrder && isForDealerOrder) || isPrimaryOrder || !isForDealerOrder);
    setVisible(tvDistributorAddress, (isPrimaryOrder && isForDealerOrder) || isPrimaryOrder || !isForDealerOrder);
    // This condition reduces to !isPrimaryOrder, so the customer rows show for customer and
    // retailer-to-dealer invoices and never for primary ones.
    setVisible(tvCustomerName, (!isPrimaryOrder && !isForDealerOrder) || (isForDealerOrder && !isPrimaryOrder));
    setVisible(tvCustomerCode, (!isPrimaryOrder && !isForDealerOrder) || (isForDealerOrder && !isPrimaryOrder));
    setVisible(tvCustomerAddress, (!isPrimaryOrder && !isForDealerOrder) || (isForDealerOrder && !isPrimaryOrder));
    setVisible(tvDealerName, isForDealerOrder);
    setVisible(tvDealerCode, isForDealerOrder);
    setVisible(tvDealerAddress, isForDealerOrder);
    // Invoice section
    PermissionKey invoiceViewPermissionKey = null;
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        invoiceViewPermissionKey = PermissionKey.VIEW_DEALER_INVOICE;
      } else {
        invoiceViewPermissionKey = PermissionKey.VIEW_RETAILER_TO_DEALER_INVOICE;
      }
    } else if (isPrimaryOrder) {
      invoiceViewPermissionKey = PermissionKey.VIEW_DISTRIBUTOR_INVOICE;
    } else {
      invoiceViewPermissionKey = PermissionKey.VIEW_CUSTOMER_RETAILER_INVOICE;
    }
    setVisibilityByPermission(llInvoice, invoiceViewPermissionKey);
    // These only toggle visibility; the values in the rows were already written by the binders
    // whatever the flags say.
    setVisible(llAdditionalDiscount, applyAdditionalDiscount);
    setVisible(llAdjustment, applyAdjustment);
    // Campaign
    setVisible(llCampaign, FeatureHelper.isEnabled(this, FeatureType.CAMPAIGN));
    // Buttons
    boolean cancelButtonEnabled = false;
    String status = null;
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        if (currentInvoice instanceof DealerInvoiceDTO) {
          DealerInvoiceDTO invoice = (DealerInvoiceDTO) currentInvoice;
          status = invoice.getStatus();
        }
      } else {
        if (currentInvoice instanceof RetailerToDealerInvoiceDTO) {
          RetailerToDealerInvoiceDTO invoice = (RetailerToDealerInvoiceDTO) currentInvoice;
          status = invoice.getStatus();
        }
      }
    } else {
      if (isPrimaryOrder) {
        if (currentInvoice instanceof DistributorInvoiceDTO) {
          DistributorInvoiceDTO invoice = (DistributorInvoiceDTO) currentInvoice;
          status = invoice.getStatus();
        }
      } else {
        if (currentInvoice instanceof CustomerInvoiceDTO) {
          CustomerInvoiceDTO invoice = (CustomerInvoiceDTO) currentInvoice;
          status = invoice.getStatus();
        }
      }
    }
    // The comparison ignores case, so "created" or "Partially_Delivered" both pass. Although it is
    // named for cancelling, this result is what enables the delivery button further down.
    cancelButtonEnabled =
        ValidationUtils.isEqualIgnoreCase(status, OrderStatus.CREATED.name())
            || ValidationUtils.isEqualIgnoreCase(status, OrderStatus.PARTIALLY_DELIVERED.name());
    PermissionKey cancelPermissionKey = null;
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        cancelPermissionKey = PermissionKey.CANCEL_DEALER_INVOICE;
      } else {
        cancelPermissionKey = PermissionKey.CANCEL_RETAILER_TO_DEALER_INVOICE;
      }
    } else {
      if (isPrimaryOrder) {
        cancelPermissionKey = PermissionKey.CANCEL_DISTRIBUTOR_INVOICE;
      } else {
        cancelPermissionKey = PermissionKey.SECONDARY_INVOICE_OLD_CANCEL_INVOICE;
      }
    }
    // This check compares CREATED with exact case and adds a second path through
    // automaticDelivery. For example, a customer invoice whose status is DELIVERED still shows the
    // cancel button when automatic delivery is on, permission allowing. A distributor invoice
    // depends on its status alone, because both automaticDelivery terms need a non-primary or
    // dealer invoice.
    setVisibilityByPermission(
        btnCancel,
        cancelPermissionKey,
        (ValidationUtils.isEqual(status, OrderStatus.CREATED.name())
                || (!isPrimaryOrder && automaticDelivery)
                || (isForDealerOrder && automaticDelivery)));
    // The plain delivery permission for the current kind.
    PermissionKey deliveryPermissionKey = null;
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        deliveryPermissionKey = PermissionKey.CREATE_DEALER_DELIVERY;
      } else {
        deliveryPermissionKey = PermissionKey.CREATE_RETAILER_TO_DEALER_DELIVERY;
      }
    } else {
      if (isPrimaryOrder) {
        deliveryPermissionKey = PermissionKey.CREATE_DISTRIBUTOR_DELIVERY;
      } else {
        deliveryPermissionKey = PermissionKey.CREATE_CUSTOMER_DELIVERY;
      }
    }
    // For dealer kinds this key is the same as the plain one; for distributor and customer
    // invoices it is the by-product-serial variant, and both keys go to setPermissionButtonByType.
    PermissionKey deliveryPermissionKeyByType = null;
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        deliveryPermissionKeyByType = PermissionKey.CREATE_DEALER_DELIVERY;
      } else {
        deliveryPermissionKeyByType = PermissionKey.CREATE_RETAILER_TO_DEALER_DELIVERY;
      }
    } else {
      if (isPrimaryOrder) {
        deliveryPermissionKeyByType = PermissionKey.CREATE_DISTRIBUTOR_DELIVERY_BY_PRODUCT_SERIAL;
      } else {
        deliveryPermissionKeyByType = PermissionKey.CREATE_CUSTOMER_DELIVERY_BY_PRODUCT_SERIAL;
      }
    }
    setVisibilityByPermission(
        btnDeliveryAdd,
        deliveryPermissionKey,
        deliveryPermissionKeyByType,
        (cancelButtonEnabled));
    // The paid amount is taken from whichever of the four subtypes currentInvoice is; for any
    // other value it stays null.
    Double paidAmount = null;
    if (currentInvoice instanceof DistributorInvoiceDTO) {
      DistributorInvoiceDTO invoice = (DistributorInvoiceDTO) currentInvoice;
      paidAmount = invoice.getPaidAmount();
    } else if (currentInvoice instanceof DealerInvoiceDTO) {
      DealerInvoiceDTO invoice = (DealerInvoiceDTO) currentInvoice;
      paidAmount = invoice.getPaidAmount();
    } else if (currentInvoice instanceof CustomerInvoiceDTO) {
      CustomerInvoiceDTO invoice = (CustomerInvoiceDTO) currentInvoice;
      paidAmount = invoice.getPaidAmount();
    } else if (currentInvoice instanceof RetailerToDealerInvoiceDTO) {
      RetailerToDealerInvoiceDTO invoice = (RetailerToDealerInvoiceDTO) currentInvoice;
      paidAmount = invoice.getPaidAmount();
    }
    // currentInvoice is dereferenced here without a null check, so this method expects an invoice
    // to be present.
    Double totalAmount = currentInvoice.getTotalAmount();
    // The invoice counts as unpaid only when both amounts are known and paid is below total. For
    // example, paid 500.0 and total 1200.0 gives true; paid 1200.0 gives false; a null amount on
    // either side gives false.
    boolean isUnpaidInvoice = false;
    if (paidAmount != null && totalAmount != null) {
      isUnpaidInvoice = Double.compare(paidAmount, totalAmount) < 0;
    }
    // Only the primary flag selects the payment permission, and the condition excludes dealer
    // kinds, so a dealer invoice never gets this button even when
    // CREATE_DEALER_PAYMENT_FROM_INVOICE is on; that flag then only affects the paid amount line.
    setVisibilityByPermission(
        btnAddPayment,
        (isPrimaryOrder) ? PermissionKey.ADD_DISTRIBUTOR_PAYMENT : PermissionKey.ADD_CUSTOMER_PAYMENT,
        createPaymentFromInvoice && isUnpaidInvoice && !isForDealerOrder);
    // The print button is hidden on every pass through this method, whatever the invoice state.
    setVisible(btnPrint, false);
  }

  /** Load data from intent */
  @Override
  protected void readIntentExtras() {
    // When there are no extras, both flags keep their false defaults and currentInvoice stays
    // null.
    super.readIntentExtras();
    // Get extra values
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      isPrimaryOrder = extras.getBoolean("IS_PRIMARY", false);
      isForDealerOrder = extras.getBoolean("FOR_DEALER_ORDER", false);
      // The serialized extra is cast to OrderBaseDTO, so it must be one of its subtypes; a subtype
      // that does not match the flags leaves the type-specific binders with nothing to draw.
      currentInvoice = (OrderBaseDTO) extras.getSerializable("INVOICE_DETAILS_KEY");
    }
  }

  /** Set content layout */
  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_invoice_details);
  }

  /** Bind click event listeners */
  @Override
  protected void bindListeners() {
    // The listeners use the fields set in bindViews, so views must be bound before this runs; a
    // tap on the customer name opens the customer screen.
    super.bindListeners();
    btnCancel.setOnClickListener(this::onCancelClick);
    btnAddPayment.setOnClickListener(this::onAddPaymentClick);
    btnDeliveryAdd.setOnClickListener(this::onDeliveryAddClick);
    tvCustomerName.setOnClickListener(this::onCustomerClick);
    btnPrint.setOnClickListener(this::onPrintClick);
  }

  /** Load config flags */
  @Override
  protected void loadPreferences() {
    // Every key chosen below depends on isPrimaryOrder and isForDealerOrder, so the intent extras
    // must already be read or the customer invoice keys are used by default.
    super.loadPreferences();
    // One variable is reused for every flag below and reassigned in each branch before it is read.
    ConfigKey key = null;
    // This flag uses a single global key, unlike the per-kind keys that follow.
    quantityCanNotBeFractional =
        ApproveDailyHelper.isEnabled(this, ConfigKey.ORDER_QUANTITY_CAN_NOT_BE_FRACTIONAL);
    // Calculate additional discount on discounted total
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        key = ConfigKey.FOR_DEALER_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL;
      } else {
        key = ConfigKey.FOR_RETAILER_TO_DEALER_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL;
      }
    } else {
      if (isPrimaryOrder) {
        key = ConfigKey.FOR_PRIMARY_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL;
      } else {
        key = ConfigKey.FOR_SECONDARY_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL;
      }
    }
    // Stored but never read elsewhere in this class; the line amounts come from the invoice.
    calculateAdditionalDiscountOnDiscountedTotal = ApproveDailyHelper.isEnabled(this, key);
    // Enable additional discount
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        key = ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_DEALER_INVOICE;
      } else {
        key = ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_RETAILER_TO_DEALER_ORDER;
      }
    } else {
      if (isPrimaryOrder) {
        key = ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_DISTRIBUTOR_INVOICE;
      } else {
        key = ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_CUSTOMER_INVOICE;
      }
    }
    applyAdditionalDiscount = ApproveDailyHelper.isEnabled(this, key);
    // Enable adjustment
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        key = ConfigKey.APPLY_ADJUSTMENT_ON_DEALER_INVOICE;
      } else {
        key = ConfigKey.APPLY_ADJUSTMENT_ON_RETAILER_TO_DEALER_INVOICE;
      }
    } else {
      if (isPrimaryOrder) {
        key = ConfigKey.APPLY_ADJUSTMENT_ON_DISTRIBUTOR_INVOICE;
      } else {
        key = ConfigKey.APPLY_ADJUSTMENT_ON_CUSTOMER_INVOICE;
      }
    }
    applyAdjustment = ApproveDailyHelper.isEnabled(this, key);
    // Reset so the distributor branch below can leave it null explicitly.
    key = null;
    // Automatic delivery on invoice
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        key = ConfigKey.AUTOMATIC_DELIVERY_ON_DEALER_INVOICE;
      } else {
        key = ConfigKey.AUTOMATIC_DELIVERY_ON_RETAILER_TO_DEALER_INVOICE;
      }
    } else {
      if (isPrimaryOrder) {
        // Distributor invoices have no automatic delivery key, so null is passed to
        // isConfigEnabled for that kind.
        key = null;
      } else {
        key = ConfigKey.AUTOMATIC_DELIVERY_ON_CUSTOMER_INVOICE;
      }
    }
    automaticDelivery = ApproveDailyHelper.isEnabled(this, key);
    // Allow add payment from invoice (Dealer / Distributor / Customer Invoice)
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        key = ConfigKey.CREATE_DEALER_PAYMENT_FROM_INVOICE;
      } else {
        // Retailer-to-dealer invoices have no payment-from-invoice key, so null is passed here as
        // well.
        key = null;
      }
    } else {
      if (isPrimaryOrder) {
        key = ConfigKey.CREATE_DISTRIBUTOR_PAYMENT_FROM_INVOICE;
      } else {
        key = ConfigKey.CREATE_CUSTOMER_PAYMENT_FROM_INVOICE;
      }
    }
    createPaymentFromInvoice = ApproveDailyHelper.isEnabled(this, key);
  }

  /** Load invoice from server */
  @Override
  protected void loadData() {
    // Dealer and retailer-to-dealer invoices are fetched through presenters whose results arrive
    // in onApiResult; distributor and customer invoices use direct service calls whose callbacks
    // are handled in this class.
    super.loadData();
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        fetchDealerInvoice();
      } else {
        fetchRetailerToDealerInvoice();
      }
    } else {
      if (isPrimaryOrder) {
        fetchDistributorInvoice();
      } else {
        fetchCustomerInvoice();
      }
    }
  }

  /**
   * Bind distributor info
   *
   * <p>Bind customer / dealer / distributor info and ordered by at
   */
  private void bindInfo() {
    // Check null
    if (currentInvoice == null) return;
    // Empty strings are the defaults, so a missing party leaves blank text or keeps the layout's
    // own text rather than crashing.
    String ssCustomerName = "";
    String ssCustomerCode = "";
    String ssCustomerAddress = "";
    String dealerName = "";
    String dealerCode = "";
    String dealerAddress = "";
    String distributorName = "";
    String distributorCode = "";
    String distributorAddress = "";
    String orderedAtDate = null;
    Integer age = null;
    // This default is overwritten only when the paid amount line is shown, and it may become null
    // from a getter; toDisplayValue receives whatever is left.
    Double paidAmount = 0.0;
    // Placeholder status from a string resource, replaced below when currentInvoice is one of the
    // four subtypes.
    String status = getResources().getString(R.string.dummy_string);

    // Code and address are formatted through resource templates, so the templates must take one
    // argument each.
    DistributorDTO distributor = currentInvoice.getDistributor();
    // For distributor information
    distributorName = "";
    distributorCode = "";
    distributorAddress = "";
    if (distributor != null) {
      distributorName = distributor.getName();
      distributorCode = String.format(getResources().getString(R.string.distributor_code_tv), distributor.getCode());
      distributorAddress = String.format(getResources().getString(R.string.distributor_address_tv), distributor.getAddress());
    }
    // For dealer invoices and customer invoices the distributor label is put in front: the name
    // gets ": " and the code and address get a space. For example, a name X is shown as the
    // distributor label, then ": X". Distributor invoices show the name without a label.
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        distributorName = getResources().getString(R.string.distributor) + ": " + distributorName;
        distributorCode = getResources().getString(R.string.distributor) + " " + distributorCode;
        distributorAddress = getResources().getString(R.string.distributor) + " " + distributorAddress;
        // The dealer views are written only when a dealer is present; otherwise they keep whatever
        // text they had before.
        DealerDTO dealer = null;
        if (currentInvoice instanceof DealerInvoiceDTO) {
          DealerInvoiceDTO invoice = (DealerInvoiceDTO) currentInvoice;
          dealer = invoice.getDealer();
        }
        if (dealer != null) {
          dealerName = dealer.getName();
          dealerCode = dealer.getCode();
          dealerAddress = dealer.getAddress();
          tvDealerName.setText(String.format("%s", dealerName));
          tvDealerCode.setText(String.format(getResources().getString(R.string.dealer_code_tv), dealerCode));
          tvDealerAddress.setText(String.format(getResources().getString(R.string.dealer_address_tv), dealerAddress));
        }
      } else {
        // Cleared first so a customer from an earlier bind cannot survive when the new invoice has
        // none.
        invoiceCustomer = null;
        DealerDTO dealer = null;
        if (currentInvoice instanceof RetailerToDealerInvoiceDTO) {
          RetailerToDealerInvoiceDTO invoice = (RetailerToDealerInvoiceDTO) currentInvoice;
          dealer = invoice.getDealer();
          invoiceCustomer = invoice.getCustomer();
        }
        if (dealer != null) {
          dealerName = dealer.getName();
          dealerCode = dealer.getCode();
          dealerAddress = dealer.getAddress();
          tvDealerName.setText(String.format("%s", dealerName));
          tvDealerCode.setText(String.format(getResources().getString(R.string.dealer_code_tv), dealerCode));
          tvDealerAddress.setText(String.format(getResources().getString(R.string.dealer_address_tv), dealerAddress));
        }
        if (invoiceCustomer != null) {
          ssCustomerName = invoiceCustomer.getCustomerName();
          ssCustomerCode = invoiceCustomer.getCustomerCode();
          ssCustomerAddress = invoiceCustomer.getAddress();
          tvCustomerName.setText(String.format("%s", ssCustomerName));
          tvCustomerCode.setText(String.format(getResources().getString(R.string.customer_code_tv), ssCustomerCode));
          tvCustomerAddress.setText(String.format(getResources().getString(R.string.customer_address_tv), ssCustomerAddress));
        }
      }
    } else {
      // Primary non-dealer invoices, that is distributor invoices, skip this block and show only
      // the distributor fields.
      if (!isPrimaryOrder) {
        /* Secondary order */
        distributorName = getResources().getString(R.string.distributor) + ": " + distributorName;
        distributorCode = getResources().getString(R.string.distributor) + " " + distributorCode;
        distributorAddress = getResources().getString(R.string.distributor) + " " + distributorAddress;
        // Cleared here too, so goToCustomerDetails passes a null customer when the invoice has
        // none.
        invoiceCustomer = null;
        if (currentInvoice instanceof CustomerInvoiceDTO) {
          invoiceCustomer = ((CustomerInvoiceDTO) currentInvoice).getCustomer();
        }
        if (invoiceCustomer != null) {
          ssCustomerName = invoiceCustomer.getCustomerName();
          ssCustomerCode = invoiceCustomer.getCustomerCode();
          ssCustomerAddress = invoiceCustomer.getAddress();
          tvCustomerName.setText(String.format("%s", ssCustomerName));
          tvCustomerCode.setText(String.format(getResources().getString(R.string.customer_code_tv), ssCustomerCode));
          tvCustomerAddress.setText(String.format(getResources().getString(R.string.customer_address_tv), ssCustomerAddress));
        }
      }
    }
    // The distributor views are always written, even when empty; updateViewVisibility hides them
    // for retailer-to-dealer invoices.
    tvDistributorName.setText(distributorName);
    tvDistributorCode.setText(distributorCode);
    tvDistributorAddress.setText(distributorAddress);
    // The created-by line is written only when a creator exists; otherwise it keeps its previous
    // text.
    if (currentInvoice.getCreatedBy() != null) {
      tvCreatedBy.setText(String.format(getResources().getString(R.string.order_created_by), currentInvoice.getCreatedBy().getUserName()));
    }
    // Distributor invoices use their invoiced-at time; the other three kinds use their created-at
    // time.
    if (currentInvoice instanceof DistributorInvoiceDTO) {
      DistributorInvoiceDTO invoice = (DistributorInvoiceDTO) currentInvoice;
      orderedAtDate = invoice.getInvoicedAt();
    } else if (currentInvoice instanceof DealerInvoiceDTO) {
      DealerInvoiceDTO invoice = (DealerInvoiceDTO) currentInvoice;
      orderedAtDate = invoice.getCreatedAt();
    } else if (currentInvoice instanceof CustomerInvoiceDTO) {
      CustomerInvoiceDTO invoice = (CustomerInvoiceDTO) currentInvoice;
      orderedAtDate = invoice.getCreatedAt();
    } else if (currentInvoice instanceof RetailerToDealerInvoiceDTO) {
      RetailerToDealerInvoiceDTO invoice = (RetailerToDealerInvoiceDTO) currentInvoice;
      orderedAtDate = invoice.getCreatedAt();
    }

    // A null date, for an unknown subtype, is passed straight to UiUtils.formatString.
    tvCreatedAt.setText(UiUtils.formatString(InvoiceDetailsActivity.this, R.string.invoice_date_tv, orderedAtDate));
    if (currentInvoice instanceof DistributorInvoiceDTO) {
      DistributorInvoiceDTO invoice = (DistributorInvoiceDTO) currentInvoice;
      age = invoice.getAge();
    } else if (currentInvoice instanceof DealerInvoiceDTO) {
      DealerInvoiceDTO invoice = (DealerInvoiceDTO) currentInvoice;
      age = invoice.getAge();
    } else if (currentInvoice instanceof CustomerInvoiceDTO) {
      CustomerInvoiceDTO invoice = (CustomerInvoiceDTO) currentInvoice;
      age = invoice.getAge();
    } else if (currentInvoice instanceof RetailerToDealerInvoiceDTO) {
      RetailerToDealerInvoiceDTO invoice = (RetailerToDealerInvoiceDTO) currentInvoice;
      age = invoice.getAge();
    }
    // The age in days or other unit is turned into display text by toDisplayValue, which also
    // receives null when the subtype is not one of the four.
    tvAge.setText(UiUtils.formatString(InvoiceDetailsActivity.this, R.string.invoice_age_tv, UiUtils.formatNumber(InvoiceDetailsActivity.this, age)));
    // The paid amount line shows only when payment from invoice is enabled for this kind, and it
    // is hidden again when that flag is off.
    if (createPaymentFromInvoice) {
      tvPaidAmount.setVisibility(View.VISIBLE);
      if (currentInvoice instanceof DistributorInvoiceDTO) {
        DistributorInvoiceDTO invoice = (DistributorInvoiceDTO) currentInvoice;
        paidAmount = invoice.getPaidAmount();
      } else if (currentInvoice instanceof DealerInvoiceDTO) {
        DealerInvoiceDTO invoice = (DealerInvoiceDTO) currentInvoice;
        paidAmount = invoice.getPaidAmount();
      } else if (currentInvoice instanceof CustomerInvoiceDTO) {
        CustomerInvoiceDTO invoice = (CustomerInvoiceDTO) currentInvoice;
        paidAmount = invoice.getPaidAmount();
      } else if (currentInvoice instanceof RetailerToDealerInvoiceDTO) {
        RetailerToDealerInvoiceDTO invoice = (RetailerToDealerInvoiceDTO) currentInvoice;
        paidAmount = invoice.getPaidAmount();
      }
      tvPaidAmount.setText(UiUtils.formatString(InvoiceDetailsActivity.this, R.string.invoice_paid_amount_tv, UiUtils.formatNumber(InvoiceDetailsActivity.this, paidAmount)));
    } else {
      tvPaidAmount.setVisibility(View.GONE);
    }

    // The status line is looked up again, independently of updateViewVisibility, so both read the
    // same getter on the same invoice.
    if (currentInvoice instanceof DistributorInvoiceDTO) {
      DistributorInvoiceDTO invoice = (DistributorInvoiceDTO) currentInvoice;
      status = invoice.getStatus();
    } else if (currentInvoice instanceof DealerInvoiceDTO) {
      DealerInvoiceDTO invoice = (DealerInvoiceDTO) currentInvoice;
      status = invoice.getStatus();
    } else if (currentInvoice instanceof CustomerInvoiceDTO) {
      CustomerInvoiceDTO invoice = (CustomerInvoiceDTO) currentInvoice;
      status = invoice.getStatus();
    } else if (currentInvoice instanceof RetailerToDealerInvoiceDTO) {
      RetailerToDealerInvoiceDTO invoice = (RetailerToDealerInvoiceDTO) currentInvoice;
      status = invoice.getStatus();
    }
    tvStatus.setText(UiUtils.formatString(InvoiceDetailsActivity.this, R.string.common_status_tv, status));
  }

  /** Bind invoice details list */
  private void bindInvoice() {
    // Dynamically populate rows for orderlist
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        bindDealerInvoiceDetails();
      } else {
        bindRetailerToDealerInvoiceDetails();
      }
    } else {
      if (isPrimaryOrder) {
        bindDistributorInvoiceDetails();
      } else {
        bindCustomerInvoiceDetails();
      }
    }
    // Set visibility for views
    applyVisibility();
  }

  /** Create a value text view for a dynamic row */
  private TextView createValueTextView(String text) {
    // Width 0 with weight 1.0 makes each cell an equal share of the row, so the five cells line up
    // as columns under a header with the same weights.
    TextView textView = new TextView(this);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
    // Padding is given in raw pixels, not dp, so it looks smaller on dense screens.
    textView.setPadding(10, 10, 10, 10);
    textView.setLayoutParams(params);
    textView.setGravity(Gravity.CENTER);
    textView.setText(text);
    textView.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
    return textView;
  }

  /** Bind dealer invoice details */
  private void bindDealerInvoiceDetails() {
    // Check null
    if (currentInvoice == null) return;
    // Check null
    DealerInvoiceDTO invoice = null;
    if (currentInvoice instanceof DealerInvoiceDTO) {
      invoice = ((DealerInvoiceDTO) currentInvoice);
    }
    // A currentInvoice that is not a DealerInvoiceDTO returns here, before the old rows are
    // cleared.
    if (invoice == null) return;
    // Remove all views
    llInvoiceProductList.removeAllViews();
    // Get OrderDetailsList
    List<DealerInvoiceDetailsDTO> invoiceDetailsList = invoice.getDealerInvoiceDetailList();
    // Total amount
    double totalAmount = 0.0;
    // Check null
    if (invoiceDetailsList == null) return;
    // Null lines and lines without a product are skipped and do not count toward the subtotal.
    for (DealerInvoiceDetailsDTO invoiceDetails : invoiceDetailsList) {
      if (invoiceDetails == null) continue;
      // Get Product
      ProductDTO product = invoiceDetails.getProduct();
      // Check null
      if (product == null) continue;
      Double actualQty = null;
      String quantityType = invoiceDetails.getQuantityType();
      // The quantity field is picked by the line's quantity type string; a type that is null or
      // matches none of the three falls through and shows 0.
      if (ValidationUtils.isEqual(quantityType, QuantityType.UNIT.getName())) {
        actualQty = invoiceDetails.getUnit();
      } else if (ValidationUtils.isEqual(quantityType, QuantityType.PACK.getName())) {
        actualQty = invoiceDetails.getPack();
      } else if (ValidationUtils.isEqual(quantityType, QuantityType.VOLUME.getName())) {
        actualQty = invoiceDetails.getVolume();
      }
      if (actualQty == null) {
        actualQty = 0.0;
      }
      LinearLayout dynamicRow = new LinearLayout(this);
      dynamicRow.setLayoutParams(
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      dynamicRow.setOrientation(LinearLayout.HORIZONTAL);
      dynamicRow.setGravity(Gravity.CENTER);
      TextView productNameView = createValueTextView(String.format("%s", product.getName()));
      dynamicRow.addView(productNameView);
      // Unit price
      TextView unitPriceView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getPrice()));
      dynamicRow.addView(unitPriceView);
      // Actual quantity
      TextView quantityView =
          createValueTextView(String.format(Locale.US, "%.0f", actualQty));
      dynamicRow.addView(quantityView);
      // Discount
      TextView discountView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getDiscount()));
      dynamicRow.addView(discountView);
      // Total amount
      TextView totalView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getTotalAmount()));
      dynamicRow.addView(totalView);
      // Add dynamic row view
      double subTotal = invoiceDetails.getSubTotal();
      // The subtotal is the sum of the line totals drawn. For example, lines of 100.00 and 250.50
      // give 350.50, formatted by AmountFormatter.
      totalAmount += invoiceDetails.getTotalAmount();
      llInvoiceProductList.addView(dynamicRow);
    }
    // Sub total
    tvInvoiceSubTotal.setText(AmountFormatter.format(totalAmount));
    // Discount
    Double discount = invoice.getAdditionalDiscount();
    if (discount == null) {
      discount = 0.0;
    }
    tvInvoiceDiscount.setText(
        String.format(
            Locale.US, getResources().getString(R.string.order_additional_discount_tv), discount));
    double additionalDiscountAmount = 0.0;
    // The amount is read only when the feature is on; otherwise 0.00 is written, and the row is
    // hidden by updateViewVisibility.
    if (applyAdditionalDiscount) {
      additionalDiscountAmount = invoice.getTotalAdditionalDiscount();
    }
    tvInvoiceDiscountAmount.setText(String.format(Locale.US, "%.2f", additionalDiscountAmount));
    // Adjustment
    tvInvoiceAdjustment.setText(String.format(Locale.US, "%.2f", invoice.getAdjustment()));
    // Total
    tvInvoiceTotalPrice.setText(AmountFormatter.format(invoice.getTotalAmount()));
  }

  /** Bind customer invoice details */
  private void bindCustomerInvoiceDetails() {
    // Check null
    if (currentInvoice == null) return;
    CustomerInvoiceDTO invoice = null;
    if (currentInvoice instanceof CustomerInvoiceDTO) {
      invoice = ((CustomerInvoiceDTO) currentInvoice);
    }
    // Same flow as the dealer binder, for CustomerInvoiceDTO: a subtype mismatch returns here
    // without touching the rows.
    if (invoice == null) return;
    // Remove all views
    llInvoiceProductList.removeAllViews();
    // Get OrderDetailsList
    List<CustomerInvoiceDetailsDTO> invoiceDetailsList = invoice.getCustomerInvoiceDetailList();
    // Total amount
    double totalAmount = 0.0;
    // Check null
    if (invoiceDetailsList == null) return;
    for (CustomerInvoiceDetailsDTO invoiceDetails : invoiceDetailsList) {
      if (invoiceDetails == null) continue;
      // Get Product
      ProductDTO product = invoiceDetails.getProduct();
      if (product == null) {
        continue;
      }
      Double actualQty = null;
      String quantityType = invoiceDetails.getQuantityType();
      // Same quantity selection as the dealer rows: an unknown type yields 0, shown as "0".
      if (ValidationUtils.isEqual(quantityType, QuantityType.UNIT.getName())) {
        actualQty = invoiceDetails.getUnit();
      } else if (ValidationUtils.isEqual(quantityType, QuantityType.PACK.getName())) {
        actualQty = invoiceDetails.getPack();
      } else if (ValidationUtils.isEqual(quantityType, QuantityType.VOLUME.getName())) {
        actualQty = invoiceDetails.getVolume();
      }
      if (actualQty == null) {
        actualQty = 0.0;
      }
      // Dynamically Populate rows for orderlist
      // Create a new LinearLayout for each dynamic row
      LinearLayout dynamicRow = new LinearLayout(this);
      dynamicRow.setLayoutParams(
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      dynamicRow.setOrientation(LinearLayout.HORIZONTAL);
      dynamicRow.setGravity(Gravity.CENTER);
      // Create and add a dynamic row TextView to the new LinearLayout
      TextView productNameView = createValueTextView(String.format("%s", product.getName()));
      dynamicRow.addView(productNameView);
      // Unit price
      TextView unitPriceView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getPrice()));
      dynamicRow.addView(unitPriceView);
      // Actual quantity
      TextView quantityView =
          createValueTextView(String.format(Locale.US, "%.0f", actualQty));
      dynamicRow.addView(quantityView);
      // Discount
      TextView discountView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getDiscount()));
      dynamicRow.addView(discountView);
      // Total amount
      TextView totalView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getTotalAmount()));
      dynamicRow.addView(totalView);
      // Add the dynamic row to your layout
      double subTotal = invoiceDetails.getSubTotal();
      // Only lines that passed the null checks add to this sum, which becomes the subtotal text.
      totalAmount += invoiceDetails.getTotalAmount();
      llInvoiceProductList.addView(dynamicRow);
    }
    // Sub total
    tvInvoiceSubTotal.setText(String.format(AmountFormatter.format(totalAmount)));
    // Discount
    Double discount = invoice.getAdditionalDiscount();
    if (discount == null) {
      discount = 0.0;
    }
    tvInvoiceDiscount.setText(
        String.format(
            Locale.US, getResources().getString(R.string.order_additional_discount_tv), discount));
    double additionalDiscountAmount = 0.0;
    if (applyAdditionalDiscount) {
      // Read only when additional discount is enabled for customer invoices; otherwise 0.00 is
      // shown.
      additionalDiscountAmount = invoice.getTotalAdditionalDiscount();
    }
    tvInvoiceDiscountAmount.setText(String.format(Locale.US, "%.2f", additionalDiscountAmount));
    // Adjustment
    tvInvoiceAdjustment.setText(String.format(Locale.US, "%.2f", invoice.getAdjustment()));
    // Total
    tvInvoiceTotalPrice.setText(String.format(AmountFormatter.format(invoice.getTotalAmount())));
  }

  /** Bind distributor invoice details */
  private void bindDistributorInvoiceDetails() {
    // Check null
    if (currentInvoice == null) return;
    // Check null
    DistributorInvoiceDTO invoice = null;
    if (currentInvoice instanceof DistributorInvoiceDTO) {
      invoice = ((DistributorInvoiceDTO) currentInvoice);
    }
    // Distributor invoices take their rows from getInvoiceDetailList; a subtype mismatch returns
    // before clearing.
    if (invoice == null) return;
    // Remove all views
    llInvoiceProductList.removeAllViews();
    // Get OrderDetailsList
    List<DistributorInvoiceDetailDTO> invoiceDetailsList = invoice.getInvoiceDetailList();
    // Total amount
    double totalAmount = 0.0;
    // Check null
    if (invoiceDetailsList == null) return;
    for (DistributorInvoiceDetailDTO invoiceDetails : invoiceDetailsList) {
      if (invoiceDetails == null) continue;
      // Get Product
      ProductDTO product = invoiceDetails.getProduct();
      if (product == null) {
        continue;
      }
      // Dynamically Populate rows for orderlist
      // Create a new LinearLayout for each dynamic row
      LinearLayout dynamicRow = new LinearLayout(this);
      dynamicRow.setLayoutParams(
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      dynamicRow.setOrientation(LinearLayout.HORIZONTAL);
      dynamicRow.setGravity(Gravity.CENTER);
      // Create and add a dynamic row TextView to the new LinearLayout
      TextView productNameView =
          createValueTextView(String.format("%s", product.getName()));
      dynamicRow.addView(productNameView);
      // Unit price
      TextView unitPriceView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getPrice()));
      dynamicRow.addView(unitPriceView);
      // Actual quantity
      String qty =
          OrderItemHelper.getQuantityText(
              this,
              invoiceDetails,
              quantityCanNotBeFractional
                  || ValidationUtils.isEqual(
                      ProductHelper.getQuantityType(
                          product, isPrimaryOrder, isForDealerOrder),
                      QuantityType.UNIT.getName()));
      TextView quantityView = createValueTextView(qty);
      dynamicRow.addView(quantityView);
      // Discount
      TextView discountView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getDiscount()));
      dynamicRow.addView(discountView);
      // Total amount
      TextView totalView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getTotalAmount()));
      dynamicRow.addView(totalView);
      // Add the dynamic row to your layout
      double subTotal = invoiceDetails.getSubTotal();
      // The running sum of the drawn lines' totals, shown below as the subtotal.
      totalAmount += invoiceDetails.getTotalAmount();
      llInvoiceProductList.addView(dynamicRow);
    }
    // Sub total
    tvInvoiceSubTotal.setText(String.format(AmountFormatter.format(totalAmount)));
    // Discount
    Double discount = invoice.getAdditionalDiscount();
    if (discount == null) {
      discount = 0.0;
    }
    tvInvoiceDiscount.setText(
        String.format(
            Locale.US, getResources().getString(R.string.order_additional_discount_tv), discount));
    double additionalDiscountAmount = 0.0;
    if (applyAdditionalDiscount) {
      // The invoice's total additional discount is shown only when the distributor additional
      // discount config is on.
      additionalDiscountAmount = invoice.getTotalAdditionalDiscount();
    }
    tvInvoiceDiscountAmount.setText(String.format(Locale.US, "%.2f", additionalDiscountAmount));
    // Adjustment
    tvInvoiceAdjustment.setText(String.format(Locale.US, "%.2f", invoice.getAdjustment()));
    // Total
    tvInvoiceTotalPrice.setText(String.format(AmountFormatter.format(invoice.getTotalAmount())));
  }

  /** Bind retailer to dealer invoice details */
  private void bindRetailerToDealerInvoiceDetails() {
    // Check null
    if (currentInvoice == null) return;
    // Check null
    RetailerToDealerInvoiceDTO invoice = null;
    if (currentInvoice instanceof RetailerToDealerInvoiceDTO) {
      invoice = ((RetailerToDealerInvoiceDTO) currentInvoice);
    }
    // Retailer-to-dealer invoices only; other subtypes return before the rows are cleared.
    if (invoice == null) return;
    // Remove all views
    llInvoiceProductList.removeAllViews();
    // Get OrderDetailsList
    List<RetailerToDealerInvoiceDetailsDTO> invoiceDetailsList =
        invoice.getRetailerToDealerInvoiceDetailList();
    // Total amount
    double totalAmount = 0.0;
    // Check null
    if (invoiceDetailsList == null) return;
    for (RetailerToDealerInvoiceDetailsDTO invoiceDetails : invoiceDetailsList) {
      if (invoiceDetails == null) continue;
      // Get Product
      ProductDTO product = invoiceDetails.getProduct();
      // Check null
      if (product == null) continue;
      Double actualQty = null;
      String quantityType = invoiceDetails.getQuantityType();
      // The quantity is taken from unit, pack or volume according to the line's own type string,
      // and falls back to 0.
      if (ValidationUtils.isEqual(quantityType, QuantityType.UNIT.getName())) {
        actualQty = invoiceDetails.getUnit();
      } else if (ValidationUtils.isEqual(quantityType, QuantityType.PACK.getName())) {
        actualQty = invoiceDetails.getPack();
      } else if (ValidationUtils.isEqual(quantityType, QuantityType.VOLUME.getName())) {
        actualQty = invoiceDetails.getVolume();
      }
      if (actualQty == null) {
        actualQty = 0.0;
      }
      LinearLayout dynamicRow = new LinearLayout(this);
      dynamicRow.setLayoutParams(
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      dynamicRow.setOrientation(LinearLayout.HORIZONTAL);
      dynamicRow.setGravity(Gravity.CENTER);
      TextView productNameView = createValueTextView(String.format("%s", product.getName()));
      dynamicRow.addView(productNameView);
      // Unit price
      TextView unitPriceView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getPrice()));
      dynamicRow.addView(unitPriceView);
      // Actual quantity
      TextView quantityView =
          createValueTextView(String.format(Locale.US, "%.0f", actualQty));
      dynamicRow.addView(quantityView);
      // Discount
      TextView discountView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getDiscount()));
      dynamicRow.addView(discountView);
      // Total amount
      TextView totalView =
          createValueTextView(String.format(Locale.US, "%.2f", invoiceDetails.getTotalAmount()));
      dynamicRow.addView(totalView);
      // Add dynamic row view
      double subTotal = invoiceDetails.getSubTotal();
      // Lines skipped above do not count; the sum becomes the subtotal text.
      totalAmount += invoiceDetails.getTotalAmount();
      llInvoiceProductList.addView(dynamicRow);
    }
    // Sub total
    tvInvoiceSubTotal.setText(String.format(AmountFormatter.format(totalAmount)));
    // Discount
    Double discount = invoice.getAdditionalDiscount();
    if (discount == null) {
      discount = 0.0;
    }
    tvInvoiceDiscount.setText(
        String.format(
            Locale.US, getResources().getString(R.string.order_additional_discount_tv), discount));
    double additionalDiscountAmount = 0.0;
    if (applyAdditionalDiscount) {
      // Shown only when additional discount is enabled for retailer-to-dealer orders.
      additionalDiscountAmount = invoice.getTotalAdditionalDiscount();
    }
    tvInvoiceDiscountAmount.setText(String.format(Locale.US, "%.2f", additionalDiscountAmount));
    // Adjustment
    tvInvoiceAdjustment.setText(String.format(Locale.US, "%.2f", invoice.getAdjustment()));
    // Total
    tvInvoiceTotalPrice.setText(String.format(AmountFormatter.format(invoice.getTotalAmount())));
  }

  /** Bind campaign offer details */
  private void bindOfferList() {
    // Remove previous views
    llCampaignProductList.removeAllViews();
    // The order-level offers are added first and the item-level offers after them, so they appear
    // in that order. When currentInvoice is null the list stays empty and the section is only
    // cleared.
    List<OrderOfferDTO> offerList = new ArrayList<>();
    if (currentInvoice != null && ValidationUtils.isNotEmpty(currentInvoice.getOrderOfferList())) {
      offerList.addAll(currentInvoice.getOrderOfferList());
    }
    if (currentInvoice != null && ValidationUtils.isNotEmpty(currentInvoice.getItemOfferList())) {
      offerList.addAll(currentInvoice.getItemOfferList());
    }
    // Null offers are skipped. Each item is inflated with no parent and not attached, then added
    // to the list by hand, so every offer gets its own fresh binding.
    if (ValidationUtils.isNotEmpty(offerList)) {
      for (OrderOfferDTO offer : offerList) {
        // Check null
        if (offer == null) continue;
        OrderDetailsCampaignListItemBinding itemBinding =
            DataBindingUtil.inflate(
                LayoutInflater.from(this),
                R.layout.order_details_campaign_list_item,
                null,
                false);
        itemBinding.setCampaign(offer);
        llCampaignProductList.addView(itemBinding.getRoot());
      }
    }
  }

  /** Fetch customer invoice from server */
  private void fetchCustomerInvoice() {
    // currentInvoice must be non-null here, because its id is read for the request.
    CustomerInvoiceService service =
        ApiClientProvider.get(this).create(CustomerInvoiceService.class);
    Call<CustomerInvoiceResponse> call = service.fetchById(currentInvoice.getId());
    // Progress is shown before the asynchronous call, and both callbacks hide it first, so it is
    // dismissed on success and on failure alike.
    showProgress();
    call.enqueue(
        new Callback<CustomerInvoiceResponse>() {
          @Override
          public void onResponse(
              Call<CustomerInvoiceResponse> call,
              Response<CustomerInvoiceResponse> apiResponse) {
            hideProgress();
            try {
              // A 401 result sends the user through TokenHelper.refreshToken and an error dialog,
              // and the invoice is not reloaded automatically.
              if (apiResponse.code() == 401) {
                // Get new Refresh Token
                TokenHelper.refreshToken(context);
                showErrorDialog(
                    R.string.dialog_title_error, R.string.common_refresh_token_updated);
              } else if (apiResponse.isSuccessful() || apiResponse.body() != null) {
                CustomerInvoiceResponse response = apiResponse.body();
                handleCustomerInvoiceResponse(response);
              } else {
                // Otherwise the error text is parsed by Jackson into the same response type, so
                // checkResponse can report the server's message. A parse failure is printed and
                // shown in an error dialog.
                String errorBodyStr = apiResponse.errorBody().string();
                ObjectMapper objectMapper = new ObjectMapper();
                CustomerInvoiceResponse response =
                    objectMapper.readValue(errorBodyStr, CustomerInvoiceResponse.class);
                handleCustomerInvoiceResponse(response);
              }
            } catch (Exception e) {
              e.printStackTrace();
              showErrorDialog(R.string.dialog_title_error, e.getMessage());
            }
          }

          @Override
          public void onFailure(Call<CustomerInvoiceResponse> call, Throwable e) {
            // A failure without any response is treated as a network problem and shown with a
            // generic error dialog.
            hideProgress();
            UiUtils.showDialog(
                InvoiceDetailsActivity.this,
                R.string.dialog_title_error,
                R.string.common_network_error_message);
          }
        });
  }

  /** Handle customer invoice response from server */
  private void handleCustomerInvoiceResponse(CustomerInvoiceResponse response) {
    try {
      // checkResponse may throw; any exception here, including MissingDataException for a missing
      // data or invoice field, becomes an error dialog with its message.
      checkResponse(response);
      CustomerInvoiceResponseData data = response.getData();
      if (data == null) {
        throw new MissingDataException("Data");
      }
      CustomerInvoiceDTO invoice = data.getCustomerInvoice();
      if (invoice == null) {
        throw new MissingDataException("Customer Invoice");
      }
      // The fetched invoice replaces the current one before the redraw, so every binder and
      // visibility rule sees the server copy.
      this.currentInvoice = invoice;
      populateViews();
    } catch (Exception e) {
      showErrorDialog(R.string.dialog_title_error, e.getMessage());
    }
  }

  /** Fetch distributor invoice from server */
  private void fetchDistributorInvoice() {
    DistributorInvoiceService service =
        ApiClientProvider.get(this).create(DistributorInvoiceService.class);
    // Same request flow as the customer fetch, through DistributorInvoiceService and its own
    // response type.
    Call<DistributorInvoiceResponse> call = service.fetchById(currentInvoice.getId());
    showProgress();
    call.enqueue(
        new Callback<DistributorInvoiceResponse>() {
          @Override
          public void onResponse(
              Call<DistributorInvoiceResponse> call,
              Response<DistributorInvoiceResponse> apiResponse) {
            hideProgress();
            try {
              // A 401 result refreshes the token and shows a dialog instead of handling the body.
              if (apiResponse.code() == 401) {
                // Get new Refresh Token
                TokenHelper.refreshToken(context);
                showErrorDialog(
                    R.string.dialog_title_error, R.string.common_refresh_token_updated);
              } else if (apiResponse.isSuccessful() || apiResponse.body() != null) {
                DistributorInvoiceResponse response = apiResponse.body();
                handleDistributorInvoiceResponse(response);
              } else {
                // A body that is not a success body is parsed from the error text into
                // DistributorInvoiceResponse; parse errors are printed and shown in a dialog.
                String errorBodyStr = apiResponse.errorBody().string();
                ObjectMapper objectMapper = new ObjectMapper();
                DistributorInvoiceResponse response =
                    objectMapper.readValue(errorBodyStr, DistributorInvoiceResponse.class);
                handleDistributorInvoiceResponse(response);
              }
            } catch (Exception e) {
              e.printStackTrace();
              showErrorDialog(R.string.dialog_title_error, e.getMessage());
            }
          }

          @Override
          public void onFailure(Call<DistributorInvoiceResponse> call, Throwable e) {
            // A failure without any response gets the generic network error dialog.
            hideProgress();
            UiUtils.showDialog(
                InvoiceDetailsActivity.this,
                R.string.dialog_title_error,
                R.string.common_network_error_message);
          }
        });
  }

  /** Handle distributor invoice response from server */
  private void handleDistributorInvoiceResponse(DistributorInvoiceResponse response) {
    try {
      // A missing data object or a missing distributor invoice throws MissingDataException, whose
      // message is shown in the dialog.
      checkResponse(response);
      DistributorInvoiceResponseData data = response.getData();
      if (data == null) {
        throw new MissingDataException("Data");
      }
      DistributorInvoiceDTO invoice = data.getDistributorInvoice();
      if (invoice == null) {
        throw new MissingDataException("Distributor Invoice");
      }
      // The new invoice is stored before refreshUi so the redraw uses it.
      this.currentInvoice = invoice;
      populateViews();
    } catch (Exception e) {
      showErrorDialog(R.string.dialog_title_error, e.getMessage());
    }
  }

  /** Event handler: Cancel button */
  private void onCancelClick(View view) {
    // The cancel request is sent at once; no confirmation step exists in this handler.
    startCancel();
  }
  /** Start cancel invoice */
  private void startCancel() {
    callCancelWebService();
  }

  /** Event handler: Add payment button */
  private void onAddPaymentClick(View view) {
    goToPaymentAdd();
  }
  /** Go to payment add activity */
  private void goToPaymentAdd() {
    // The primary flag is put under "IS_PRIMARY_ORDER" here, while the delivery screen and this
    // screen's own intent use "IS_PRIMARY".
    Intent intent = new Intent(this, PaymentAddActivity.class);
    intent.putExtra("IS_PRIMARY_ORDER", isPrimaryOrder);
    intent.putExtra("FOR_DEALER_ORDER", isForDealerOrder);
    // Only one party extra is added, according to the subtype; a retailer-to-dealer invoice adds
    // none.
    if (currentInvoice instanceof DistributorInvoiceDTO) {
      DistributorInvoiceDTO invoice = (DistributorInvoiceDTO) currentInvoice;
      DistributorDTO distributor = invoice.getDistributor();
      intent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributor);
    } else if (currentInvoice instanceof DealerInvoiceDTO) {
      DealerInvoiceDTO invoice = (DealerInvoiceDTO) currentInvoice;
      DealerDTO dealer = invoice.getDealer();
      intent.putExtra("DEALER_DETAILS_KEY", dealer);
    } else if (currentInvoice instanceof CustomerInvoiceDTO) {
      CustomerInvoiceDTO invoice = (CustomerInvoiceDTO) currentInvoice;
      CustomerDTO customer = invoice.getCustomer();
      intent.putExtra("CUSTOMER_DETAILS_KEY", customer);
    }
    // The whole invoice is passed as well, under the same key this screen reads it from.
    intent.putExtra("INVOICE_DETAILS_KEY", currentInvoice);
    // Calculate due amount
    Double paidAmount = null;
    // The due amount is total minus paid. For example, a total of 1200.0 and a paid amount of
    // 500.0 put 700.0 under "UNPAID_AMOUNT". When either value is null, or for a
    // retailer-to-dealer invoice, the extra is left out.
    if (currentInvoice instanceof DistributorInvoiceDTO) {
      DistributorInvoiceDTO invoice = (DistributorInvoiceDTO) currentInvoice;
      paidAmount = invoice.getPaidAmount();
    } else if (currentInvoice instanceof DealerInvoiceDTO) {
      DealerInvoiceDTO invoice = (DealerInvoiceDTO) currentInvoice;
      paidAmount = invoice.getPaidAmount();
    } else if (currentInvoice instanceof CustomerInvoiceDTO) {
      CustomerInvoiceDTO invoice = (CustomerInvoiceDTO) currentInvoice;
      paidAmount = invoice.getPaidAmount();
    }
    Double totalAmount = currentInvoice.getTotalAmount();
    if (paidAmount != null && totalAmount != null) {
      double dueAmount = totalAmount - paidAmount;
      intent.putExtra("UNPAID_AMOUNT", dueAmount);
    }
    // Start activity to add payment
    startActivityForResult(intent, requestCodePaymentAdd);
  }

  /** Event handler: Delivery Add button */
  private void onDeliveryAddClick(View view) {
    goToDeliveryAdd();
  }
  /** Go to delivery add activity */
  private void goToDeliveryAdd() {
    // Start DeliveryAdd activity
    Intent intent = new Intent(this, DeliveryAddActivity.class);
    // The delivery screen gets the same two flags and the invoice under "ORDER".
    intent.putExtra("IS_PRIMARY", isPrimaryOrder);
    intent.putExtra("FOR_DEALER_ORDER", isForDealerOrder);
    intent.putExtra("ORDER", currentInvoice);
    if (currentInvoice != null) {
      // The single invoice id is put in a one-element list and joined by ValidationUtils.join
      // before it goes out as a string extra.
      List<String> invoiceIdList = Collections.singletonList(Long.toString(currentInvoice.getId()));
      intent.putExtra("INVOICE_ID_LIST", ValidationUtils.join(invoiceIdList));
    }
    // Started for a result; RESULT_OK with this request code makes the screen fetch the invoice
    // again.
    startActivityForResult(intent, requestCodeDeliveryAdd);
  }

  /** Event handler: Customer name button */
  private void onCustomerClick(View view) {
    goToCustomerDetails();
  }
  /** Go to customer details activity */
  private void goToCustomerDetails() {
    // Retrieve Customer details
    CustomerRepository repository = new CustomerRepository(this);
    // The customer shown comes from the local CustomerRepository by id, not from the invoice copy;
    // with no invoice customer the extra is null.
    CustomerDTO customerDTO = invoiceCustomer != null ? repository.findById(invoiceCustomer.getId()) : null;
    // Start customer details activity
    Intent intent = new Intent(this, CustomerDetailsActivity.class);
    intent.putExtra("CUSTOMER_DETAILS_KEY", customerDTO);
    startActivity(intent);
  }

  /** Event handler: Print button */
  private void onPrintClick(View view) {
    goToPrint();
  }
  /** Start print order activity */
  private void goToPrint() {
    // Start ThermalTextPrinterConnectActivity to print a sample text
    Intent intent = new Intent(this, ThermalTextPrinterConnectActivity.class);
    // A fixed block of text is wrapped in LabelPrintData and sent to the thermal printer screen
    // under "PRINT_DATA"; none of it comes from currentInvoice.
    LabelPrintData data = new LabelPrintData();
    String invoiceStr =
        "        Example Company\n\n"
            + "Date: 12 Dec 2022\n"
            + "Order No: 2069877555\n"
            + "Retailer: 00661 (Sample Retail Shop)\n"
            + "Mobile No: 01000000000\n"
            + "Distributor: 010350 (Sample Distribution House)\n"
            + "\n"
            + "Product:\n"
            + "00961 (100WQV-65-15-5.5-H.P-7.5-DV-4)\n"
            + "2 X 6760 "
            + "\t"
            + "-120 "
            + "\t"
            + "13400\n"
            + "00653 (10LMS230/3 DR20-H.P-75.00-DV-6)\n"
            + "2 X 7150 "
            + "\t"
            + "-100 "
            + "\t"
            + "14200\n"
            + "00387 (150WQ145-9-7.5-H.P-10.00-DV-6)\n"
            + "2 X 8020 "
            + "\t"
            + "-40 "
            + "\t"
            + "16000\n"
            + "--------------------------------\n"
            + "Total "
            + "\t"
            + "\t"
            + "43600"
            + "\n\n\n";
    data.setData(invoiceStr);
    intent.putExtra("PRINT_DATA", data);
    startActivity(intent);
  }

  /** Start cancel invoice callback */
  private void callCancelWebService() {
    // Without a current invoice there is no id to send, so nothing happens.
    if (currentInvoice == null) return;
    // The client is used only by the non-dealer branch below.
    Retrofit apiClient = ApiClientProvider.get(this);
    // A cancel is sent as a disapproval: the invoice id with isApproved set to false.
    ApproveDisapproveDTO dto = new ApproveDisapproveDTO();
    dto.setId(currentInvoice.getId());
    dto.setIsApproved(false);
    // Dealer-side cancels go through presenters whose results come back in onApiResult under their
    // CANCEL_TAG. Retailer-to-dealer invoices use RetailerToDealerInvoiceCancelPresenter.
    if (isForDealerOrder) {
      if (isPrimaryOrder) {
        new DealerInvoiceCancelPresenter(this, this).request(dto);
      } else {
        new RetailerToDealerInvoiceCancelPresenter(this, this).request(dto);
      }
    } else {
      // Distributor and customer invoices are cancelled through the approve endpoint of their own
      // service.
      Call<BaseApproveResponse> call = null;
      if (isPrimaryOrder) {
        call = apiClient.create(DistributorInvoiceService.class).approve(dto);
      } else {
        call = apiClient.create(CustomerInvoiceService.class).approve(dto);
      }
      // Progress is shown only for this direct call; both callbacks hide it first.
      showProgress();
      call.enqueue(
          new Callback<BaseApproveResponse>() {
            @Override
            public void onResponse(
                Call<BaseApproveResponse> call, Response<BaseApproveResponse> apiResponse) {
              // Hide progress bar
              hideProgress();
              try {
                // A 401 result refreshes the token and shows a dialog; the cancel is not retried.
                if (apiResponse.code() == 401) {
                  // Get new Refresh Token
                  TokenHelper.refreshToken(context);
                  showErrorDialog(
                      R.string.dialog_title_error, R.string.common_refresh_token_updated);
                } else if (apiResponse.isSuccessful() || apiResponse.body() != null) {
                  BaseApproveResponse response = apiResponse.body();
                  handleCancelResponse(response);
                } else {
                  // A non-success body is parsed into BaseApproveResponse so handleCancelResponse
                  // can run checkResponse on it; a parse error is printed and shown in a dialog.
                  String errorBodyStr = apiResponse.errorBody().string();
                  ObjectMapper objectMapper = new ObjectMapper();
                  BaseApproveResponse response =
                      objectMapper.readValue(errorBodyStr, BaseApproveResponse.class);
                  handleCancelResponse(response);
                }
              } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog(R.string.dialog_title_error, e.getMessage());
              }
            }

            @Override
            public void onFailure(Call<BaseApproveResponse> call, Throwable e) {
              // A failure without any response shows the generic network error dialog.
              hideProgress();
              UiUtils.showDialog(
                  InvoiceDetailsActivity.this,
                  R.string.dialog_title_error,
                  R.string.common_network_error_message);
            }
          });
    }
  }

  /** Handle cancel response from server */
  private void handleCancelResponse(BaseApproveResponse response) {
    try {
      // Failures from checkResponse, a missing data object or unboxing a null success flag all end
      // in the catch below and show an error dialog.
      checkResponse(response);
      BaseApproveResponseData data = response.getData();
      if (data == null) {
        throw new MissingDataException("Data");
      }
      boolean success = data.getSuccess();
      // Only a dialog is shown; the invoice is not fetched again here, so the status on screen
      // changes on the next load.
      if (success) {
        showSuccessDialog(
            R.string.dialog_title_success,
            R.string.invoice_cancel_successful);
      } else {
        showErrorDialog(
            R.string.dialog_title_error, R.string.invoice_cancel_failed);
      }
    } catch (Exception e) {
      showErrorDialog(R.string.dialog_title_error, e.getMessage());
    }
  }

  /** Fetch retailer to dealer invoice from server */
  private void fetchRetailerToDealerInvoice() {
    // currentInvoice must be non-null; the presenter's result comes back through onApiResult under
    // its REQUEST_TAG.
    RetailerToDealerInvoicePresenter presenter =
        new RetailerToDealerInvoicePresenter(this, this);
    presenter.request(currentInvoice.getId());
  }

  /** Fetch dealer invoice from server */
  private void fetchDealerInvoice() {
    // Unlike the retailer-to-dealer fetch, this checks for a null invoice and then simply sends no
    // request.
    DealerInvoicePresenter presenter = new DealerInvoicePresenter(this, this);
    if (currentInvoice != null) {
      presenter.request(currentInvoice.getId());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // && binds tighter than ||, so this reads as either request code combined with RESULT_OK; a
    // cancelled delivery or payment screen leaves the invoice as it is.
    super.onActivityResult(requestCode, resultCode, data);
    // Check request code & result code
    if (requestCode == requestCodeDeliveryAdd && resultCode == RESULT_OK
        || requestCode == requestCodePaymentAdd && resultCode == RESULT_OK) {
      // Load invoice from server
      loadData();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // No work beyond the base class; the setup hooks overridden above are supplied by the base
    // activity.
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResult(ApiResult event) {
    // Results are matched by tag. Any ApiError becomes a bare Exception that, like a failed cast
    // or a missing invoice, is only printed in the catch; the presenter has already shown its error
    // dialog.
    if (event == null) return;
    try {
      if (ValidationUtils.isEqual(event.getKey(), DealerInvoicePresenter.REQUEST_TAG)) {
        // Dealer Invoice Response
        Object responseData = event.getData();
        if (responseData instanceof ApiError) {
          throw new Exception();
        }
        // The data for this tag is assumed to be a DealerInvoiceDTO; the cast throws for any other
        // type and the catch below swallows it.
        DealerInvoiceDTO invoice = (DealerInvoiceDTO) event.getData();
        if (invoice == null) {
          throw new MissingDataException("Dealer Invoice");
        }
        // As with the direct fetches, the new invoice replaces the current one before the redraw.
        this.currentInvoice = invoice;
        populateViews();
      } else if (ValidationUtils.isEqual(event.getKey(), DealerInvoiceCancelPresenter.CANCEL_TAG)) {
        // Dealer Invoice Cancel Response
        Object responseData = event.getData();
        if (responseData instanceof ApiError) {
          throw new Exception();
        }
        // success stays false when the data is null, so a response without data shows the cancel
        // failed dialog.
        boolean success = false;
        BaseApproveResponseData response = (BaseApproveResponseData) event.getData();
        if (response != null) {
          success = response.getSuccess();
        }
        if (success) {
          showSuccessDialog(
              R.string.dialog_title_success,
              R.string.invoice_cancel_successful);
        } else {
          showErrorDialog(
              R.string.dialog_title_error, R.string.invoice_cancel_failed);
        }
      } else if (ValidationUtils.isEqual(event.getKey(), RetailerToDealerInvoiceCancelPresenter.CANCEL_TAG)) {
        // Invoice Cancel Response
        Object responseData = event.getData();
        if (responseData instanceof ApiError) {
          throw new Exception();
        }
        // Same handling as the dealer cancel result, for the presenter used by retailer-to-dealer
        // cancels.
        boolean success = false;
        BaseApproveResponseData response = (BaseApproveResponseData) event.getData();
        if (response != null) {
          success = response.getSuccess();
        }
        if (success) {
          showSuccessDialog(
              R.string.dialog_title_success,
              R.string.invoice_cancel_successful);
        } else {
          showErrorDialog(
              R.string.dialog_title_error, R.string.invoice_cancel_failed);
        }
      } else if (ValidationUtils.isEqual(event.getKey(), RetailerToDealerInvoicePresenter.REQUEST_TAG)) {
        // Retailer to Dealer Invoice Response
        Object responseData = event.getData();
        if (responseData instanceof ApiError) {
          throw new Exception();
        }
        // A non-null payload of this type replaces the current invoice and redraws the screen; a
        // null payload throws MissingDataException, which is only printed.
        RetailerToDealerInvoiceDTO invoice = (RetailerToDealerInvoiceDTO) event.getData();
        if (invoice == null) {
          throw new MissingDataException("Retailer To Dealer Invoice");
        }
        this.currentInvoice = invoice;
        populateViews();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
