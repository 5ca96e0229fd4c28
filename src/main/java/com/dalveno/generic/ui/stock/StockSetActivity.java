/*
 * Builds a stock entry for one distributor: the user picks a distributor and products, edits their
 * quantities, and then submits the list through DistributorStockService.saveStock. The TYPE extra
 * can fill in the starting state. STOCK_SET presets the distributor, and STOCK_RESET presets both
 * the distributor and one existing stock row. The distributor and product pickers are child
 * activities opened with SELECT_ONLY, and their results come back through onActivityResult. Each
 * picked product goes through a quantity dialog into addProduct, which merges it with any row that
 * holds the same product. productStocks holds the whole state: refreshProductList redraws the rows
 * from it, and each quantity field writes back to it by position.
 */
package com.dalveno.generic.ui.stock;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorStockDTO;
import com.dalveno.generic.dto.DistributorStockTransactionDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ProductStockDTO;
import com.dalveno.generic.response.BaseSuccessResponse;
import com.dalveno.generic.response.BaseSuccessResponseData;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.product.OrderProductV2Activity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import service.DistributorStockService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import auth.TokenHelper;

import utils.UiUtils;
import u9.ValidationUtils;

/**
 * The distributor field and productStocks are the only state sent on submit. The views only mirror
 * them.
 */
public class StockSetActivity extends BaseActivity {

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

    private DistributorDTO distributor;
    /**
     * Null until the first product is added or a reset row is read in. Row positions on screen
     * match list positions, and the quantity watchers and the delete action depend on that.
     */
    private List<ProductStockDTO> productStocks;
    /**
     * These two request codes tell onActivityResult which picker is returning.
     */
    private final int requestDistributor = 101;
    private final int requestProduct = 102;

    private void submit() {
        submitStock();
    }

    /**
     * Requires a distributor with an id and at least one row. Quantities, including zero, are not
     * checked here.
     */
    private boolean validate() {
        if (distributor == null || distributor.getId() == null) {
            showMessage(R.string.order_add_validation_distributor);
            return false;
        }
        if (productStocks == null || productStocks.size() == 0) {
            showMessage(R.string.return_validation_product);
            return false;
        }
        return true;
    }

    /**
     * Ignores products that are null or have no id. Matching uses ProductDTO.equals, so picking an
     * existing product with quantity 3 when its row holds 5 leaves one row with 8 instead of
     * adding a second row.
     */
    private void addProduct(ProductDTO product, int quantity) {
        if (product == null || product.getId() == null) {
            return;
        }
        if (productStocks == null) {
            productStocks = new ArrayList<>();
        }
        int index = -1;
        for (int i = 0; i < productStocks.size(); i++) {
            if (product.equals(productStocks.get(i).getProduct())) {
                index = i;
                break;
            }
        }
        // A fresh item is made on every call but kept only when no matching row exists.
        ProductStockDTO item = new ProductStockDTO();
        if (index == -1) {
            item.setProduct(product);
            item.setQuantity((double) quantity);
            productStocks.add(item);
        } else {
            item = productStocks.get(index);
            // getQuantity is unboxed here, so a merged row needs a non-null quantity.
            item.setQuantity(item.getQuantity() + quantity);
        }
        refreshProductList();
    }

    /**
     * Every keystroke writes the parsed value into productStocks at the captured index. That index
     * stays correct because every add or delete rebuilds all rows. Clearing the field stores 1,
     * because parseQuantity falls back to 1, while the field itself shows empty.
     */
    private EditText createQuantityField(String quantity, final int index) {
        EditText editText = new EditText(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        editText.setPadding(10, 10, 10, 10);
        editText.setLayoutParams(layoutParams);
        editText.setGravity(Gravity.CENTER);
        editText.setText(quantity);
        editText.setSingleLine(true);
        editText.setMaxLines(1);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int quantity = parseQuantity(s.toString());
                productStocks.get(index).setQuantity((double)quantity);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        return editText;
    }

    /**
     * Falls back to 1 for null, blank or unparseable text. For example, "" gives 1, "0" gives 0,
     * and a value too large for int throws NumberFormatException and gives 1.
     */
    private int parseQuantity(String strQuantity) {
        int quantity = 1;
        if (strQuantity != null && strQuantity.trim().length() > 0) {
            try {
                quantity = Integer.parseInt(strQuantity);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return quantity;
    }

    private TextView createLabelView(String name) {
        TextView textView = new TextView(this);
        // Weight 3 against the quantity field's weight 1 gives the name three quarters of the row
        // width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
        textView.setPadding(10, 10, 10, 10);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText(name);
        textView.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        return textView;
    }

    private void openDistributorPicker() {
        Intent intent = new Intent(this, DistributorListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        // The chosen distributor comes back in onActivityResult under requestDistributor.
        startActivityForResult(intent, requestDistributor);
    }

    private void clearDistributor() {
        // Only the distributor is cleared; the product rows are kept.
        distributor = null;
        refreshDistributorView();
    }

    private void onSubmitResponse(BaseSuccessResponse response) {
        try {
            checkResponse(response);
            BaseSuccessResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            // The success dialog reuses the error-dialog helper with a success title. The rows are
            // not cleared afterwards, so submitting again sends the same items.
            if (data.getSuccess()) {
                String message = getResources().getString(R.string.stock_set_success);
                showErrorDialog(R.string.dialog_title_success, message);
            } else {
                showErrorDialog(R.string.dialog_title_error, R.string.stock_set_failed);
            }
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    private void openProductPicker() {
        Intent intent = new Intent(this, OrderProductV2Activity.class);
        intent.putExtra("SELECT_ONLY", true);
        // The picked product comes back under requestProduct and goes to the quantity dialog, not
        // straight into the list.
        startActivityForResult(intent, requestProduct);
    }

    private void onSubmitRequested() {
        if (validate()) {
            submit();
        }
    }

    private void onAddDistributorClicked(View view) {
        openDistributorPicker();
    }

    private void onRemoveDistributorClicked(View view) {
        clearDistributor();
    }

    private void onAddItemClicked(View view) {
        openProductPicker();
    }

    private void onSubmitClicked(View view) {
        onSubmitRequested();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private boolean onProductLongClick(int index, View view) {
        confirmDeleteProduct(index);
        return true;
    }

    private void onDeleteConfirmed(int index, DialogInterface dialog, int which) {
        // Removing a row shifts the later ones down by one, so the rows are rebuilt to give every
        // row its new index.
        productStocks.remove(index);
        refreshProductList();
    }

    private void onQuantityConfirmed(ProductDTO product, EditText editText, DialogInterface dialog, int which) {
        // An empty or unreadable entry in the dialog adds a quantity of 1.
        int quantity = parseQuantity(editText.getText().toString());
        addProduct(product, quantity);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_stock_set);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any other TYPE, or no TYPE, leaves both the distributor and the rows empty.
            String type = extras.getString("TYPE");
            if (ValidationUtils.isEqual(type, "STOCK_SET")) {
                distributor = (DistributorDTO) extras.getSerializable("DISTRIBUTOR_DETAILS_KEY");
            } else if (ValidationUtils.isEqual(type, "STOCK_RESET")) {
                // The DistributorStockDTO itself becomes the first row, so it is submitted with
                // its own fields, and later picks of the same product merge into it.
                DistributorStockDTO distributorStock = (DistributorStockDTO) extras.getSerializable("DISTRIBUTOR_STOCK_DETAILS");
                if (distributorStock != null) {
                    distributor = distributorStock.getDistributor();
                    if (productStocks == null) {
                        productStocks = new ArrayList<>();
                    }
                    productStocks.add(distributorStock);
                }
            }
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        distributorAddButton.setOnClickListener(view -> onAddDistributorClicked(view));
        distributorRemoveButton.setOnClickListener(view -> onRemoveDistributorClicked(view));
        addItemButton.setOnClickListener(view -> onAddItemClicked(view));
        submitButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        distributorAddLayout = (LinearLayout) findViewById(R.id.ll_distributor_add);
        distributorAddButton = (ImageView) findViewById(R.id.iv_distributor_add);
        distributorLayout = (LinearLayout) findViewById(R.id.ll_distributor);
        distributorNameView = (TextView) findViewById(R.id.tv_distributor_name);
        distributorRemoveButton = (ImageView) findViewById(R.id.iv_distributor_remove);
        distributorCodeView = (TextView) findViewById(R.id.tv_distributor_code);
        distributorAddressView = (TextView) findViewById(R.id.tv_distributor_address);
        addItemButton = (ImageView) findViewById(R.id.iv_add_item);
        productListLayout = (LinearLayout) findViewById(R.id.ll_product_list);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        refreshDistributorView();
        refreshProductList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned bundle without the distributor key sets the distributor to null, and the view
        // then shows the add layout again.
        if (requestCode == requestDistributor) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    distributor = (DistributorDTO) extras.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                    refreshDistributorView();
                }
            }
        } else if (requestCode == requestProduct) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    ProductDTO product = (ProductDTO) extras.getSerializable("PRODUCT_DETAILS_KEY");
                    if (product != null) {
                        // The product is added only when the quantity dialog is confirmed;
                        // cancelling drops the pick.
                        showQuantityDialog(product);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving always needs confirmation; a null negative action just closes the dialog.
        showConfirmDialog(R.string.dialog_title_warning,
                getResources().getString(R.string.stock_add_exit_confirm),
                (dialog, which) -> onExitConfirmed(dialog, which),
                null);
    }

    private void refreshDistributorView() {
        // Shows either the distributor details or the add prompt, and always hides the other
        // layout.
        if (distributor != null) {
            String name = String.format(getResources().getString(R.string.order_add_distributor_name), distributor.getName());
            distributorNameView.setText(name);
            String code = String.format(getResources().getString(R.string.order_add_distributor_code), distributor.getCode());
            distributorCodeView.setText(code);
            String address = String.format(getResources().getString(R.string.order_add_distributor_address), distributor.getAddress());
            distributorAddressView.setText(address);
            distributorAddLayout.setVisibility(View.GONE);
            distributorLayout.setVisibility(View.VISIBLE);
        } else {
            distributorAddLayout.setVisibility(View.VISIBLE);
            distributorLayout.setVisibility(View.GONE);
        }
    }

    private void refreshProductList() {
        // With a null list the layout is not cleared, so rows drawn before stay on screen.
        if (productStocks == null) {
            return;
        }
        productListLayout.removeAllViews();
        // Rows whose entry or product is null are skipped, but i still counts every entry, so each
        // drawn row keeps its real list index.
        for (int i = 0; i < productStocks.size(); i++) {
            ProductStockDTO productStock = productStocks.get(i);
            if (productStock != null) {
                ProductDTO product = productStock.getProduct();
                if (product != null) {
                    LinearLayout rowLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowLayout.setLayoutParams(layoutParams);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setGravity(Gravity.CENTER);
                    TextView tvName = createLabelView(String.format("%s", product.getName()));
                    rowLayout.addView(tvName);
                    // Locale.US keeps the digits ASCII for the numeric field, and "%.0f" rounds,
                    // so 2.6 is shown as 3.
                    EditText etQuantity = createQuantityField(String.format(Locale.US, "%.0f", productStock.getQuantity()), i);
                    rowLayout.addView(etQuantity);
                    // Copied because the lambda cannot capture the changing loop variable.
                    int index = i;
                    rowLayout.setOnLongClickListener((view) -> onProductLongClick(index, view));
                    productListLayout.addView(rowLayout);
                }
            }
        }
    }

    private void confirmDeleteProduct(final int index) {
        showConfirmDialog(R.string.dialog_title_warning,
                String.format(getResources().getString(R.string.order_add_product_delete_message),
                        productStocks.get(index).getProduct().getName()),
                (dialog, which) -> onDeleteConfirmed(index, dialog, which),
                null);
    }

    private void submitStock() {
        Retrofit client = ApiClientProvider.get(this);
        DistributorStockTransactionDTO stockTransaction = new DistributorStockTransactionDTO();
        stockTransaction.setDistributor(distributor);
        // The list itself is sent, with quantities as last edited in the fields.
        stockTransaction.setProductStockList(productStocks);
        DistributorStockService service = client.create(DistributorStockService.class);
        Call<BaseSuccessResponse> responseCall = service.saveStock(stockTransaction);
        showProgress();
        responseCall.enqueue(new Callback<BaseSuccessResponse>() {
            @Override
            public void onResponse(Call<BaseSuccessResponse> call, Response<BaseSuccessResponse> response) {
                hideProgress();
                // On 401 the token is refreshed and a message is shown. Nothing is saved, so the
                // user must submit again.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, R.string.stock_set_failed);
                    }
                    return;
                }
                // Non-success responses are parsed from the error body, so the server's message
                // goes through checkResponse. A parse failure is logged and shown as a failed save.
                if (response.isSuccessful() || response.body() != null) {
                    onSubmitResponse(response.body());
                } else {
                    try {
                        String responseBody = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        BaseSuccessResponse unauthenticatedResponse = mapper.readValue(responseBody, BaseSuccessResponse.class);
                        onSubmitResponse(unauthenticatedResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure is logged and shown as a failed save, not with the
                        // exception text.
                        showErrorDialog(R.string.dialog_title_error, R.string.stock_set_failed);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseSuccessResponse> call, Throwable t) {
                hideProgress();
                // Network failures get the generic network dialog, and the entered rows are kept
                // for another try.
                UiUtils.showDialog(StockSetActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    private void showQuantityDialog(final ProductDTO product) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.order_add_product_quantity);
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 0, 20, 0);
        // The input starts empty, so pressing OK without typing adds a quantity of 1.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(input);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setPositiveButton(R.string.action_dialog_ok,
                (dialog, which) -> onQuantityConfirmed(product, input, dialog, which));
        alertDialogBuilder.setNegativeButton(R.string.action_dialog_cancel, null);
        alertDialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
