/*
 * Lets a user record a delivery against an order and its invoices, in one of four flows chosen by
 * two extras: dealer order or not, primary or not. readExtras fills the flags, the order and the
 * invoice ids. The load step requests a delivery advice, whose detail lines or per-unit serial
 * rows are kept in detailsList or deliveredProductList and drawn as editable rows. Edits in those
 * rows write straight back into the same lists, which submitDelivery sends. Distributor and
 * customer flows call the service APIs directly and handle replies in anonymous callbacks; the two
 * dealer flows go through fetcher and adder helpers that answer through onReceiveResponse, matched
 * by key.
 */
package com.dalveno.generic.ui.delivery;

import exception.MissingDataException;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;

import com.dalveno.generic.barcodeReader.BarcodeMainActivity;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerDeliveryChallanDTO;
import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DealerDeliveryChallanDTO;
import com.dalveno.generic.dto.DealerOrderDTO;
import com.dalveno.generic.dto.DeliveredProductDTO;
import com.dalveno.generic.dto.DeliveryChallanDetailsDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorDeliveryChallanDTO;
import com.dalveno.generic.dto.DistributorInvoiceDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ProductDeliveryAdviceDTO;
import com.dalveno.generic.dto.RetailerToDealerDeliveryChallanDTO;
import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.generic.response.CustomerDeliveryAdviceResponse;
import com.dalveno.generic.response.CustomerDeliveryAdviceResponseData;
import com.dalveno.generic.response.DistributorDeliveryAdviceResponse;
import com.dalveno.generic.response.DistributorDeliveryAdviceResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ApproveDailyHelper;
import helper.PermissionChecker;
import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import dealer.DealerDeliveryAdder;
import dealer.DealerDeliveryAdviceFetcher;

import dialog.SerialDialogFragment;

import service.DistributorDeliveryApi;
import service.DistributorSerialDeliveryApi;
import service.CustomerDeliveryApi;
import service.ProductSerialDeliveryApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import api.ApiError;
import api.ClaimResponseListener;
import api.ApiResult;
import auth.TokenHelper;

import enums.PermissionKey;
import enums.ConfigKey;

import retailer.RetailerToDealerAdder;
import retailer.RetailerToDealerAdviceFetcher;

import utils.UiUtils;
import u9.ValidationUtils;

import receiveDelivery.ProductOrderItem;

/**
 * Implements ClaimResponseListener so the dealer and retailer-to-dealer helpers, built with this
 * as their listener, can return results to onReceiveResponse.
 */
public class DeliveryAddActivity extends BaseActivity implements ClaimResponseListener {

  private TextView tvCustomerName;
  private TextView tvCustomerCode;
  private TextView tvCustomerAddress;

  private TextView tvDealerName;
  private TextView tvDealerCode;
  private TextView tvDealerAddress;

  private TextView tvDistributorName;
  private TextView tvDistributorCode;
  private TextView tvDistributorAddress;

  private TextView tvTitleQuantity;
  private TextView tvTitleQuantity2;
  private LinearLayout llProductList;
  private Button btnReadBarcode;
  private Button btnSubmit;

  /**
   * isPrimary and isDealerOrder together pick the flow: dealer and primary is dealer delivery,
   * dealer and secondary is retailer-to-dealer, non-dealer and primary is distributor delivery,
   * non-dealer and secondary is customer delivery.
   */
  private boolean isPrimary;
  private boolean isDealerOrder;
  /**
   * Never null after readExtras, since an empty OrderBaseDTO replaces a missing one. Its subtype
   * (SecondaryOrderDTO, DealerOrderDTO, RetailerToDealerOrderDTO) decides which customer or dealer
   * data is bound and sent.
   */
  private OrderBaseDTO orderDTO;
  /**
   * Challan detail lines used when serial mode is off. Rows edit their quantities in place by list
   * index, and this same list is sent on submit. Each advice response replaces it wholesale.
   */
  private List<? extends DeliveryChallanDetailsDTO> detailsList = new ArrayList<>();
  /**
   * Parsed from a string extra. The distributor and customer flows send every id; the two dealer
   * flows send only the first.
   */
  private List<Long> invoiceIdList;

  /**
   * True only for non-dealer orders that hold the matching product-serial permission. It switches
   * rendering, advice and submit over to deliveredProductList.
   */
  private boolean serialEnabled;
  /**
   * Holds one entry per unit to deliver, each with its own serials. Stays null until an advice
   * response fills it in serial mode.
   */
  private List<DeliveredProductDTO> deliveredProductList = null;
  /**
   * Maps a product id to its available serial pairs from the advice, each stored as
   * "serialOne,serialTwo" text in a ProductOrderItem. The serial picker dialog reads from it.
   */
  private Map<Long, List<ProductOrderItem>> serialResultMap = null;
  /**
   * When true, quantities are shown without decimals and the quantity field accepts only whole
   * numbers.
   */
  private boolean quantityCanNotBeFractional;

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_delivery_add);
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Bundle bundle = getIntent().getExtras();
    // parameter data
    if (bundle != null) {
      isPrimary = bundle.getBoolean("IS_PRIMARY", false);
      isDealerOrder = bundle.getBoolean("FOR_DEALER_ORDER", false);
      orderDTO = (OrderBaseDTO) bundle.getSerializable("ORDER");
      // A missing INVOICE_ID_LIST extra defaults to the empty string before parsing.
      invoiceIdList = ValidationUtils.parseIdList(bundle.getString("INVOICE_ID_LIST", ""));
    }
    // load defaults
    if (orderDTO == null) {
      orderDTO = new OrderBaseDTO();
    }
  }

  @Override
  protected void bindViews() {
    super.bindViews();
    tvCustomerName = findViewById(R.id.tv_customer_name);
    tvCustomerCode = findViewById(R.id.tv_customer_code);
    tvCustomerAddress = findViewById(R.id.tv_customer_address);

    tvDealerName = findViewById(R.id.tv_dealer_name);
    tvDealerCode = findViewById(R.id.tv_dealer_code);
    tvDealerAddress = findViewById(R.id.tv_dealer_address);

    tvDistributorName = findViewById(R.id.tv_distributor_name);
    tvDistributorCode = findViewById(R.id.tv_distributor_code);
    tvDistributorAddress = findViewById(R.id.tv_distributor_address);

    tvTitleQuantity = findViewById(R.id.tv_remaining_quantity);
    tvTitleQuantity2 = findViewById(R.id.tv_quantity);
    llProductList = findViewById(R.id.ll_product_list);

    btnReadBarcode = findViewById(R.id.btn_read_barcode);
    btnSubmit = findViewById(R.id.btn_submit);
  }

  @Override
  protected void bindListeners() {
    super.bindListeners();
    btnReadBarcode.setOnClickListener(this::onReadBarcodeClick);
    btnSubmit.setOnClickListener(this::onSubmitClick);
  }

  // ################### UI Code START
  @Override
  protected void applyVisibility() {
    super.applyVisibility();
    // Dealer views are enabled only for dealer orders, and customer views only for the secondary
    // flows.
    setViewEnabled(tvDealerName, isDealerOrder);
    setViewEnabled(tvDealerCode, isDealerOrder);
    setViewEnabled(tvDealerAddress, isDealerOrder);
    setViewEnabled(tvCustomerName, !isPrimary);
    setViewEnabled(tvCustomerCode, !isPrimary);
    setViewEnabled(tvCustomerAddress, !isPrimary);
    // Distributor views are disabled only in the retailer-to-dealer flow (a dealer order that is
    // not primary) and enabled in the other three.
    setViewEnabled(tvDistributorName, ValidationUtils.isFalse(!isPrimary && isDealerOrder));
    setViewEnabled(tvDistributorCode, ValidationUtils.isFalse(!isPrimary && isDealerOrder));
    setViewEnabled(tvDistributorAddress, ValidationUtils.isFalse(!isPrimary && isDealerOrder));
    // Barcode reading is offered only for non-dealer orders whose flow-specific config key is on.
    // The primary flow checks the distributor-delivery key and the secondary flow checks the
    // customer-delivery key.
    setViewEnabled(
        btnReadBarcode,
        !isDealerOrder
            && ApproveDailyHelper.isEnabled(
                this,
                isPrimary
                    ? ConfigKey.READ_BARCODE_DURING_DISTRIBUTOR_DELIVERY
                    : ConfigKey.READ_BARCODE_DURING_CUSTOMER_DELIVERY));
  }

  @Override
  protected void loadPreferences() {
    super.loadPreferences();
    quantityCanNotBeFractional =
        ApproveDailyHelper.isEnabled(this, ConfigKey.ORDER_QUANTITY_CAN_NOT_BE_FRACTIONAL);
  }

  @Override
  protected void createHelpers() {
    super.createHelpers();
    // Reads isDealerOrder and isPrimary, so it gives the right answer only after readExtras has
    // set them. Dealer orders never use serials; otherwise the permission checked depends on
    // isPrimary.
    serialEnabled =
        !isDealerOrder
            && (isPrimary
            ? PermissionChecker.hasPermission(this, PermissionKey.CREATE_DISTRIBUTOR_DELIVERY_BY_PRODUCT_SERIAL)
            : PermissionChecker.hasPermission(this, PermissionKey.CREATE_CUSTOMER_DELIVERY_BY_PRODUCT_SERIAL));
  }

  @Override
  protected void populateViews() {
    super.populateViews();
    // Each advice handler calls renderProductList again once its data arrives, so this first draw
    // may find empty lists.
    bindOrderInfo();
    renderProductList();
  }

  /**
   * Fills the distributor, dealer and customer text views from orderDTO. Distributor text is built
   * in local strings, gets a label prefix in every flow except primary non-dealer, and is written
   * to its views at the end in all cases. Dealer and customer views are written only when the
   * order subtype carries them.
   */
  private void bindOrderInfo() {
    if (orderDTO == null) {
      return;
    }
    // bind distributor data
    DistributorDTO distributor = orderDTO.getDistributor();
    // These empty defaults mean a missing distributor leaves blank fields in the primary
    // non-dealer flow, and only the label prefix in the other flows.
    String distributorName = "";
    String distributorCode = "";
    String distributorAddress = "";
    if (distributor != null) {
      distributorName = distributor.getName();
      distributorCode =
          String.format(
              getResources().getString(R.string.distributor_code_tv), distributor.getCode());
      distributorAddress =
          String.format(
              getResources().getString(R.string.distributor_address_tv), distributor.getAddress());
    }
    // bind dealer data
    String dealerName = "";
    String dealerCode = "";
    String dealerAddress = "";
    // For dealer orders the distributor lines get a label prefix to set them apart from the dealer
    // lines. For example, name "ABC" becomes the distributor label, ": ", then "ABC"; the code
    // line becomes the label, a space, then the formatted code.
    if (isDealerOrder) {
      distributorName =
          getResources().getString(R.string.distributor)
              + ": "
              + distributorName;
      distributorCode =
          getResources().getString(R.string.distributor) + " " + distributorCode;
      distributorAddress =
          getResources().getString(R.string.distributor)
              + " "
              + distributorAddress;
      // A DealerOrderDTO's dealer is shown without a label prefix, and nothing is written when
      // that dealer is null.
      if (this.orderDTO instanceof DealerOrderDTO) {
        DealerDTO dealer = ((DealerOrderDTO) this.orderDTO).getDealer();
        if (dealer != null) {
          tvDealerName.setText(String.format("%s", dealer.getName()));
          tvDealerCode.setText(
              String.format(getResources().getString(R.string.dealer_code_tv), dealer.getCode()));
          tvDealerAddress.setText(
              String.format(
                  getResources().getString(R.string.dealer_address_tv), dealer.getAddress()));
        }
      }
      // A retailer-to-dealer order shows its customer plainly and its dealer with a label prefix.
      // The prefix is added even when the dealer is null, so the views then show just the label.
      if (this.orderDTO instanceof RetailerToDealerOrderDTO) {
        DealerDTO dealer = ((RetailerToDealerOrderDTO) this.orderDTO).getDealer();
        CustomerDTO customer = ((RetailerToDealerOrderDTO) this.orderDTO).getCustomer();
        if (customer != null) {
          tvCustomerName.setText(String.format("%s", customer.getCustomerName()));
          tvCustomerCode.setText(
              String.format(
                  getResources().getString(R.string.customer_code_tv), customer.getCustomerCode()));
          tvCustomerAddress.setText(
              String.format(
                  getResources().getString(R.string.customer_address_tv), customer.getAddress()));
        }
        if (dealer != null) {
          dealerName = dealer.getName();
          dealerCode =
              String.format(getResources().getString(R.string.dealer_code_tv), dealer.getCode());
          dealerAddress =
              String.format(
                  getResources().getString(R.string.dealer_address_tv), dealer.getAddress());
        }
        dealerName = getResources().getString(R.string.dealer) + ": " + dealerName;
        dealerCode = getResources().getString(R.string.dealer) + " " + dealerCode;
        dealerAddress = getResources().getString(R.string.dealer) + " " + dealerAddress;
        tvDealerName.setText(dealerName);
        tvDealerCode.setText(dealerCode);
        tvDealerAddress.setText(dealerAddress);
      }
    } else {
      // In the customer flow the distributor lines are labelled, and the customer comes only from
      // a SecondaryOrderDTO. Any other subtype leaves the customer views untouched.
      if (!isPrimary) {
        distributorName =
            getResources().getString(R.string.distributor)
                + ": "
                + distributorName;
        distributorCode =
            getResources().getString(R.string.distributor) + " " + distributorCode;
        distributorAddress =
            getResources().getString(R.string.distributor)
                + " "
                + distributorAddress;
        CustomerDTO customer = null;
        if (this.orderDTO instanceof SecondaryOrderDTO) {
          customer = ((SecondaryOrderDTO) this.orderDTO).getCustomer();
        }
        if (customer != null) {
          tvCustomerName.setText(String.format("%s", customer.getCustomerName()));
          tvCustomerCode.setText(
              String.format(
                  getResources().getString(R.string.customer_code_tv), customer.getCustomerCode()));
          tvCustomerAddress.setText(
              String.format(
                  getResources().getString(R.string.customer_address_tv), customer.getAddress()));
        }
      }
    }
    // Written in every branch, including the primary non-dealer flow, where the distributor text
    // has no label prefix.
    tvDistributorName.setText(distributorName);
    tvDistributorCode.setText(distributorCode);
    tvDistributorAddress.setText(distributorAddress);
  }

  /**
   * Redraws the product table from scratch. Serial mode hands off to renderDeliveredProducts.
   * Otherwise each challan line that has a product becomes one row: name, original quantity, and
   * an editable quantity.
   */
  private void renderProductList() {
    // render list
    if (serialEnabled) {
      renderDeliveredProducts();
    } else {
      // A null list leaves the previous rows on screen, because removeAllViews is never reached.
      if (detailsList == null) {
        return;
      }
      llProductList.removeAllViews();
      // count advances before the null checks, so index always equals the item's position in
      // detailsList, even when null entries or lines without a product are skipped. The text
      // watcher and the delete dialog both rely on that position.
      int count = 0;
      for (DeliveryChallanDetailsDTO two : detailsList) {
        int index = count++;
        if (two == null) {
          continue;
        }
        final ProductDTO product = two.getProduct();
        // build row
        if (product != null) {
          LinearLayout twoRow = new LinearLayout(this);
          // The row spans the full width and wraps its height; -1 and -2 are the MATCH_PARENT and
          // WRAP_CONTENT constants.
          twoRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
          twoRow.setOrientation(LinearLayout.HORIZONTAL);
          twoRow.setGravity(Gravity.CENTER);
          TextView tvProductName =
              createCellTextView(String.format("%s", product.getName()), 2);
          twoRow.addView(tvProductName);
          // The read-only quantity and the editable one start from the same value. Locale.US keeps
          // a dot as the decimal mark so Double.parseDouble can read the text back. For example,
          // 2.5 shows as "2.50", and 3.0 shows as "3" when fractional quantities are off.
          TextView tvQuantity =
              createCellTextView(
                  String.format(
                      Locale.US,
                      quantityCanNotBeFractional ? "%.0f" : "%.2f",
                      two.getQuantity()),
                  1);
          twoRow.addView(tvQuantity);
          EditText etQuantity =
              createQuantityEditText(
                  String.format(
                      Locale.US,
                      quantityCanNotBeFractional ? "%.0f" : "%.2f",
                      two.getQuantity()),
                  index);
          twoRow.addView(etQuantity);
          // A long press offers to delete this line. The index is captured at draw time and stays
          // valid because every deletion redraws the whole list.
          twoRow.setOnLongClickListener((View v) -> onChallanDetailLongClick(index, v));
          // add to layout
          llProductList.addView(twoRow);
        }
      }
    }
  }

  /**
   * Builds a centered, padded text cell with zero base width, so its width follows widthWeight. A
   * name cell with weight 2 gets twice the width of a weight-1 cell.
   */
  private TextView createCellTextView(String text, int widthWeight) {
    TextView cell = new TextView(this);
    LinearLayout.LayoutParams llp =
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, widthWeight);
    cell.setPadding(10, 10, 10, 10);
    cell.setLayoutParams(llp);
    cell.setGravity(Gravity.CENTER);
    cell.setText(text);
    cell.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
    return cell;
  }

  /**
   * Builds the editable quantity cell for the detail line at index. Every change is written
   * straight into detailsList, so submission needs no separate pass over the fields.
   */
  private EditText createQuantityEditText(String text, int index) {
    EditText et = new EditText(this);
    LinearLayout.LayoutParams llp =
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    et.setPadding(10, 10, 10, 10);
    et.setLayoutParams(llp);
    et.setGravity(Gravity.CENTER);
    et.setText(text);
    et.setSingleLine(true);
    et.setMaxLines(1);
    // Allows only whole-number input when fractional quantities are forbidden, and decimal input
    // otherwise.
    et.setInputType(
        ValidationUtils.isTrue(quantityCanNotBeFractional)
            ? InputType.TYPE_CLASS_NUMBER
            : (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
    et.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
    et.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke. Clearing the field sets the line's quantity to 1 through
            // parseQuantity, not to 0.
            double quantity = parseQuantity(s.toString());
            detailsList.get(index).setQuantity(quantity);
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
    return et;
  }

  /**
   * Builds an editable serial cell for deliveredProductList at index. Type 1 edits serialOne, type
   * 2 edits serialTwo, and any other type makes edits do nothing.
   */
  private EditText createSerialEditText(String text, int index, int type) {
    EditText et = new EditText(this);
    LinearLayout.LayoutParams llp =
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    et.setPadding(10, 10, 10, 10);
    et.setLayoutParams(llp);
    et.setGravity(Gravity.CENTER);
    et.setText(text);
    et.setSingleLine(true);
    et.setMaxLines(1);
    et.setInputType(InputType.TYPE_CLASS_NUMBER);
    et.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
    et.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (type == 1) {
              // The typed text goes through ValidationUtils.normalize before it is stored on the
              // unit row.
              deliveredProductList.get(index).setSerialOne(ValidationUtils.normalize(s.toString()));
            } else if (type == 2) {
              deliveredProductList.get(index).setSerialTwo(ValidationUtils.normalize(s.toString()));
            }
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
    return et;
  }

  /**
   * Returns 1 for null, blank or unparsable text, and the parsed double otherwise. For example,
   * "4.5" gives 4.5, "" gives 1, and "4..5" logs the NumberFormatException and gives 1.
   */
  private double parseQuantity(String quantityString) {
    if (quantityString != null && quantityString.trim().length() > 0) {
      try {
        return Double.parseDouble(quantityString);
      } catch (NumberFormatException nfe) {
        nfe.printStackTrace();
      }
    }
    return 1;
  }

  /**
   * Draws one row per unit in deliveredProductList. The primary (distributor) flow shows two typed
   * serial fields. The customer flow shows a tap-to-pick cell until a serial is chosen, then the
   * chosen pair as plain text.
   */
  private void renderDeliveredProducts() {
    if (!serialEnabled || isDealerOrder) {
      return;
    }
    // Column titles are switched before the null check, so they change even when no unit rows
    // exist yet.
    if (isPrimary) {
      // distributor
      tvTitleQuantity.setText(R.string.delivery_serial_one);
      tvTitleQuantity2.setText(R.string.delivery_serial_two);
    } else {
      // customer
      tvTitleQuantity.setText(R.string.serial);
      tvTitleQuantity2.setVisibility(View.GONE);
    }
    // deliveredProductList stays null until an advice response fills it, so the table is then left
    // as it was.
    if (deliveredProductList == null) {
      return;
    }
    llProductList.removeAllViews();
    int i = 0;
    for (DeliveredProductDTO two : deliveredProductList) {
      int index = i++;
      if (two == null) {
        continue;
      }
      final ProductDTO product = two.getProduct();
      // build row
      if (product != null) {
        LinearLayout twoRow = new LinearLayout(this);
        twoRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        twoRow.setOrientation(LinearLayout.HORIZONTAL);
        twoRow.setGravity(Gravity.CENTER);
        TextView tvProductName = createCellTextView(String.format("%s", product.getName()), 2);
        twoRow.addView(tvProductName);
        if (isPrimary) {
          EditText etSerialOne = createSerialEditText(two.getSerialOne(), index, 1);
          twoRow.addView(etSerialOne);
          EditText etSerialTwo = createSerialEditText(two.getSerialTwo(), index, 2);
          twoRow.addView(etSerialTwo);
        } else {
          // The picker is offered only while serialOne is empty. Once onSerialResult fills it, the
          // row shows "serialOne, serialTwo" and can no longer be tapped.
          if (!ValidationUtils.isNotEmpty(two.getSerialOne())) {
            TextView tvClick = createCellTextView(getString(R.string.click_to_add_serial), 1);
            twoRow.addView(tvClick);
            tvClick.setOnClickListener((View v) -> onSerialFieldClick(index, product, v));
          } else {
            TextView tvSerial =
                createCellTextView(two.getSerialOne() + ", " + two.getSerialTwo(), 1);
            twoRow.addView(tvSerial);
          }
        }
        // A long press offers to delete this unit row. Its index is the unit's list position,
        // counted past null entries as in the challan table.
        twoRow.setOnLongClickListener((View v) -> onDeliveredProductLongClick(index, v));
        // add to layout
        llProductList.addView(twoRow);
      }
    }
  }

  /**
   * Blocks submission when any non-null unit in serial mode has no serialOne, and names the first
   * such product in the error. serialTwo is not required. Outside serial mode, or with no units,
   * it always passes.
   */
  private boolean validateSerials() {
    if (serialEnabled && ValidationUtils.isNotEmpty(deliveredProductList)) {
      for (DeliveredProductDTO deliveredProduct : deliveredProductList) {
        if (deliveredProduct == null) {
          continue;
        }
        if (ValidationUtils.isEmpty(deliveredProduct.getSerialOne())) {
          ProductDTO product = deliveredProduct.getProduct();
          String productName = product != null ? product.getName() : null;
          UiUtils.showToast(
              this, String.format(getString(R.string.delivery_serial_validation), productName));
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Opens the serial picker with the pairs stored for this product id. The chosen result is
   * written back into the unit row at index.
   */
  private void showSerialDialog(final int index, Long productId) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    SerialDialogFragment serialFragment =
        SerialDialogFragment.newInstance(serialResultMap.get(productId), null, true);
    serialFragment.show(fragmentTransaction, "serial");
    // The listener is attached after show(). The result goes to onSerialResult with the same row
    // index.
    serialFragment.setListener((result, condition) -> onSerialResult(index, result, condition));
  }

  /**
   * Asks for confirmation before removing a unit row, filling the message template with that row's
   * product name.
   */
  private void showDeleteDeliveredProductDialog(final int index) {
    showConfirmDialog(
        R.string.dialog_title_warning,
        String.format(
            getResources().getString(R.string.order_add_product_delete_message),
            deliveredProductList.get(index).getProduct().getName()),
        (DialogInterface dialog, int which) -> onDeliveredProductDeleteConfirm(index, dialog, which), null);
  }

  /**
   * Same confirmation for a challan detail line, named by its product.
   */
  private void showDeleteChallanDialog(final int index) {
    showConfirmDialog(
        R.string.dialog_title_warning,
        String.format(
            getResources().getString(R.string.order_add_product_delete_message),
            detailsList.get(index).getProduct().getName()),
        (DialogInterface dialog, int which) -> onChallanDeleteConfirm(index, dialog, which), null);
  }

  // ################### Events START
  private void onSubmitSuccessConfirmed(DialogInterface dialog, int which) {
    // After a confirmed successful save, returns RESULT_OK with an empty intent to the caller and
    // closes.
    Intent intent = new Intent();
    setResult(RESULT_OK, intent);
    finish();
  }

  private void onReadBarcodeClick(View v) {
    openBarcodeReader();
  }

  private void onSubmitClick(View v) {
    submitDelivery();
  }

  private void onSerialFieldClick(int index, ProductDTO product, View view) {
    showSerialDialog(index, product.getId());
  }

  private boolean onChallanDetailLongClick(int index, View v) {
    showDeleteChallanDialog(index);
    return true;
  }

  private boolean onDeliveredProductLongClick(int index, View v) {
    showDeleteDeliveredProductDialog(index);
    return true;
  }

  /**
   * Removes the line from detailsList, the list that gets submitted, then redraws so later rows
   * get their new indices.
   */
  private void onChallanDeleteConfirm(int index, DialogInterface dialog, int which) {
    detailsList.remove(index);
    renderProductList();
  }

  /**
   * Removes the unit so it is not sent on submit, then redraws so the remaining indices stay
   * aligned with the list.
   */
  private void onDeliveredProductDeleteConfirm(int index, DialogInterface dialog, int which) {
    deliveredProductList.remove(index);
    renderProductList();
  }

  /**
   * Takes the first picked item and splits its "serialOne,serialTwo" text at the comma. For
   * example, "S100,S200" sets serialOne to "S100" and serialTwo to "S200". Any exception, such as
   * from an empty result list, is logged, and the list is redrawn either way.
   */
  private void onSerialResult(int index, List resultList, int condition) {
    try {
      DeliveredProductDTO deliveredProduct = deliveredProductList.get(index);
      String serial = ((ProductOrderItem) resultList.get(0)).getSerials();
      if (serial != null) {
        String[] serialNumbers = serial.split(",");
        deliveredProduct.setSerialOne(serialNumbers[0]);
        deliveredProduct.setSerialTwo(serialNumbers[1]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    renderProductList();
  }

  private void onExitConfirmed(DialogInterface dialog, int which) {
    finish();
  }

  // ################### UI Code END

  @Override
  public void onBackPressed() {
    // Back press only asks whether to leave. The activity closes on confirmation, and any unsent
    // edits are dropped.
    showConfirmDialog(
        R.string.dialog_title_warning,
        getResources().getString(R.string.delivery_add_exit_confirm),
        (DialogInterface di, int which) -> onExitConfirmed(di, which), null);
  }

  // ################### Data Loader START
  @Override
  protected void loadData() {
    // The advice is requested on every data load, and its reply replaces the current lists.
    super.loadData();
    requestDeliveryAdvice();
  }

  // ################### Data Loader END

  // ################### Submit Code START
  private void submitDelivery() {
    // Only serial completeness is checked; quantities are sent as edited. The same two flags used
    // for the advice request then pick one of four submit paths.
    boolean validForSubmission = true;
    // validate serials
    if (!validateSerials()) {
      validForSubmission = false;
    }
    if (!validForSubmission) {
      return;
    }
    if (isDealerOrder) {
      if (isPrimary) {
        submitDealerDelivery();
      } else {
        submitRetailerToDealerDelivery();
      }
    } else {
      if (isPrimary) {
        submitDistributorDelivery();
      } else {
        submitCustomerDelivery();
      }
    }
  }

  // #################### Customer Delivery Advice START
  private void requestCustomerDeliveryAdvice() {
    // Asks for the deliverable items on the customer's invoices. The request carries the customer
    // (when the order is a SecondaryOrderDTO), the distributor and one invoice object per id.
    // Serial mode uses the product-serial API and otherwise the customer delivery API; both reply
    // with CustomerDeliveryAdviceResponse.
    Retrofit apiClient = ApiClientProvider.get(this);
    // request
    CustomerDeliveryChallanDTO deliveryDTO = new CustomerDeliveryChallanDTO();
    if (orderDTO instanceof SecondaryOrderDTO) {
      deliveryDTO.setCustomer(((SecondaryOrderDTO) orderDTO).getCustomer());
    }
    deliveryDTO.setDistributor(orderDTO.getDistributor());
    List<CustomerInvoiceDTO> invoices = new ArrayList<>();
    if (ValidationUtils.isNotEmpty(this.invoiceIdList)) {
      for (Long invoiceId : invoiceIdList) {
        CustomerInvoiceDTO invoiceDTO = new CustomerInvoiceDTO();
        invoiceDTO.setId(invoiceId);
        invoices.add(invoiceDTO);
      }
    }
    deliveryDTO.setInvoiceList(invoices);
    CustomerDeliveryApi adder = apiClient.create(CustomerDeliveryApi.class);
    ProductSerialDeliveryApi serialAdder = apiClient.create(ProductSerialDeliveryApi.class);
    Call<CustomerDeliveryAdviceResponse> call =
        this.serialEnabled ? serialAdder.advice(deliveryDTO) : adder.advice(deliveryDTO);
    showProgress();
    call.enqueue(
        new Callback<CustomerDeliveryAdviceResponse>() {
          @Override
          public void onResponse(
              Call<CustomerDeliveryAdviceResponse> call,
              Response<CustomerDeliveryAdviceResponse> response) {
            hideProgress();
            try {
              // When response.code() is 401, the token is refreshed and a notice shown. The advice is
              // not re-requested here, so the list stays as it was.
              if (response.code() == 401) {
                TokenHelper.refreshToken(context);
                showErrorDialog(
                    R.string.dialog_title_error, R.string.common_refresh_token_updated);
              } else {
                // A present body goes straight to the handler. Without one, the text from
                // response.errorBody().string() is parsed with Jackson into the same response type, so the
                // handler validates it the same way.
                if (response.isSuccessful() || response.body() != null) {
                  handleCustomerAdviceResponse(response.body());
                } else {
                  ObjectMapper mapper = new ObjectMapper();
                  String errorResponse = response.errorBody().string();
                  CustomerDeliveryAdviceResponse res =
                      mapper.readValue(errorResponse, CustomerDeliveryAdviceResponse.class);
                  handleCustomerAdviceResponse(res);
                }
              }
            } catch (Exception ex) {
              ex.printStackTrace();
              showErrorDialog(R.string.dialog_title_error, ex.getMessage());
            }
          }

          @Override
          public void onFailure(Call<CustomerDeliveryAdviceResponse> call, Throwable t) {
            hideProgress();
            showErrorDialog(R.string.dialog_title_error, t.getMessage());
          }
        });
  }

  /**
   * Validates the reply and requires both data and a challan; either one missing raises
   * MissingDataException, whose message is shown in an error dialog. Serial mode then fills
   * deliveredProductList and serialResultMap from the advice list; otherwise the challan's detail
   * lines are kept.
   */
  private void handleCustomerAdviceResponse(CustomerDeliveryAdviceResponse res) {
    try {
      checkResponse(res);
      CustomerDeliveryAdviceResponseData resData = res.getData();
      if (resData == null) {
        throw new MissingDataException("Data");
      }
      CustomerDeliveryChallanDTO deliveryDTO = resData.getCustomerDeliveryChallan();
      if (deliveryDTO == null) {
        throw new MissingDataException("Customer Delivery Challan");
      }
      if (this.serialEnabled) {
        this.loadAdviceForSerials(deliveryDTO.getAdviceList());
      } else {
        this.detailsList = deliveryDTO.getDetailList();
        // With serial mode off this call returns at once, so this branch only keeps the detail
        // lines.
        this.loadDeliveredProductsFromChallan();
      }
      renderProductList();
    } catch (Exception ex) {
      showErrorDialog(R.string.dialog_title_error, ex.getMessage());
    }
  }

  // #################### Dealer Delivery Advice START
  private void requestDealerDeliveryAdvice() {
    // Builds a dealer challan with the dealer (for a DealerOrderDTO), the distributor and only the
    // first invoice id, then hands it to DealerDeliveryAdviceFetcher. The reply arrives later in
    // onReceiveResponse under the fetcher's KEY.
    try {
      DealerDeliveryChallanDTO deliveryDTO = new DealerDeliveryChallanDTO();
      if (this.orderDTO instanceof DealerOrderDTO) {
        DealerOrderDTO orderDTO = (DealerOrderDTO) this.orderDTO;
        deliveryDTO.setDealer(orderDTO.getDealer());
      }
      deliveryDTO.setDistributor(orderDTO.getDistributor());
      if (ValidationUtils.isNotEmpty(this.invoiceIdList)) {
        deliveryDTO.setInvoiceId(invoiceIdList.get(0));
      }
      DealerDeliveryAdviceFetcher deliveryAdviceFetcher =
          new DealerDeliveryAdviceFetcher(this, this);
      deliveryAdviceFetcher.submit(deliveryDTO);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * An ApiError payload becomes a bare exception that is only logged, so nothing is redrawn and no
   * error is shown. On success the data is cast to DealerDeliveryChallanDTO and its detail lines
   * are stored.
   */
  private void handleDealerDeliveryAdviceResponse(ApiResult result) {
    try {
      if (result.getData() instanceof ApiError) {
        throw new Exception();
      }
      DealerDeliveryChallanDTO deliveryDTO = (DealerDeliveryChallanDTO) result.getData();
      this.detailsList = deliveryDTO.getDetailList();
      // serialEnabled is always false for dealer orders, so this returns without building unit
      // rows.
      this.loadDeliveredProductsFromChallan();
      renderProductList();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // #################### Distributor Delivery Advice START
  private void requestDistributorDeliveryAdvice() {
    // Same request shape as the customer advice but without a customer, sent to the distributor
    // delivery API in both modes. In serial mode, unit rows are then built from the returned line
    // quantities rather than from an advice list.
    Retrofit apiClient = ApiClientProvider.get(this);
    // request
    DistributorDeliveryChallanDTO deliveryDTO = new DistributorDeliveryChallanDTO();
    deliveryDTO.setDistributor(orderDTO.getDistributor());
    List<DistributorInvoiceDTO> invoices = new ArrayList<>();
    if (ValidationUtils.isNotEmpty(this.invoiceIdList)) {
      for (Long invoiceId : invoiceIdList) {
        DistributorInvoiceDTO invoiceDTO = new DistributorInvoiceDTO();
        invoiceDTO.setId(invoiceId);
        invoices.add(invoiceDTO);
      }
    }
    deliveryDTO.setInvoiceList(invoices);
    DistributorDeliveryApi adder = apiClient.create(DistributorDeliveryApi.class);
    Call<DistributorDeliveryAdviceResponse> call = adder.advice(deliveryDTO);
    showProgress();
    call.enqueue(
        new Callback<DistributorDeliveryAdviceResponse>() {
          @Override
          public void onResponse(Call<DistributorDeliveryAdviceResponse> call,
              Response<DistributorDeliveryAdviceResponse> response) {
            hideProgress();
            try {
              if (response.code() == 401) {
                TokenHelper.refreshToken(context);
                showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
              } else {
                if (response.isSuccessful() || response.body() != null) {
                  handleDistributorAdviceResponse(response.body());
                } else {
                  ObjectMapper mapper = new ObjectMapper();
                  String errorResponse = response.errorBody().string();
                  DistributorDeliveryAdviceResponse res =
                      mapper.readValue(errorResponse, DistributorDeliveryAdviceResponse.class);
                  handleDistributorAdviceResponse(res);
                }
              }
            } catch (Exception ex) {
              ex.printStackTrace();
              showErrorDialog(R.string.dialog_title_error, ex.getMessage());
            }
          }

          @Override
          public void onFailure(Call<DistributorDeliveryAdviceResponse> call, Throwable t) {
            hideProgress();
            showErrorDialog(R.string.dialog_title_error, t.getMessage());
          }
        });
  }

  /**
   * Requires data and a distributor challan. Stores its detail lines and, in serial mode, expands
   * them into one unit row per unit of quantity.
   */
  private void handleDistributorAdviceResponse(DistributorDeliveryAdviceResponse res) {
    try {
      checkResponse(res);
      DistributorDeliveryAdviceResponseData resData = res.getData();
      if (resData == null) {
        throw new MissingDataException("Data");
      }
      DistributorDeliveryChallanDTO deliveryDTO = resData.getDistributorDeliveryChallan();
      if (deliveryDTO == null) {
        throw new MissingDataException("Distributor Delivery Challan");
      }
      this.detailsList = deliveryDTO.getDetailList();
      this.loadDeliveredProductsFromChallan();
      renderProductList();
    } catch (Exception ex) {
      showErrorDialog(R.string.dialog_title_error, ex.getMessage());
    }
  }

  // #################### Retailer To Dealer Advice START
  private void requestRetailerToDealerAdvice() {
    // Sends the dealer and customer from a RetailerToDealerOrderDTO plus the first invoice id; no
    // distributor is set. The reply comes back through onReceiveResponse under
    // RetailerToDealerAdviceFetcher.KEY.
    try {
      RetailerToDealerDeliveryChallanDTO deliveryDTO = new RetailerToDealerDeliveryChallanDTO();
      if (this.orderDTO instanceof RetailerToDealerOrderDTO) {
        RetailerToDealerOrderDTO rtdOrderDTO = (RetailerToDealerOrderDTO) this.orderDTO;
        deliveryDTO.setDealer(rtdOrderDTO.getDealer());
        deliveryDTO.setCustomer(rtdOrderDTO.getCustomer());
      }
      if (ValidationUtils.isNotEmpty(this.invoiceIdList)) {
        deliveryDTO.setInvoiceId(invoiceIdList.get(0));
      }
      RetailerToDealerAdviceFetcher deliveryAdviceFetcher =
          new RetailerToDealerAdviceFetcher(this, this);
      deliveryAdviceFetcher.submit(deliveryDTO);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Works like the dealer advice handler: an ApiError is only logged, and otherwise the
   * retailer-to-dealer challan's detail lines replace detailsList.
   */
  private void handleRetailerToDealerAdviceResponse(ApiResult result) {
    try {
      if (result.getData() instanceof ApiError) {
        throw new Exception();
      }
      RetailerToDealerDeliveryChallanDTO deliveryDTO =
          (RetailerToDealerDeliveryChallanDTO)
          result.getData();
      this.detailsList = deliveryDTO.getDetailList();
      this.loadDeliveredProductsFromChallan();
      renderProductList();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Picks the advice request for the current flow. Each path calls renderProductList once its
   * reply has been handled.
   */
  private void requestDeliveryAdvice() {
    if (this.isDealerOrder) {
      if (this.isPrimary) {
        requestDealerDeliveryAdvice();
      } else {
        requestRetailerToDealerAdvice();
      }
    } else {
      if (this.isPrimary) {
        requestDistributorDeliveryAdvice();
      } else {
        requestCustomerDeliveryAdvice();
      }
    }
  }

  // #################### Customer Delivery Submit START
  private void submitCustomerDelivery() {
    // Rebuilds the same customer challan as the advice request and attaches the user's edits: the
    // unit rows with serials in serial mode, or the edited detail lines otherwise. The raw List
    // cast lets the wildcard-typed detail list be passed to the setter.
    Retrofit apiClient = ApiClientProvider.get(this);
    // request
    CustomerDeliveryChallanDTO deliveryDTO = new CustomerDeliveryChallanDTO();
    if (orderDTO instanceof SecondaryOrderDTO) {
      deliveryDTO.setCustomer(((SecondaryOrderDTO) orderDTO).getCustomer());
    }
    deliveryDTO.setDistributor(orderDTO.getDistributor());
    List<CustomerInvoiceDTO> invoices = new ArrayList<>();
    if (ValidationUtils.isNotEmpty(this.invoiceIdList)) {
      for (Long invoiceId : invoiceIdList) {
        CustomerInvoiceDTO invoiceDTO = new CustomerInvoiceDTO();
        invoiceDTO.setId(invoiceId);
        invoices.add(invoiceDTO);
      }
    }
    deliveryDTO.setInvoiceList(invoices);
    if (this.serialEnabled) {
      deliveryDTO.setDeliveredProductList(deliveredProductList);
    } else {
      deliveryDTO.setDetailList((List) this.detailsList);
    }
    CustomerDeliveryApi adder = apiClient.create(CustomerDeliveryApi.class);
    ProductSerialDeliveryApi serialAdder = apiClient.create(ProductSerialDeliveryApi.class);
    // As with the advice, serial mode posts to the product-serial API and otherwise to the
    // customer delivery API.
    Call<BaseAddResponse> call =
        this.serialEnabled ? serialAdder.add(deliveryDTO) : adder.add(deliveryDTO);
    showProgress();
    call.enqueue(
        new Callback<BaseAddResponse>() {
          @Override
          public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
            hideProgress();
            try {
              // Reply handling matches the advice calls. A 401 refreshes the token without
              // resubmitting, and a missing body is parsed from response.errorBody().string() into
              // BaseAddResponse.
              if (response.code() == 401) {
                TokenHelper.refreshToken(context);
                showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
              } else {
                if (response.isSuccessful() || response.body() != null) {
                  handleCustomerAddResponse(response.body());
                } else {
                  ObjectMapper mapper = new ObjectMapper();
                  String errorResponse = response.errorBody().string();
                  BaseAddResponse res = mapper.readValue(errorResponse, BaseAddResponse.class);
                  handleCustomerAddResponse(res);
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
            showErrorDialog(R.string.dialog_title_error, t.getMessage());
          }
        });
  }

  private void handleCustomerAddResponse(BaseAddResponse res) {
    handleAddResponse(res);
  }

  /**
   * Shared by all four submit paths. The reply must validate and carry data with an id before the
   * success dialog appears; confirming that dialog finishes with RESULT_OK. Any failure shows its
   * message in an error dialog and leaves the screen open for another try.
   */
  private void handleAddResponse(BaseAddResponse res) {
    try {
      checkResponse(res);
      BaseAddResponseData resData = res.getData();
      if (resData == null) {
        throw new MissingDataException("Data");
      }
      if (resData.getId() == null) {
        throw new MissingDataException("Id");
      }
      showSuccessDialog(R.string.dialog_title_success, R.string.delivery_add_submit_successful,
          (DialogInterface di, int which) -> onSubmitSuccessConfirmed(di, which));
    } catch (Exception ex) {
      showErrorDialog(R.string.dialog_title_error, ex.getMessage());
    }
  }

  // #################### Dealer Delivery Submit START
  private void submitDealerDelivery() {
    // Builds the dealer challan as in the advice request, adds the edited detail lines and submits
    // through DealerDeliveryAdder. The result arrives in onReceiveResponse under
    // DealerDeliveryAdder.KEY.
    try {
      DealerDeliveryChallanDTO deliveryDTO = new DealerDeliveryChallanDTO();
      if (this.orderDTO instanceof DealerOrderDTO) {
        DealerOrderDTO orderDTO = (DealerOrderDTO) this.orderDTO;
        deliveryDTO.setDealer(orderDTO.getDealer());
      }
      deliveryDTO.setDistributor(orderDTO.getDistributor());
      if (ValidationUtils.isNotEmpty(this.invoiceIdList)) {
        deliveryDTO.setInvoiceId(invoiceIdList.get(0));
      }
      deliveryDTO.setDetailList((List) this.detailsList);
      DealerDeliveryAdder deliveryAdder = new DealerDeliveryAdder(this, this);
      deliveryAdder.submit(deliveryDTO);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * An ApiError is only logged, so a failed dealer submit shows no dialog. Otherwise the payload
   * is cast to BaseAddResponse and checked by handleAddResponse.
   */
  private void handleDealerAddResponse(ApiResult result) {
    try {
      if (result.getData() instanceof ApiError) {
        throw new Exception();
      }
      handleAddResponse((BaseAddResponse) result.getData());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // #################### Distributor Delivery Submit START
  private void submitDistributorDelivery() {
    // Works like the customer submit: every invoice id is attached, and unit rows with serials go
    // to DistributorSerialDeliveryApi while edited detail lines go to DistributorDeliveryApi.
    Retrofit apiClient = ApiClientProvider.get(this);
    // request
    DistributorDeliveryChallanDTO deliveryDTO = new DistributorDeliveryChallanDTO();
    deliveryDTO.setDistributor(orderDTO.getDistributor());
    List<DistributorInvoiceDTO> invoices = new ArrayList<>();
    if (ValidationUtils.isNotEmpty(this.invoiceIdList)) {
      for (Long invoiceId : invoiceIdList) {
        DistributorInvoiceDTO invoiceDTO = new DistributorInvoiceDTO();
        invoiceDTO.setId(invoiceId);
        invoices.add(invoiceDTO);
      }
    }
    deliveryDTO.setInvoiceList(invoices);
    if (this.serialEnabled) {
      deliveryDTO.setDeliveredProductList(deliveredProductList);
    } else {
      deliveryDTO.setDetailList((List) this.detailsList);
    }
    DistributorDeliveryApi adder = apiClient.create(DistributorDeliveryApi.class);
    DistributorSerialDeliveryApi serialAdder = apiClient.create(DistributorSerialDeliveryApi.class);
    Call<BaseAddResponse> call =
        this.serialEnabled ? serialAdder.submit(deliveryDTO) : adder.submit(deliveryDTO);
    showProgress();
    call.enqueue(
        new Callback<BaseAddResponse>() {
          @Override
          public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
            hideProgress();
            try {
              // Same 401 and missing-body handling as the other direct calls.
              if (response.code() == 401) {
                TokenHelper.refreshToken(context);
                showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
              } else {
                if (response.isSuccessful() || response.body() != null) {
                  handleDistributorAddResponse(response.body());
                } else {
                  ObjectMapper mapper = new ObjectMapper();
                  String errorResponse = response.errorBody().string();
                  BaseAddResponse res = mapper.readValue(errorResponse, BaseAddResponse.class);
                  handleDistributorAddResponse(res);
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
            showErrorDialog(R.string.dialog_title_error, t.getMessage());
          }
        });
  }

  private void handleDistributorAddResponse(BaseAddResponse res) {
    handleAddResponse(res);
  }

  // #################### Retailer To Dealer Delivery Submit START
  private void submitRetailerToDealerDelivery() {
    // Sends the dealer, the customer, the first invoice id and the edited detail lines. The result
    // comes back through onReceiveResponse under RetailerToDealerAdder.KEY.
    try {
      RetailerToDealerDeliveryChallanDTO deliveryDTO = new RetailerToDealerDeliveryChallanDTO();
      if (this.orderDTO instanceof RetailerToDealerOrderDTO) {
        RetailerToDealerOrderDTO rtdOrderDTO = (RetailerToDealerOrderDTO) this.orderDTO;
        deliveryDTO.setDealer(rtdOrderDTO.getDealer());
        deliveryDTO.setCustomer(rtdOrderDTO.getCustomer());
      }
      if (ValidationUtils.isNotEmpty(this.invoiceIdList)) {
        deliveryDTO.setInvoiceId(invoiceIdList.get(0));
      }
      deliveryDTO.setDetailList((List) this.detailsList);
      RetailerToDealerAdder deliveryAdder = new RetailerToDealerAdder(this, this);
      deliveryAdder.submit(deliveryDTO);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Handled like the dealer add result: an ApiError is only logged, and otherwise
   * handleAddResponse checks the reply.
   */
  private void handleRetailerToDealerAddResponse(ApiResult result) {
    try {
      if (result.getData() instanceof ApiError) {
        throw new Exception();
      }
      handleAddResponse((BaseAddResponse) result.getData());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // ################### Submit Code END

  // ################### Miscellaneous START
  private void openBarcodeReader() {
    // Starts the barcode reader without asking for a result, so nothing it reads flows back into
    // this screen's lists.
    Intent barcodeIntent = new Intent(this, BarcodeMainActivity.class);
    startActivity(barcodeIntent);
  }

  /**
   * Serial setup for the customer flow. For each advised product, adds one empty unit row per
   * remaining unit and records that product's available serial pairs in serialResultMap. Both
   * collections are created anew, dropping any earlier advice; an empty or missing advice list
   * leaves the previous ones in place.
   */
  private void loadAdviceForSerials(List<ProductDeliveryAdviceDTO> adviceList) {
    if (!this.serialEnabled || !ValidationUtils.isNotEmpty(adviceList)) {
      return;
    }
    this.deliveredProductList = new ArrayList<>();
    this.serialResultMap = new HashMap<>();
    for (ProductDeliveryAdviceDTO two : adviceList) {
      if (two == null) {
        continue;
      }
      Double no = two.getRemaining();
      if (no != null) {
        // A double count is compared with an int counter, so 3.0 gives three rows and 2.5 also
        // gives three (i = 0, 1, 2).
        for (int i = 0; i < no; i++) {
          DeliveredProductDTO deliveredProductDTO = new DeliveredProductDTO();
          deliveredProductDTO.setProduct(two.getProduct());
          this.deliveredProductList.add(deliveredProductDTO);
        }
      }
      // pair serial one and serial two of every available unit
      try {
        // Pairs serialOneList[i] with serialTwoList[i] as "one,two"; for example "A1" and "B1"
        // give "A1,B1", which onSerialResult later splits back. If either list is null, the second
        // is shorter, or the product is null, the exception is logged and this product gets no map
        // entry.
        List<ProductOrderItem> terms = new ArrayList<>();
        List<String> serialOneList = two.getSerialOneList();
        List<String> serialTwoList = two.getSerialTwoList();
        for (int i = 0; i < serialOneList.size(); i++) {
          String serial = serialOneList.get(i) + "," + serialTwoList.get(i);
          ProductOrderItem orderTerms = new ProductOrderItem();
          orderTerms.setSerials(serial);
          terms.add(orderTerms);
        }
        this.serialResultMap.put(two.getProduct().getId(), terms);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Serial setup from challan lines. Each line's quantity becomes that many empty unit rows for
   * the same product; for example, quantity 2.0 yields two rows. Lines with a null quantity are
   * skipped. Does nothing outside serial mode or when there are no lines.
   */
  private void loadDeliveredProductsFromChallan() {
    if (!this.serialEnabled || !ValidationUtils.isNotEmpty(this.detailsList)) {
      return;
    }
    this.deliveredProductList = new ArrayList<>();
    for (DeliveryChallanDetailsDTO challanDTO : this.detailsList) {
      if (challanDTO == null) {
        continue;
      }
      Double quantity = challanDTO.getQuantity();
      if (quantity == null) {
        continue;
      }
      for (int i = 0; i < quantity; i++) {
        DeliveredProductDTO deliveredProductDTO = new DeliveredProductDTO();
        deliveredProductDTO.setProduct(challanDTO.getProduct());
        this.deliveredProductList.add(deliveredProductDTO);
      }
    }
  }

  // ################### Miscellaneous END

  // ################### Protected / Callback Methods START
  @Override
  public void onResult(ApiResult result) {
    // Routes helper results by key. A null result or an unknown key is ignored, and only the
    // dealer and retailer-to-dealer helpers report here.
    if (result == null) {
      return;
    }
    if (ValidationUtils.isEqual(
        result.getKey(), DealerDeliveryAdviceFetcher.KEY)) {
      handleDealerDeliveryAdviceResponse(result);
    } else if (ValidationUtils.isEqual(
        result.getKey(), RetailerToDealerAdviceFetcher.KEY)) {
      handleRetailerToDealerAdviceResponse(result);
    } else if (ValidationUtils.isEqual(result.getKey(), DealerDeliveryAdder.KEY)) {
      handleDealerAddResponse(result);
    } else if (ValidationUtils.isEqual(result.getKey(), RetailerToDealerAdder.KEY)) {
      handleRetailerToDealerAddResponse(result);
    }
  }
  // ################### Protected / Callback Methods END

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
