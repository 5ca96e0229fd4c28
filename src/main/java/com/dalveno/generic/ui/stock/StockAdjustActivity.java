/*
 * Builds a stock adjustment for one distributor and submits it to the server. The user picks a
 * distributor and products through select-only picker screens, enters a quantity for each product,
 * and submits the whole list as one distributor stock transaction. The fields distributor and
 * productStockList are the shared state. Every change to them is followed by
 * refreshDistributorView or refreshProductList, which redraw the header and the product rows from
 * that state. Picker results come back through onActivityResult, keyed by the two request codes.
 * The server's answer comes back through onResult, whose success dialog closes the activity with
 * RESULT_OK.
 */
package com.dalveno.generic.ui.stock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorStockTransactionDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ProductStockDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.product.OrderProductV2Activity;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import base.BaseActivity;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import s5.DistributorStockTransactionPresenter;
import u9.ValidationUtils;

public class StockAdjustActivity extends BaseActivity implements ClaimResponseListener {
  private LinearLayout distributorAddLayout;
  private ImageView distributorAddButton;
  private LinearLayout distributorLayout;
  private TextView distributorNameView;
  private ImageView distributorRemoveButton;
  private TextView distributorCodeView;
  private TextView distributorAddressView;
  private ImageView addItemButton;
  private LinearLayout productListLayout;
  private Button submitButton;

  /**
   * These codes tell onActivityResult which picker is answering, so the two must differ.
   */
  private final int distributorRequestCode = 101;
  private final int productRequestCode = 102;
  private DistributorDTO distributor;
  /**
   * Null until the first product is added. Each row on screen is built from this list by index, so
   * the list order and the rows' captured positions must stay in step.
   */
  private List<ProductStockDTO> productStockList;

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_distributor_stock_adjust);
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    // A distributor passed in is used only when TYPE is STOCK_ADJUST; otherwise the user has to
    // pick one.
    Bundle data = getIntent().getExtras();
    if (data == null) return;
    String type = data.getString("TYPE");
    if (ValidationUtils.isEqual(type, "STOCK_ADJUST"))
      distributor = (DistributorDTO) data.getSerializable("DISTRIBUTOR_DETAILS_KEY");
  }

  @Override
  protected void bindListeners() {
    super.bindListeners();
    distributorAddButton.setOnClickListener(v -> onAddDistributorClick(v));
    distributorRemoveButton.setOnClickListener(v -> onRemoveDistributorClick(v));
    addItemButton.setOnClickListener(v -> onAddItemClick(v));
    submitButton.setOnClickListener(v -> onSubmitClick(v));
  }

  private void onAddDistributorClick(View v) {
    openDistributorPicker();
  }

  private void onRemoveDistributorClick(View v) {
    clearDistributor();
  }

  private void onAddItemClick(View v) {
    openProductPicker();
  }

  private void onSubmitClick(View v) {
    submit();
  }

  @Override
  public void onResult(ApiResult result) {
    if (result == null) return;
    // A result carrying ApiError is turned into an exception so that the success dialog is
    // skipped; the presenter has already shown that error. Any other failure is logged and shown
    // to the user. On success, the dialog's OK button closes the activity with RESULT_OK through
    // onSubmitSuccess.
    if (ValidationUtils.isEqual(result.getKey(), DistributorStockTransactionPresenter.REQUEST_ID)) {
      try {
        if (result.getData() instanceof ApiError) throw new Exception();
        BaseAddResponse res = (BaseAddResponse) result.getData();
        checkResponse(res);
        showSuccessDialog(
            R.string.dialog_title_success,
            R.string.stock_add_submit_successful,
            (dialog, which) -> onSubmitSuccess(dialog, which));
      } catch (Exception e) {
        e.printStackTrace();
        if (!(result.getData() instanceof ApiError)) new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_warning)
            .setMessage("The stock adjustment could not be submitted. Please try again.")
            .setPositiveButton(R.string.action_dialog_ok, null)
            .show();
      }
    }
  }

  @Override
  protected void bindViews() {
    super.bindViews();
    int id = R.id.ll_distributor_add;
    distributorAddLayout = (LinearLayout) findViewById(id);
    id = R.id.iv_distributor_add;
    distributorAddButton = (ImageView) findViewById(id);
    id = R.id.ll_distributor;
    distributorLayout = (LinearLayout) findViewById(id);
    id = R.id.tv_distributor_name;
    distributorNameView = (TextView) findViewById(id);
    id = R.id.iv_distributor_remove;
    distributorRemoveButton = (ImageView) findViewById(id);
    id = R.id.tv_distributor_code;
    distributorCodeView = (TextView) findViewById(id);
    id = R.id.tv_distributor_address;
    distributorAddressView = (TextView) findViewById(id);
    id = R.id.iv_add_item;
    addItemButton = (ImageView) findViewById(id);
    id = R.id.ll_product_list;
    productListLayout = (LinearLayout) findViewById(id);
    id = R.id.btn_submit;
    submitButton = (Button) findViewById(id);
  }

  @Override
  protected void populateViews() {
    super.populateViews();
    refreshDistributorView();
    refreshProductList();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A picker that does not return RESULT_OK leaves the state unchanged. A chosen product is not
    // added directly; it first goes through the quantity dialog.
    if (requestCode == distributorRequestCode) {
      if (resultCode == RESULT_OK) {
        if (data != null) {
          Bundle b = data.getExtras();
          if (b != null) {
            // If the result has no distributor extra, getSerializable yields null, and the refresh
            // then shows the add prompt again.
            distributor = (DistributorDTO) b.getSerializable("DISTRIBUTOR_DETAILS_KEY");
            refreshDistributorView();
          }
        }
      }
    } else if (requestCode == productRequestCode) {
      if (resultCode == RESULT_OK) {
        if (data != null) {
          Bundle b = data.getExtras();
          if (b != null) {
            ProductDTO product = (ProductDTO) b.getSerializable("PRODUCT_DETAILS_KEY");
            if (product != null) {
              showQuantityDialog(product);
            }
          }
        }
      }
    }
  }

  /**
   * Back never leaves directly: super is not called, so the screen closes only when the user
   * confirms the warning, and the unsent product list is dropped.
   */
  @Override
  public void onBackPressed() {
    showConfirmDialog(
        R.string.dialog_title_warning,
        getResources().getString(R.string.stock_adjust_exit_confirm),
        (dialog, which) -> onExitConfirmed(dialog, which),
        null);
  }

  private void openDistributorPicker() {
    Intent intent = new Intent(this, DistributorListActivity.class);
    intent.putExtra("SELECT_ONLY", true);
    startActivityForResult(intent, distributorRequestCode);
  }

  private void clearDistributor() {
    distributor = null;
    refreshDistributorView();
  }

  private void onExitConfirmed(DialogInterface dialog, int which) {
    finish();
  }

  private void openProductPicker() {
    Intent intent = new Intent(this, OrderProductV2Activity.class);
    intent.putExtra("SELECT_ONLY", true);
    startActivityForResult(intent, productRequestCode);
  }

  /**
   * The input field has no input type set, so any text can be typed, and parseQuantity deals with
   * text it cannot read. Cancel adds nothing. setPadding takes pixels, so the 20 here is 20 px at
   * every screen density.
   */
  private void showQuantityDialog(ProductDTO product) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle(R.string.order_add_product_quantity);
    LinearLayout parent = new LinearLayout(this);
    parent.setOrientation(LinearLayout.VERTICAL);
    int dp20 = 20;
    parent.setPadding(dp20, 0, dp20, 0);
    final EditText inputView = new EditText(this);
    parent.addView(inputView);
    alertDialog.setView(parent);
    alertDialog.setPositiveButton(
        R.string.action_dialog_ok,
        (dialog, whichButton) -> onQuantityConfirmed(product, inputView, dialog, whichButton));
    alertDialog.setNegativeButton(R.string.action_dialog_cancel, null);
    alertDialog.show();
  }

  private void onQuantityConfirmed(
      ProductDTO product, EditText inputView, DialogInterface dialog, int whichButton) {
    String data = inputView.getText().toString();
    int quantity = parseQuantity(data);
    addProductStock(product, quantity);
  }

  /**
   * Defaults to 1. Empty or blank text gives 1, and so does text that Integer.parseInt rejects,
   * such as "abc" or " 5" with a space, because the trim is used only for the emptiness test. "12"
   * gives 12 and "-3" gives -3.
   */
  private int parseQuantity(String data) {
    int quantity = 1;
    try {
      if (data != null && data.trim().length() > 0) {
        quantity = Integer.parseInt(data);
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return quantity;
  }

  /**
   * Shows either the add prompt or the filled distributor card, never both. Each label is a
   * resource format string filled with the distributor's name, code or address.
   */
  private void refreshDistributorView() {
    if (distributor != null) {
      String stringFormat = getResources().getString(R.string.order_add_distributor_name);
      String text = String.format(stringFormat, distributor.getName());
      distributorNameView.setText(text);
      stringFormat = getResources().getString(R.string.order_add_distributor_code);
      text = String.format(stringFormat, distributor.getCode());
      distributorCodeView.setText(text);
      stringFormat = getResources().getString(R.string.order_add_distributor_address);
      text = String.format(stringFormat, distributor.getAddress());
      distributorAddressView.setText(text);
      distributorAddLayout.setVisibility(View.GONE);
      distributorLayout.setVisibility(View.VISIBLE);
    } else {
      distributorAddLayout.setVisibility(View.VISIBLE);
      distributorLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Does nothing while the list is null. Otherwise it clears and rebuilds every row. Entries with
   * no product are skipped but keep their index, so each row's captured position still points at
   * its own entry.
   */
  private void refreshProductList() {
    if (productStockList == null) return;
    productListLayout.removeAllViews();
    for (int i = 0; i < productStockList.size(); i++) {
      ProductStockDTO productStock = productStockList.get(i);
      if (productStock == null) continue;
      ProductDTO product = productStock.getProduct();
      if (product == null) continue;
      LinearLayout parent = new LinearLayout(this);
      parent.setLayoutParams(
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      parent.setOrientation(LinearLayout.HORIZONTAL);
      parent.setGravity(Gravity.CENTER);
      String text;

      text = String.format("%s", product.getName());
      TextView nameView = createNameTextView(text);
      parent.addView(nameView);

      // Effectively final copy of the index for the listeners
      final int position = i;

      // Quantities are shown without decimals, so 5.0 becomes "5"; Locale.US keeps the digits
      // ASCII whatever the device locale.
      text = String.format(Locale.US, "%.0f", productStock.getQuantity());
      EditText quantityView = createQuantityEditText(text, position);
      parent.addView(quantityView);

      // A long press on a row asks for confirmation before removing that entry.
      parent.setOnLongClickListener(view -> onProductLongClick(position, view));
      productListLayout.addView(parent);
    }
  }

  private boolean onProductLongClick(int position, View view) {
    confirmRemoveProduct(position);
    return true;
  }

  /**
   * Uses the position captured when the row was built; it stays valid because every removal
   * rebuilds all rows.
   */
  private void confirmRemoveProduct(int position) {
    String messageFormat = getResources().getString(R.string.order_add_product_delete_message);
    ProductStockDTO productStock = productStockList.get(position);
    String productName = productStock.getProduct().getName();
    String message = String.format(messageFormat, productName);
    showConfirmDialog(
        R.string.dialog_title_warning,
        message,
        (dialog, which) -> removeProductStock(position, dialog, which),
        null);
  }

  /**
   * Removing an entry shifts later entries down one index, and the rebuild that follows gives
   * every row its new position.
   */
  private void removeProductStock(int position, DialogInterface dialog, int which) {
    productStockList.remove(position);
    refreshProductList();
  }

  private EditText createQuantityEditText(String text, final int position) {
    EditText view = new EditText(this);
    // Width 0 with weight 1, against the name view's weight 3, gives this field a quarter of the
    // row.
    LinearLayout.LayoutParams param =
        new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1 // weight
            );
    view.setPadding(10, 10, 10, 10);
    view.setLayoutParams(param);
    view.setGravity(Gravity.CENTER);
    // The text is set before the watcher is attached, so showing the stored value does not write
    // back into the list.
    view.setText(text);
    view.setSingleLine(true);
    view.setMaxLines(1);
    view.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
    view.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(
              CharSequence charSequence, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Every keystroke writes straight into the list entry at the captured position.
            // Clearing the field stores 1, not 0, because of parseQuantity's default.
            String data = charSequence.toString();
            int quantity = parseQuantity(data);
            ProductStockDTO productStock = productStockList.get(position);
            productStock.setQuantity((double) quantity);
          }

          @Override
          public void afterTextChanged(Editable editable) {}
        });
    return view;
  }

  private TextView createNameTextView(String text) {
    TextView view = new TextView(this);
    LinearLayout.LayoutParams param =
        new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 3 // weight
            );
    view.setPadding(10, 10, 10, 10);
    view.setLayoutParams(param);
    view.setGravity(Gravity.CENTER);
    view.setText(text);
    view.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
    return view;
  }

  /**
   * A product without an id is ignored. Adding a product already in the list, as judged by
   * ProductDTO.equals, raises its quantity instead of adding a second row: adding 3 and then 2
   * gives one row of 5.
   */
  private void addProductStock(ProductDTO product, int quantity) {
    if (product == null || product.getId() == null) return;
    if (productStockList == null) productStockList = new ArrayList<>();
    int index = -1;
    for (int i = 0; i < productStockList.size(); i++) {
      ProductStockDTO ProductStock = productStockList.get(i);
      if (product.equals(ProductStock.getProduct())) {
        index = i;
        break;
      }
    }
    ProductStockDTO ProductStock = new ProductStockDTO();
    if (index == -1) {
      ProductStock.setProduct(product);
      ProductStock.setQuantity((double) quantity);
      productStockList.add(ProductStock);
    } else {
      ProductStock = productStockList.get(index);
      ProductStock.setQuantity(ProductStock.getQuantity() + quantity);
    }
    refreshProductList();
  }

  private void submit() {
    boolean isValid = validateInput();
    if (!isValid) return;
    doSubmit();
  }

  /**
   * Checks in order and reports only the first problem: a missing distributor or distributor id,
   * then an empty product list. A messageId of 0 means both checks passed.
   */
  private boolean validateInput() {
    int messageId = 0;
    if (distributor == null || distributor.getId() == null) {
      messageId = R.string.order_add_validation_distributor;
    } else if (productStockList == null || productStockList.size() == 0) {
      messageId = R.string.return_validation_product;
    }
    if (messageId > 0) {
      showMessage(messageId);
      return false;
    }
    return true;
  }

  private void doSubmit() {
    submitStockTransaction();
  }

  /**
   * The empty result intent only signals success to the caller.
   */
  private void onSubmitSuccess(DialogInterface dialog, int which) {
    Intent intent = new Intent();
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Any exception while building or sending the transaction is only logged, and the screen stays
   * open so the user can submit again.
   */
  private void submitStockTransaction() {
    try {
      DistributorStockTransactionDTO transaction = new DistributorStockTransactionDTO();
      transaction.setDistributor(distributor);
      transaction.setProductStockList(productStockList);
      DistributorStockTransactionPresenter presenter =
          new DistributorStockTransactionPresenter(this, this);
      presenter.submitTransaction(transaction);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
