/*
 * Shows one delivery challan and lets the user receive or cancel it, for four kinds of delivery
 * chosen by the IS_PRIMARY and FOR_DEALER_ORDER extras: dealer, retailer-to-dealer, distributor
 * and customer. The loaders read only the id of the challan passed in the intent and fetch the
 * full challan, either through fetcher classes whose results onResult handles by key, or through
 * inline callbacks that parse the response and call the on...Response handlers. Each successful
 * load replaces the deliveryChallan field and calls updateUI, which fills the header views and
 * rebuilds the product rows as quantity rows, or as serial-number rows when byProductSerial is
 * set. Receive and cancel send the current challan or its id along the same kind-specific path,
 * and their handlers show the outcome and call loadData again. The flags set in readExtras must be
 * in place before loadConfigs, loadPermissions and loadData run, because all three branch on them.
 */
package com.dalveno.generic.ui.delivery;

import exception.MissingDataException;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerDeliveryChallanDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DealerDeliveryChallanDTO;
import com.dalveno.generic.dto.DealerInvoiceDTO;
import com.dalveno.generic.dto.DeliveredProductDTO;
import com.dalveno.generic.dto.DeliveryChallanDTO;
import com.dalveno.generic.dto.DeliveryChallanDetailsDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorDeliveryChallanDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.RetailerToDealerDeliveryChallanDTO;
import com.dalveno.generic.dto.RetailerToDealerInvoiceDTO;
import com.dalveno.generic.response.BaseApproveResponse;
import com.dalveno.generic.response.BaseApproveResponseData;
import com.dalveno.generic.response.CustomerDeliveryDetailsResponse;
import com.dalveno.generic.response.CustomerDeliveryDetailsResponseData;
import com.dalveno.generic.response.DistributorDeliveryDetailsResponse;
import com.dalveno.generic.response.DistributorDeliveryDetailsResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import base.BaseActivity;

import helper.ApproveDailyHelper;
import helper.ApiClientProvider;
import helper.PermissionChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import e3.DealerDeliveryCanceller;
import e3.DealerDeliveryFetcher;
import e3.DealerDeliveryReceiver;

import service.CustomerDeliveryApi;
import service.ProductSerialDeliveryApi;
import service.DistributorDeliveryApi;
import service.DistributorSerialDeliveryApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import k5.RetailerToDealerFetcher;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import m5.RetailerToDealerCanceller;
import m5.RetailerToDealerReceiver;

import enums.ConfigKey;
import n1.DeliveryStatus;
import enums.PermissionKey;

import utils.UiUtils;
import u9.ValidationUtils;

/**
 * onResult, from ClaimResponseListener, is where results tagged with the dealer and
 * retailer-to-dealer fetcher, receiver and canceller KEY constants are handled; distributor and
 * customer requests use their own inline callbacks instead.
 */
public class DeliveryDetailsActivity extends BaseActivity implements ClaimResponseListener {

    /**
     * Current challan: first the serialized one from the DELIVERY_DETAILS_KEY extra, then replaced
     * by each successful fetch; receive and cancel act on whatever it holds at click time.
     */
    private DeliveryChallanDTO deliveryChallan;
    /**
     * Quantity rows from the last non-serial render; as a field it keeps its value between
     * updateUI calls.
     */
    private List<? extends DeliveryChallanDetailsDTO> detailList;
    /**
     * Serial rows from the last serial render; it stays null for dealer orders, which never use
     * the serial view.
     */
    private List<DeliveredProductDTO> deliveredProducts = null;
    /**
     * True only for distributor or customer deliveries with the matching view-by-serial
     * permission; it switches both the product list layout and whether every non-dealer request
     * uses the serial or the plain API interface.
     */
    private boolean byProductSerial;
    /**
     * Header text views; the customer, dealer and distributor groups are shown or hidden as whole
     * groups in updateVisibility.
     */
    private TextView customerNameView;
    private TextView customerCodeView;
    private TextView customerAddressView;
    private TextView dealerNameView;
    private TextView dealerCodeView;
    private TextView dealerAddressView;
    private TextView distributorNameView;
    private TextView distributorCodeView;
    private TextView distributorAddressView;
    private TextView createdByView;
    private TextView createdAtView;
    private TextView statusView;
    private TextView invoiceListView;
    /**
     * Column header over the product rows; showSerialProducts relabels it for the serial view.
     */
    private TextView quantityView;

    /**
     * Container whose children are rebuilt for each render, one horizontal row per product.
     */
    private LinearLayout productListLayout;
    private Button receiveButton;
    private Button cancelButton;

    /**
     * Together with forDealerOrder this picks one of four delivery kinds: both true is a dealer
     * delivery, forDealerOrder alone is retailer-to-dealer, isPrimary alone is distributor, and
     * neither is customer. Both default to false when the extras are absent, which gives the
     * customer kind.
     */
    private boolean isPrimary;
    private boolean forDealerOrder;
    /**
     * Config switches read in loadConfigs; autoDeliveryOnInvoice hides the cancel button outright,
     * while autoReceiveDelivery lets a receive permission count for cancelling and lets a
     * DELIVERED challan be cancelled.
     */
    private boolean autoDeliveryOnInvoice;
    private boolean autoReceiveDelivery;

    /**
     * When set, quantities are printed with no decimals instead of two.
     */
    private boolean quantityNotFractional;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_delivery_details);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Extras can be absent; then both flags stay false and deliveryChallan stays null, which
        // makes every loader return without sending anything.
        Bundle arg = getIntent().getExtras();
        if (arg != null) {
            isPrimary = arg.getBoolean("IS_PRIMARY", false);
            forDealerOrder = arg.getBoolean("FOR_DEALER_ORDER", false);
            deliveryChallan = (DeliveryChallanDTO) arg.getSerializable("DELIVERY_DETAILS_KEY");
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // The button fields are assigned in initViews, so that must have run before this, or
        // setOnClickListener would be called on null.
        receiveButton.setOnClickListener(this::onReceiveClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        // Both values read here depend on isPrimary and forDealerOrder, so readExtras must already
        // have run.
        quantityNotFractional = ApproveDailyHelper.isEnabled(this,ConfigKey.ORDER_QUANTITY_CAN_NOT_BE_FRACTIONAL);
        // Each of the four delivery kinds has its own config key for automatic delivery on
        // invoice; for a distributor delivery the key passed is null.
        autoDeliveryOnInvoice = ApproveDailyHelper.isEnabled(
                this, forDealerOrder
                        ? isPrimary
                            ? ConfigKey.AUTOMATIC_DELIVERY_ON_DEALER_INVOICE
                            : ConfigKey.AUTOMATIC_DELIVERY_ON_RETAILER_TO_DEALER_INVOICE
                        : isPrimary
                            ? null
                            : ConfigKey.AUTOMATIC_DELIVERY_ON_CUSTOMER_INVOICE
        );
        // Picks the auto-receive key for the kind; updateVisibility later uses this value to widen
        // both who may cancel and which statuses allow it.
        autoReceiveDelivery = ApproveDailyHelper.isEnabled(
                this, forDealerOrder
                        ? isPrimary
                            ? ConfigKey.AUTO_RECEIVE_DEALER_DELIVERY
                            : ConfigKey.AUTO_RECEIVE_RETAILER_TO_DEALER_DELIVERY
                        : isPrimary
                            ? ConfigKey.AUTO_RECEIVE_DISTRIBUTOR_DELIVERY
                            : ConfigKey.AUTO_RECEIVE_CUSTOMER_DELIVERY
        );
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Dealer and retailer-to-dealer loads go through fetcher classes handled in onResult;
        // distributor and customer loads use inline callbacks. The non-dealer loaders read
        // byProductSerial, so loadPermissions has to have run before this.
        if (forDealerOrder) {
            if (isPrimary) {
                fetchDealerDelivery();
            } else {
                loadRetailerToDealerDelivery();
            }
        } else {
            if (isPrimary) {
                loadDistributorDelivery();
            } else {
                loadCustomerDelivery();
            }
        }
    }

    @Override
    public void onResult(ApiResult result) {
        if (result == null) {
            return;
        }
        // Results are told apart by key, and a result with an unknown key is ignored. In every
        // branch an ApiError payload becomes a thrown Exception, so it lands in the same catch as
        // a failed cast: the stack trace is printed and the screen is left as it was, with no
        // dialog.
        if (ValidationUtils.isEqual(result.getKey(), DealerDeliveryFetcher.KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // The payload replaces the current challan before redrawing; the cast assumes the
                // fetcher returns a dealer challan, and any other type ends in the catch below.
                deliveryChallan = (DealerDeliveryChallanDTO) result.getData();
                populateViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(result.getKey(), RetailerToDealerFetcher.KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                deliveryChallan = (RetailerToDealerDeliveryChallanDTO) result.getData();
                populateViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(result.getKey(), DealerDeliveryReceiver.KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // Receive results from both dealer paths share onReceiveResponse, which shows the
                // outcome and reloads the challan.
                onReceiveResponse((BaseApproveResponse) result.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(result.getKey(), RetailerToDealerReceiver.KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                onReceiveResponse((BaseApproveResponse) result.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(result.getKey(), DealerDeliveryCanceller.KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // Cancel results share onCancelResponse, which also reloads the challan
                // afterwards.
                onCancelResponse((BaseApproveResponse) result.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(result.getKey(), RetailerToDealerCanceller.KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                onCancelResponse((BaseApproveResponse) result.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // Dealer and retailer-to-dealer deliveries never use the serial view; otherwise the kind's
        // own view-by-serial permission decides. Example: a customer delivery, with both flags
        // false, checks VIEW_CUSTOMER_DELIVERY_BY_PRODUCT_SERIAL.
        byProductSerial = !forDealerOrder &&
                (isPrimary
                        ? PermissionChecker.hasPermission(this, PermissionKey.VIEW_DISTRIBUTOR_DELIVERY_BY_PRODUCT_SERIAL)
                        : PermissionChecker.hasPermission(this, PermissionKey.VIEW_CUSTOMER_DELIVERY_BY_PRODUCT_SERIAL)
                );
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Every view field used by the render and visibility methods is bound here, so this must
        // run before any of them.
        customerNameView = findViewById(R.id.tv_customer_name);
        customerCodeView = findViewById(R.id.tv_customer_code);
        customerAddressView = findViewById(R.id.tv_customer_address);
        dealerNameView = findViewById(R.id.tv_dealer_name);
        dealerCodeView = findViewById(R.id.tv_dealer_code);
        dealerAddressView = findViewById(R.id.tv_dealer_address);
        distributorNameView = findViewById(R.id.tv_distributor_name);
        distributorCodeView = findViewById(R.id.tv_distributor_code);
        distributorAddressView = findViewById(R.id.tv_distributor_address);
        createdByView = findViewById(R.id.tv_created_by);
        createdAtView = findViewById(R.id.tv_created_at);
        statusView = findViewById(R.id.tv_status);
        invoiceListView = findViewById(R.id.tv_invoice_list);
        quantityView = findViewById(R.id.tv_quantity);
        productListLayout = findViewById(R.id.ll_product_list);
        receiveButton = findViewById(R.id.btn_receive);
        cancelButton = findViewById(R.id.btn_cancel);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // Header first, then the product rows; both return at once while deliveryChallan is null.
        showDeliveryInfo();
        showDetailProducts();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // The distributor condition reduces to isPrimary || !forDealerOrder, so only
        // retailer-to-dealer deliveries hide the distributor; the customer condition below reduces
        // to !isPrimary, and the dealer views follow forDealerOrder alone.
        setVisible(distributorNameView, (isPrimary && forDealerOrder) || isPrimary || !forDealerOrder);
        setVisible(distributorCodeView, (isPrimary && forDealerOrder) || isPrimary || !forDealerOrder);
        setVisible(distributorAddressView, (isPrimary && forDealerOrder) || isPrimary || !forDealerOrder);
        setVisible(customerNameView, (!isPrimary && !forDealerOrder) || (forDealerOrder && !isPrimary));
        setVisible(customerCodeView, (!isPrimary && !forDealerOrder) || (forDealerOrder && !isPrimary));
        setVisible(customerAddressView, (!isPrimary && !forDealerOrder) || (forDealerOrder && !isPrimary));
        setVisible(dealerNameView, forDealerOrder);
        setVisible(dealerCodeView, forDealerOrder);
        setVisible(dealerAddressView, forDealerOrder);
        // For dealer kinds receiving needs the single receive permission, but for distributor and
        // customer kinds either the plain or the by-serial receive permission is enough.
        boolean doReceive = forDealerOrder
                ? PermissionChecker.hasPermission(this, (isPrimary ? PermissionKey.RECEIVE_DEALER_DELIVERY : PermissionKey.RECEIVE_RETAILER_TO_DEALER_DELIVERY))
                : PermissionChecker.hasAnyPermission(this, (isPrimary ? PermissionKey.RECEIVE_DISTRIBUTOR_DELIVERY : PermissionKey.RECEIVE_CUSTOMER_DELIVERY), (isPrimary ? PermissionKey.RECEIVE_DISTRIBUTOR_DELIVERY_BY_PRODUCT_SERIAL : PermissionKey.RECEIVE_CUSTOMER_DELIVERY_BY_PRODUCT_SERIAL));
        // Cancel permission follows the same split; retailer-to-dealer is checked with
        // PermissionChecker.isAllowed rather than hasPermission.
        boolean doCancel = forDealerOrder
                ? isPrimary
                    ? PermissionChecker.hasPermission(this, PermissionKey.CANCEL_DEALER_DELIVERY)
                    : PermissionChecker.hasPermission(this, PermissionKey.CANCEL_RETAILER_TO_DEALER_DELIVERY)
                : PermissionChecker.hasAnyPermission(this, isPrimary
                                ? PermissionKey.CANCEL_DISTRIBUTOR_DELIVERY
                                : PermissionKey.CANCEL_CUSTOMER_DELIVERY
                        , isPrimary
                                ? PermissionKey.CANCEL_DISTRIBUTOR_DELIVERY_BY_PRODUCT_SERIAL
                                : PermissionKey.CANCEL_CUSTOMER_DELIVERY_BY_PRODUCT_SERIAL
                );
        // Receive is offered only while the user may receive and the status matches IN_PROGRESS.
        setVisible(receiveButton, doReceive && ValidationUtils.isEqual(deliveryChallan.getDeliveryStatus(), DeliveryStatus.IN_PROGRESS.name()));
        // && binds tighter than ||, so the permission part is doCancel || (doReceive &&
        // autoReceiveDelivery). Example: no cancel permission, receive permission, auto-receive
        // on, auto-delivery-on-invoice off and status DELIVERED give (false || true) && true &&
        // (false || true), so the button shows; with auto-delivery-on-invoice on it is hidden
        // whatever the status.
        setVisible(cancelButton, (doCancel || doReceive && autoReceiveDelivery) && !autoDeliveryOnInvoice && (ValidationUtils.isEqual(deliveryChallan.getDeliveryStatus(), DeliveryStatus.IN_PROGRESS.name()) || (ValidationUtils.isEqual(deliveryChallan.getDeliveryStatus(), DeliveryStatus.DELIVERED.name()) && autoReceiveDelivery)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void showDeliveryInfo() {
        // Every string defaults to empty, so a missing distributor leaves its fields blank; dealer
        // and customer views are only written when their DTO is present, and otherwise keep their
        // previous text.
        if (this.deliveryChallan == null) {
            return;
        }
        String customerName = "", customerCode = "", customerAddress = "";
        String dealerName = "", dealerCode = "", dealerAddress = "";
        String distributorName = "", distributorCode = "", distributorAddress = "";
        String deliveryDate = null;
        DistributorDTO distributor = this.deliveryChallan.getDistributor();
        if (distributor != null) {
            distributorName = distributor.getName();
            // Code and address go through format resources that take the raw value as their single
            // argument.
            distributorCode = String.format(getResources().getString(R.string.distributor_code_tv), distributor.getCode());
            distributorAddress = String.format(getResources().getString(R.string.distributor_address_tv), distributor.getAddress());
        }
        // The kinds show different parties: retailer-to-dealer shows dealer and customer, dealer
        // shows dealer plus a labelled distributor, customer shows customer plus a labelled
        // distributor, and distributor shows the distributor unlabelled.
        if (forDealerOrder) {
            if (!isPrimary) {
                DealerDTO dealer = null;
                CustomerDTO customer = null;
                if (deliveryChallan instanceof RetailerToDealerDeliveryChallanDTO) {
                    RetailerToDealerDeliveryChallanDTO tmp = (RetailerToDealerDeliveryChallanDTO) deliveryChallan;
                    dealer = tmp.getDealer();
                    customer = tmp.getCustomer();
                }
                if (dealer != null) {
                    // In this kind the dealer name also goes through a format resource, unlike the
                    // plain %s used for the dealer kind below.
                    dealerName = String.format(getResources().getString(R.string.order_dealer_name), dealer.getName());
                    dealerCode = String.format(getResources().getString(R.string.dealer_code_tv), dealer.getCode());
                    dealerAddress = String.format(getResources().getString(R.string.dealer_address_tv), dealer.getAddress());
                    dealerNameView.setText(dealerName);
                    dealerCodeView.setText(dealerCode);
                    dealerAddressView.setText(dealerAddress);
                }
                if (customer != null) {
                    customerName = String.format("%s", customer.getCustomerName());
                    customerCode = String.format(getResources().getString(R.string.customer_code_tv), customer.getCustomerCode());
                    customerAddress = String.format(getResources().getString(R.string.customer_address_tv), customer.getAddress());
                    customerNameView.setText(customerName);
                    customerCodeView.setText(customerCode);
                    customerAddressView.setText(customerAddress);
                }
            } else {
                // The distributor label is prepended even when distributor was null, leaving just
                // the label and separator. Example: name "X" becomes the distributor string, then
                // ": ", then "X".
                distributorName = getResources().getString(R.string.distributor) + ": " + distributorName;
                distributorCode = getResources().getString(R.string.distributor) + " " + distributorCode;
                distributorAddress = getResources().getString(R.string.distributor) + " " + distributorAddress;
                DealerDTO dealer = null;
                if (deliveryChallan instanceof DealerDeliveryChallanDTO) {
                    DealerDeliveryChallanDTO tmp = (DealerDeliveryChallanDTO) deliveryChallan;
                    dealer = tmp.getDealer();
                }
                if (dealer != null) {
                    dealerName = String.format("%s", dealer.getName());
                    dealerCode = String.format(getResources().getString(R.string.dealer_code_tv), dealer.getCode());
                    dealerAddress = String.format(getResources().getString(R.string.dealer_address_tv), dealer.getAddress());
                    dealerNameView.setText(dealerName);
                    dealerCodeView.setText(dealerCode);
                    dealerAddressView.setText(dealerAddress);
                }
            }
        } else {
            if (!isPrimary) {
                distributorName = getResources().getString(R.string.distributor) + ": " + distributorName;
                distributorCode = getResources().getString(R.string.distributor) + " " + distributorCode;
                distributorAddress = getResources().getString(R.string.distributor) + " " + distributorAddress;
                CustomerDTO customer = null;
                if (this.deliveryChallan instanceof CustomerDeliveryChallanDTO) {
                    CustomerDeliveryChallanDTO tmp = (CustomerDeliveryChallanDTO) deliveryChallan;
                    customer = tmp.getCustomer();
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
        }
        // Written for every kind; for retailer-to-dealer these views are hidden by
        // updateVisibility.
        distributorNameView.setText(distributorName);
        distributorCodeView.setText(distributorCode);
        distributorAddressView.setText(distributorAddress);
        // Distributor challans show their delivered-at time, while the other three kinds show
        // their creation time; a null date is passed to UiUtils.formatString as is.
        if (deliveryChallan instanceof DistributorDeliveryChallanDTO) {
            DistributorDeliveryChallanDTO tmp = (DistributorDeliveryChallanDTO) deliveryChallan;
            deliveryDate = tmp.getDeliveredAt();
        } else if (deliveryChallan instanceof DealerDeliveryChallanDTO) {
            DealerDeliveryChallanDTO tmp = (DealerDeliveryChallanDTO) deliveryChallan;
            deliveryDate = tmp.getCreatedAt();
        } else if (deliveryChallan instanceof CustomerDeliveryChallanDTO) {
            CustomerDeliveryChallanDTO tmp = (CustomerDeliveryChallanDTO) deliveryChallan;
            deliveryDate = tmp.getCreatedAt();
        } else if (deliveryChallan instanceof RetailerToDealerDeliveryChallanDTO) {
            RetailerToDealerDeliveryChallanDTO tmp = (RetailerToDealerDeliveryChallanDTO) deliveryChallan;
            deliveryDate = tmp.getCreatedAt();
        }
        String temp = UiUtils.formatString(this, R.string.delivery_date_tv, deliveryDate);
        createdAtView.setText(temp);
        // Falls back to dummy_string when there is no creator or the user name is empty.
        String created = String.format(getResources().getString(R.string.common_created_by),
                (deliveryChallan.getCreatedBy() != null && ValidationUtils.isNotEmpty(deliveryChallan.getCreatedBy().getUserName())) ?
                        deliveryChallan.getCreatedBy().getUserName()
                        : getResources().getString(R.string.dummy_string));
        createdByView.setText(created);
        temp = UiUtils.formatString(this, R.string.common_status_tv, deliveryChallan.getDeliveryStatus());
        statusView.setText(temp);
        String invoiceList = "";
        List<? extends OrderBaseDTO> invoices = null;
        // Dealer kinds carry one invoice id, so it is wrapped in a one-element list holding a new
        // invoice DTO with only that id; distributor and customer kinds supply their own list.
        // Both then go through the same join loop below.
        if (forDealerOrder) {
            if (isPrimary) {
                if (deliveryChallan instanceof DealerDeliveryChallanDTO) {
                    Long tmpId = ((DealerDeliveryChallanDTO) deliveryChallan).getInvoiceId();
                    if (tmpId != null) {
                        List<OrderBaseDTO> singleInvoice = new ArrayList<>();
                        DealerInvoiceDTO invoice = new DealerInvoiceDTO();
                        invoice.setId(tmpId);
                        singleInvoice.add(invoice);
                        invoices = singleInvoice;
                    }
                }
            } else {
                if (deliveryChallan instanceof RetailerToDealerDeliveryChallanDTO) {
                    Long tmpId = ((RetailerToDealerDeliveryChallanDTO) deliveryChallan).getInvoiceId();
                    if (tmpId != null) {
                        List<OrderBaseDTO> singleInvoice = new ArrayList<>();
                        RetailerToDealerInvoiceDTO invoice = new RetailerToDealerInvoiceDTO();
                        invoice.setId(tmpId);
                        singleInvoice.add(invoice);
                        invoices = singleInvoice;
                    }
                }
            }
        } else {
            if (isPrimary) {
                if (deliveryChallan instanceof DistributorDeliveryChallanDTO) {
                    invoices = ((DistributorDeliveryChallanDTO) deliveryChallan).getInvoiceList();
                }
            } else {
                if (deliveryChallan instanceof CustomerDeliveryChallanDTO) {
                    invoices = ((CustomerDeliveryChallanDTO) deliveryChallan).getInvoiceList();
                }
            }
        }
        // Null entries and entries without an id are skipped, and the rest are joined with ", ".
        // Example: ids 12, null, 15 give "12, 15"; if nothing remains, dummy_string is shown
        // instead.
        if (invoices != null) {
            for (OrderBaseDTO invoice : invoices) {
                if (invoice == null) {
                    continue;
                }
                if (invoice.getId() == null) {
                    continue;
                }
                if (invoiceList.length() > 0) {
                    invoiceList = invoiceList + ", ";
                }
                invoiceList = invoiceList + invoice.getId();
            }
        }
        temp = String.format(getResources().getString(R.string.delivery_invoice_tv), (ValidationUtils.isNotEmpty(invoiceList)) ? invoiceList : getResources().getString(R.string.dummy_string));
        invoiceListView.setText(temp);
    }

    private void showDetailProducts() {
        if (this.deliveryChallan == null) {
            return;
        }
        // The serial view replaces the quantity view entirely for this render.
        if (byProductSerial) {
            showSerialProducts();
            return;
        }
        // Each kind takes the detail list from its own challan subclass; if the instanceof test
        // fails, detailList is not assigned here.
        if (forDealerOrder) {
            if (isPrimary) {
                if (deliveryChallan instanceof DealerDeliveryChallanDTO) {
                    detailList = ((DealerDeliveryChallanDTO) deliveryChallan).getDetailList();
                }
            } else {
                if (deliveryChallan instanceof RetailerToDealerDeliveryChallanDTO) {
                    detailList = ((RetailerToDealerDeliveryChallanDTO) deliveryChallan).getDetailList();
                }
            }
        } else {
            if (isPrimary) {
                if (deliveryChallan instanceof DistributorDeliveryChallanDTO) {
                    detailList = ((DistributorDeliveryChallanDTO) deliveryChallan).getDetailList();
                }
            } else {
                if (deliveryChallan instanceof CustomerDeliveryChallanDTO) {
                    detailList = ((CustomerDeliveryChallanDTO) deliveryChallan).getDetailList();
                }
            }
        }
        // Returning before removeAllViews leaves any rows from an earlier render on screen.
        if (detailList == null) {
            return;
        }
        // Cleared before adding, so the reload after a receive or cancel does not append a second
        // copy of every row.
        this.productListLayout.removeAllViews();
        for (DeliveryChallanDetailsDTO detail : detailList) {
            if (detail == null) {
                continue;
            }
            ProductDTO product = detail.getProduct();
            if (product == null) {
                continue;
            }
            // Each row is a horizontal layout with a name cell of weight 2 and a value cell of
            // weight 1, so the name takes two thirds of the width.
            LinearLayout tmpLayout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tmpLayout.setLayoutParams(params);
            tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
            tmpLayout.setGravity(Gravity.CENTER);
            tmpLayout.addView(createProductCell(String.format("%s", product.getName()), 2));
            // Locale.US keeps the decimal point a dot whatever the device locale. Example: 3.5
            // prints as "4" when quantities may not be fractional and as "3.50" otherwise.
            tmpLayout.addView(createProductCell(String.format(Locale.US, (quantityNotFractional ? "%.0f" : "%.2f"), detail.getQuantity()), 1));
            this.productListLayout.addView(tmpLayout);
        }
    }

    private void showSerialProducts() {
        // Only distributor and customer kinds get here with the flag set, because loadPermissions
        // keeps byProductSerial false for dealer orders.
        if (!byProductSerial) {
            return;
        }
        if (deliveryChallan == null) {
            return;
        }
        // The column header switches from quantity to the serial label.
        quantityView.setText(R.string.serial);
        if (isPrimary) {
            if (deliveryChallan instanceof DistributorDeliveryChallanDTO) {
                deliveredProducts = ((DistributorDeliveryChallanDTO) deliveryChallan).getDeliveredProductList();
            }
        } else {
            if (deliveryChallan instanceof CustomerDeliveryChallanDTO) {
                deliveredProducts = ((CustomerDeliveryChallanDTO) deliveryChallan).getDeliveredProductList();
            }
        }
        if (deliveredProducts == null) {
            return;
        }
        this.productListLayout.removeAllViews();
        // As in the quantity view, null entries and entries without a product are skipped.
        for (DeliveredProductDTO deliveredProduct : deliveredProducts) {
            if (deliveredProduct == null) {
                continue;
            }
            ProductDTO product = deliveredProduct.getProduct();
            if (product == null) {
                continue;
            }
            LinearLayout tmpLayout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tmpLayout.setLayoutParams(params);
            tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
            tmpLayout.setGravity(Gravity.CENTER);
            tmpLayout.addView(createProductCell(String.format("%s", product.getName()), 2));
            // A second serial, when ValidationUtils.hasValue accepts it, is added after a comma on
            // a new line. Example: "A1" and "B2" show as "A1," above "B2"; with no second serial
            // only "A1" is shown.
            String serial = deliveredProduct.getSerialOne();
            if (ValidationUtils.isNotEmpty(deliveredProduct.getSerialTwo())) {
                serial = serial + ",\n" + deliveredProduct.getSerialTwo();
            }
            tmpLayout.addView(createProductCell(serial, 1));
            this.productListLayout.addView(tmpLayout);
        }
    }

    private TextView createProductCell(String s, int i) {
        TextView cell = new TextView(this);
        // Width 0 with weight i lets the parent split its width by weight rather than by text
        // length; the padding is 10 pixels on each side.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i);
        cell.setPadding(10, 10, 10, 10);
        cell.setLayoutParams(param);
        cell.setGravity(Gravity.CENTER);
        cell.setText(s);
        cell.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        return cell;
    }

    /**
     * Load customer delivery
     */
    private void loadCustomerDelivery() {
        // Nothing is requested without an id; the serial or plain API is chosen by
        // byProductSerial, which must already be set.
        if (deliveryChallan == null || deliveryChallan.getId() == null) {
            return;
        }
        Retrofit apiClient = ApiClientProvider.get(this);
        CustomerDeliveryApi api = apiClient.create(CustomerDeliveryApi.class);
        ProductSerialDeliveryApi serialApi = apiClient.create(ProductSerialDeliveryApi.class);
        Call<CustomerDeliveryDetailsResponse> deliveryCall = byProductSerial ? serialApi.getDeliveryDetails(deliveryChallan.getId()) : api.getDeliveryDetails(deliveryChallan.getId());
        // The progress dialog shown here is hidden first thing in both callbacks.
        showProgress();
        deliveryCall.enqueue(new Callback<CustomerDeliveryDetailsResponse>() {
            @Override
            public void onResponse(Call<CustomerDeliveryDetailsResponse> call,
                          Response<CustomerDeliveryDetailsResponse> response) {
                hideProgress();
                // When response.code() returns 401, TokenHelper.refreshToken is called and a dialog
                // is shown, and the response is not processed further; no retry is made here.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // When response.isSuccessful() is true or response.body() is non-null, response.body() goes to the
                // handler; otherwise the text from response.errorBody().string() is parsed with Jackson into
                // the same response class, so its header and data still reach
                // onCustomerDeliveryResponse. A parse failure is printed and shown in an error dialog.
                if (response.isSuccessful() || response.body() != null) {
                    onCustomerDeliveryResponse(response.body());
                } else {
                    try {
                        String strResponse = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        CustomerDeliveryDetailsResponse respObj = mapper.readValue(strResponse, CustomerDeliveryDetailsResponse.class);
                        onCustomerDeliveryResponse(respObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CustomerDeliveryDetailsResponse> call, Throwable t) {
                // Failure callback: hides the progress dialog and shows the common network error
                // dialog, keeping the current challan.
                hideProgress();
                UiUtils.showDialog(DeliveryDetailsActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * Load dealer delivery
     */
    private void fetchDealerDelivery() {
        // onResult handles the result tagged with DealerDeliveryFetcher.KEY and redraws from it.
        if (deliveryChallan == null || deliveryChallan.getId() == null) {
            return;
        }
        DealerDeliveryFetcher fetcher = new DealerDeliveryFetcher(this, this);
        fetcher.execute(deliveryChallan.getId());
    }

    /**
     * Load retailer to dealer delivery
     */
    private void loadRetailerToDealerDelivery() {
        // onResult handles the result tagged with RetailerToDealerFetcher.KEY and redraws from it.
        if (deliveryChallan == null || deliveryChallan.getId() == null) {
            return;
        }
        RetailerToDealerFetcher fetcher = new RetailerToDealerFetcher(this, this);
        fetcher.execute(deliveryChallan.getId());
    }

    /**
     * Load distributor delivery
     */
    private void loadDistributorDelivery() {
        // Same flow as loadCustomerDelivery, with the distributor API interfaces and
        // onDistributorDeliveryResponse.
        if (deliveryChallan == null || deliveryChallan.getId() == null) {
            return;
        }
        Retrofit apiClient = ApiClientProvider.get(this);
        DistributorDeliveryApi api = apiClient.create(DistributorDeliveryApi.class);
        DistributorSerialDeliveryApi serialApi = apiClient.create(DistributorSerialDeliveryApi.class);
        Call<DistributorDeliveryDetailsResponse> deliveryCall = byProductSerial ? serialApi.getDeliveryDetails(deliveryChallan.getId()) : api.getDeliveryDetails(deliveryChallan.getId());
        showProgress();
        deliveryCall.enqueue(new Callback<DistributorDeliveryDetailsResponse>() {
            @Override
            public void onResponse(Call<DistributorDeliveryDetailsResponse> call,
                          Response<DistributorDeliveryDetailsResponse> response) {
                hideProgress();
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Same fallback parse of response.errorBody().string() as the customer loader, into the
                // distributor response class.
                if (response.isSuccessful() || response.body() != null) {
                    onDistributorDeliveryResponse(response.body());
                } else {
                    try {
                        String strResponse = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        DistributorDeliveryDetailsResponse respObj = mapper.readValue(strResponse, DistributorDeliveryDetailsResponse.class);
                        onDistributorDeliveryResponse(respObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<DistributorDeliveryDetailsResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(DeliveryDetailsActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * Receive the delivery
     */
    private void receiveDelivery() {
        receiveDeliveryRequest();
    }

    /**
     * Cancel the delivery
     */
    private void cancelDelivery() {
        cancelDeliveryRequest();
    }

    /**
     * Cancel delivery request
     *
     */
    private void cancelDeliveryRequest() {
        // Both the challan and its id are required, since only the id is passed on.
        if (this.deliveryChallan == null || this.deliveryChallan.getId() == null) {
            return;
        }
        Retrofit apiClient = ApiClientProvider.get(this);
        // Dealer kinds go through canceller classes whose results onResult handles by key, and the
        // method returns before any inline call is built.
        if (forDealerOrder) {
            if (isPrimary) {
                if (deliveryChallan != null) {
                    DealerDeliveryCanceller canceller = new DealerDeliveryCanceller(this, this);
                    canceller.execute(deliveryChallan.getId());
                }
            } else {
                if (deliveryChallan != null) {
                    RetailerToDealerCanceller canceller = new RetailerToDealerCanceller(this, this);
                    canceller.execute(deliveryChallan.getId());
                }
            }
            return;
        }
        // Distributor and customer kinds choose between the serial and plain cancel endpoints by
        // byProductSerial.
        Call<BaseApproveResponse> deliveryCall = null;
        if (isPrimary) {
            DistributorDeliveryApi api = apiClient.create(DistributorDeliveryApi.class);
            DistributorSerialDeliveryApi serialApi = apiClient.create(DistributorSerialDeliveryApi.class);
            deliveryCall = byProductSerial ? serialApi.cancelDelivery(deliveryChallan.getId()) : api.cancelDelivery(deliveryChallan.getId());
        } else {
            CustomerDeliveryApi api = apiClient.create(CustomerDeliveryApi.class);
            ProductSerialDeliveryApi serialApi = apiClient.create(ProductSerialDeliveryApi.class);
            deliveryCall = byProductSerial ? serialApi.cancelDelivery(deliveryChallan.getId()) : api.cancelDelivery(deliveryChallan.getId());
        }
        showProgress();
        deliveryCall.enqueue(new Callback<BaseApproveResponse>() {
            @Override
            public void onResponse(Call<BaseApproveResponse> call,
                          Response<BaseApproveResponse> response) {
                hideProgress();
                // Every response, whatever response.code() returns, goes to onCancelResponse either
                // directly or through the fallback parse of response.errorBody().string().
                if (response.isSuccessful() || response.body() != null) {
                    onCancelResponse(response.body());
                } else {
                    try {
                        String strResponse = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        BaseApproveResponse respObj = mapper.readValue(strResponse, BaseApproveResponse.class);
                        onCancelResponse(respObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseApproveResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(DeliveryDetailsActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * Receive challan request
     */
    private void receiveDeliveryRequest() {
        if (this.deliveryChallan == null) {
            return;
        }
        Retrofit apiClient = ApiClientProvider.get(this);
        Call<BaseApproveResponse> deliveryCall = null;
        // Set on the current challan object itself, which is then passed whole to the receiver or
        // API method for every kind.
        deliveryChallan.setIsApproved(true);
        if (forDealerOrder) {
            if (isPrimary) {
                DealerDeliveryReceiver receiver = new DealerDeliveryReceiver(this, this);
                // The casts here and below assume the challan is the subtype for this kind; a
                // mismatch throws ClassCastException.
                receiver.execute((DealerDeliveryChallanDTO) deliveryChallan);
            } else {
                RetailerToDealerReceiver receiver = new RetailerToDealerReceiver(this, this);
                receiver.execute((RetailerToDealerDeliveryChallanDTO) deliveryChallan);
            }
            return;
        }
        if (isPrimary) {
            DistributorDeliveryApi api = apiClient.create(DistributorDeliveryApi.class);
            DistributorSerialDeliveryApi serialApi = apiClient.create(DistributorSerialDeliveryApi.class);
            deliveryCall = byProductSerial ? serialApi.receiveDelivery((DistributorDeliveryChallanDTO) deliveryChallan) : api.receiveDelivery((DistributorDeliveryChallanDTO) deliveryChallan);
        } else {
            CustomerDeliveryApi api = apiClient.create(CustomerDeliveryApi.class);
            ProductSerialDeliveryApi serialApi = apiClient.create(ProductSerialDeliveryApi.class);
            deliveryCall = byProductSerial ? serialApi.receiveDelivery((CustomerDeliveryChallanDTO) deliveryChallan) : api.receiveDelivery((CustomerDeliveryChallanDTO) deliveryChallan);
        }
        showProgress();
        deliveryCall.enqueue(new Callback<BaseApproveResponse>() {
            @Override
            public void onResponse(Call<BaseApproveResponse> call,
                          Response<BaseApproveResponse> response) {
                hideProgress();
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (response.isSuccessful() || response.body() != null) {
                    onReceiveResponse(response.body());
                } else {
                    try {
                        String strResponse = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        BaseApproveResponse respObj = mapper.readValue(strResponse, BaseApproveResponse.class);
                        onReceiveResponse(respObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseApproveResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(DeliveryDetailsActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * Called on receiving delivery receive callback response
     *
     */
    private void onReceiveResponse(BaseApproveResponse response) {
        try {
            // onResponseHeaderCheck runs first; any exception from it, or a MissingDataException
            // for null data, skips the reload and shows its message in a text dialog.
            checkResponse(response);
            BaseApproveResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            if (data.getSuccess()) {
                showSuccessDialog(R.string.dialog_title_success, R.string.delivery_receive_successful);
            } else {
                showErrorDialog(R.string.dialog_title_error, R.string.delivery_receive_failed);
            }

            // Reloads after both a reported success and a reported failure, so the challan is
            // fetched again either way.
            loadData();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Called on receiving delivery cancel callback response
     *
     */
    private void onCancelResponse(BaseApproveResponse response) {
        try {
            checkResponse(response);
            BaseApproveResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            if (data.getSuccess()) {
                showSuccessDialog(R.string.dialog_title_success, R.string.delivery_cancel_successful);
            } else {
                showErrorDialog(R.string.dialog_title_error, R.string.delivery_cancel_failed);
            }

            // Reloads after either outcome, as in onReceiveResponse.
            loadData();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Called on receiving distributor delivery details callback response
     *
     */
    private void onDistributorDeliveryResponse(DistributorDeliveryDetailsResponse response) {
        try {
            // A missing data block or challan raises MissingDataException, whose message is shown;
            // the previous challan then stays on screen.
            checkResponse(response);
            DistributorDeliveryDetailsResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            DistributorDeliveryChallanDTO challan = data.getDistributorDeliveryChallan();
            if (challan == null) {
                throw new MissingDataException("Delivery Challan");
            }
            // Replacing the field means the next receive or cancel uses the freshly fetched
            // object.
            this.deliveryChallan = challan;
            populateViews();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Called on receiving customer delivery details callback response
     *
     */
    private void onCustomerDeliveryResponse(CustomerDeliveryDetailsResponse response) {
        try {
            checkResponse(response);
            CustomerDeliveryDetailsResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            CustomerDeliveryChallanDTO challan = data.getCustomerDeliveryChallan();
            if (challan == null) {
                throw new MissingDataException("Delivery Challan");
            }
            this.deliveryChallan = challan;
            populateViews();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Receive the delivery
     *
     */
    private void onReceiveClick(View view) {
        // Sends the receive request at once; no confirmation is asked here.
        receiveDelivery();
    }

    /**
     * Cancel the delivery
     *
     */
    private void onCancelClick(View view) {
        // Sends the cancel request at once; no confirmation is asked here.
        cancelDelivery();
    }
}
