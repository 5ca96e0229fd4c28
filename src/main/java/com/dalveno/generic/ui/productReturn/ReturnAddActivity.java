/*
 * Records a product return from a distributor (when the IS_PRIMARY extra is true) or from a
 * customer, with the chosen party, a reason, a list of returned products, an optional reference
 * id, a comment and an image. There are two item models: in normal mode products go into
 * returnItems with editable quantities, and in serial mode, switched on by a permission check,
 * each product becomes a ReturnedProductDTO row whose two serials are picked from a dialog fed by
 * a selector task. Results from picker activities, background tasks and the serial dialog are
 * written into fields, and the refresh methods then rebuild the views from those fields.
 * Submission validates that state, uploads a local image first in serial mode so imagePath becomes
 * an id, and then either runs a return task or posts the list through the API client. Every submit
 * path ends in a success or error dialog.
 */
package com.dalveno.generic.ui.productReturn;

import exception.MissingDataException;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerReturnDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorReturnDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ProductDeliveryAdviceDTO;
import com.dalveno.generic.dto.ReturnDTO;
import com.dalveno.generic.dto.ReturnReasonDTO;
import com.dalveno.generic.dto.ReturnedProductDTO;
import com.dalveno.generic.response.BaseMultipleAddResponse;
import com.dalveno.generic.response.BaseMultipleAddResponseData;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.product.OrderProductV2Activity;
import com.dalveno.generic.ui.product.ProductListActivity;
import com.dalveno.generic.ui.stock.StockListActivity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ImagePicker;
import helper.ImagePickerListener;
import helper.PermissionChecker;
import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import api.DistributorReturnApi;
import api.CustomerReturnApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import api.ClaimResponseListener;
import api.ApiResult;
import api.ApiError;
import auth.TokenHelper;

import enums.PermissionKey;
import enums.UploadTarget;

import returnreason.ProductFetchTask;
import receiveDelivery.ProductOrderItem;
import distributorreturn.DistributorProductSelector;
import distributorreturn.DistributorStockSelector;
import distributorreturn.DistributorReturnTask;
import customerreturn.CustomerProductSelector;
import customerreturn.CustomerReturnTask;
import upload.AttachmentUploader;
import repository.DistributorRepository;
import dialog.SerialDialogFragment;
import utils.UiUtils;
import u9.ValidationUtils;

/**
 * Implements ClaimResponseListener so the fetch, selector and submit tasks built with this as
 * their listener all report back through onResultReceived.
 */
public class ReturnAddActivity extends BaseActivity implements ClaimResponseListener {

    private LinearLayout customerAddLayout;
    private ImageView customerAddButton;

    private LinearLayout customerLayout;
    private TextView customerNameView;
    private ImageView customerRemoveButton;
    private TextView customerCodeView;
    private TextView customerAddressView;

    private LinearLayout distributorAddLayout;
    private ImageView distributorAddButton;

    private LinearLayout distributorLayout;
    private TextView distributorNameView;
    private ImageView distributorRemoveButton;
    private TextView distributorCodeView;
    private TextView distributorAddressView;

    private ImageView addItemButton;

    private TextView priceLabelView;
    private TextView quantityView;
    private LinearLayout productListLayout;
    private Spinner returnReasonSpinner;
    private LinearLayout returnFromLayout;
    private RadioButton mainStockRadio;
    private RadioButton returnStockRadio;
    private EditText refIdEditText;
    private EditText commentEditText;
    private ImageView browseButton;
    private ImageView captureButton;
    private ImageView returnImageView;
    private Button submitButton;

    /**
     * True for a distributor return and false for a customer return. It is read only from the
     * launch extras and decides validation, picker targets, the price column and which submit
     * method runs.
     */
    private boolean isPrimary;
    /**
     * Distributor the return is against. For customer returns it is filled in automatically when
     * the customer has exactly one distributor. Validation requires it in both modes.
     */
    private DistributorDTO distributor;
    private CustomerDTO customer;
    /**
     * Reason last picked in the spinner. It is null while the placeholder at position 0 is
     * selected.
     */
    private ReturnReasonDTO returnReason;
    /**
     * Path of the picked image. In serial mode, after a successful upload, it is replaced by the
     * numeric id that came back, and submit recognizes that id and does not upload again.
     */
    private String imagePath;
    private String imageType;

    /**
     * Reasons from ProductFetchTask. setupReasonSpinner puts a null at index 0, so spinner
     * positions equal list indices.
     */
    private List<ReturnReasonDTO> returnReasons;
    /**
     * Normal-mode items, one per product. Adding the same product again adds to its quantity.
     */
    private List<ReturnDTO> returnItems;
    /**
     * Serial-mode items, one row per unit. The same product may appear several times, each row
     * with its own serial pair.
     */
    private List<ReturnedProductDTO> returnedProducts;
    /**
     * Row of returnedProducts that the next serial selection fills. -1 stands for the last row,
     * the one just appended.
     */
    private int selectedProductIndex;

    /**
     * Created lazily on the first browse or capture and then reused, so one instance receives both
     * kinds of result.
     */
    private ImagePicker imagePicker;
    private boolean serialMode;
    /**
     * True only when the distributor was taken automatically from the customer. It hides both
     * remove buttons so that pair stays together.
     */
    private boolean hasSingleDistributor = false;

    /**
     * Request codes that onActivityResult uses to tell which picker returned.
     */
    private final int REQUEST_DISTRIBUTOR = 101;
    private final int REQUEST_CUSTOMER = 102;
    private final int REQUEST_PRODUCT = 103;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_return_add);
    }

    /**
     * Reads only one of distributor or customer, depending on IS_PRIMARY. With no extras the
     * activity stays in customer mode with nothing preselected.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;
        isPrimary = bundle.getBoolean("IS_PRIMARY", false);

        if (isPrimary) {
            distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
        } else {
            customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
        }
    }

    /**
     * Looks up every view once. The refresh and listener code uses these fields without null
     * checks.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        customerAddLayout = findViewById(R.id.ll_customer_add);
        customerAddButton = findViewById(R.id.iv_customer_add);
        customerLayout = findViewById(R.id.ll_customer);
        customerNameView = findViewById(R.id.tv_customer_name);
        customerRemoveButton = findViewById(R.id.iv_customer_remove);
        customerCodeView = findViewById(R.id.tv_customer_code);
        customerAddressView = findViewById(R.id.tv_customer_address);

        distributorAddLayout = findViewById(R.id.ll_distributor_add);
        distributorAddButton = findViewById(R.id.iv_distributor_add);
        distributorLayout = findViewById(R.id.ll_distributor);
        distributorNameView = findViewById(R.id.tv_distributor_name);
        distributorRemoveButton = findViewById(R.id.iv_distributor_remove);
        distributorCodeView = findViewById(R.id.tv_distributor_code);
        distributorAddressView = findViewById(R.id.tv_distributor_address);

        addItemButton = findViewById(R.id.iv_add_item);
        priceLabelView = findViewById(R.id.tv_price);
        quantityView = findViewById(R.id.tv_quantity);

        productListLayout = findViewById(R.id.ll_product_list);
        returnReasonSpinner = findViewById(R.id.spinner_return_reason);
        returnFromLayout = findViewById(R.id.ll_return_from);
        mainStockRadio = findViewById(R.id.radio_main_stock);
        returnStockRadio = findViewById(R.id.radio_return_stock);
        refIdEditText = findViewById(R.id.et_ref_Id);
        commentEditText = findViewById(R.id.et_comment);
        browseButton = findViewById(R.id.iv_browse);
        captureButton = findViewById(R.id.iv_capture);
        returnImageView = findViewById(R.id.iv_return);
        submitButton = findViewById(R.id.btn_submit);
    }

    /**
     * Each click goes to a small handler method that calls the actual action.
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        customerAddButton.setOnClickListener(this::onCustomerAddClick);
        customerRemoveButton.setOnClickListener(this::onCustomerRemoveClick);
        distributorAddButton.setOnClickListener(this::onDistributorAddClick);
        distributorRemoveButton.setOnClickListener(this::onDistributorRemoveClick);
        addItemButton.setOnClickListener(this::onAddItemClick);
        browseButton.setOnClickListener(this::onBrowseClick);
        captureButton.setOnClickListener(this::onCaptureClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    /**
     * Starts the reason fetch. The list arrives later in onResultReceived.
     */
    @Override
    protected void loadData() {
        super.loadData();
        loadReturnReasons();
    }

    /**
     * Single entry point for the results of every task built with this listener. The result's type
     * tag picks the branch, and unknown types or a null result are ignored.
     */
    @Override
    public void onResult(ApiResult data) {
        if (data == null) return;
        // Reason list: the value is cast without a check, and any failure ends in the catch,
        // leaving the previous list in place.
        if (ValidationUtils.isEqual(ProductFetchTask.EVENT, data.getKey())) {
            try {
                List<ReturnReasonDTO> response = (List<ReturnReasonDTO>) data.getData();
                this.returnReasons = response;
                setupReasonSpinner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(data.getKey(), DistributorProductSelector.SELECT_TYPE)
                || ValidationUtils.isEqual(data.getKey(), DistributorStockSelector.SELECT_TYPE) || ValidationUtils.isEqual(data.getKey(), CustomerProductSelector.SELECT_TYPE)) {
            if (data.getData() instanceof ProductDeliveryAdviceDTO) {
                showSerialDialog((ProductDeliveryAdviceDTO) data.getData());
            }
        } else if (ValidationUtils.isEqual(data.getKey(), DistributorReturnTask.SUBMIT_TYPE) || ValidationUtils.isEqual(data.getKey(), CustomerReturnTask.SUBMIT_TYPE)) {
            try {
                if (data.getData() instanceof ApiError) {
                    throw new Exception();
                }
                showSuccessDialog(R.string.dialog_title_success, R.string.submit_successful);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serial mode depends on a separate permission for each return type. The single-distributor
     * lookup runs only for customer returns.
     */
    @Override
    protected void createHelpers() {
        super.createHelpers();
        if (isPrimary) {
            serialMode = PermissionChecker.hasPermission(this, PermissionKey.CREATE_DISTRIBUTOR_RETURN_BY_SERIAL);
        } else {
            serialMode = PermissionChecker.hasPermission(this, PermissionKey.CREATE_CUSTOMER_RETURN_BY_SERIAL);
        }
        // Reset before the lookup so the flag reflects only the current customer.
        hasSingleDistributor = false;
        if (!isPrimary) {
            if (customer != null && customer.getId() != null) {
                // Only a repository result of exactly one distributor is selected automatically.
                // Zero or several leave distributor for the user to pick, and any distributor
                // passed in is kept.
                List<DistributorDTO> tempList = new DistributorRepository(this).getByCustomer(customer);
                if (tempList != null && tempList.size() == 1) {
                    distributor = tempList.get(0);
                    hasSingleDistributor = true;
                }
            }
        }
    }

    /**
     * Rebuilds every part of the form from the fields. setupReasonSpinner also puts the spinner
     * back on position 0.
     */
    @Override
    protected void populateViews() {
        super.populateViews();
        refreshCustomerView();
        refreshDistributorView();
        refreshItemList();
        setupReasonSpinner();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        updateReturnFromVisibility();
    }

    /**
     * Each branch needs RESULT_OK and, except for 901, a non-null data intent. A cancelled picker
     * leaves the state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DISTRIBUTOR) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Replaces the distributor with the picked one, which may be null if the
                        // extra is missing, and redraws only the distributor section.
                        distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                        refreshDistributorView();
                    }
                }
            }
        } else if (requestCode == REQUEST_CUSTOMER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                        refreshCustomerView();
                    }
                }
            }
        } else if (requestCode == REQUEST_PRODUCT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ProductDTO product = (ProductDTO) bundle.getSerializable("PRODUCT_DETAILS_KEY");
                        if (product != null) {
                            // In serial mode the product is appended as a row with no serials, and
                            // the selector is started for that last row using index -1. In normal
                            // mode a quantity prompt follows.
                            if (serialMode) {
                                addSerialProduct(product);
                                openSerialEntry(product, -1);
                            } else {
                                askQuantity(product);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 901) {
            if (resultCode == Activity.RESULT_OK) {
                if (imagePicker != null) imagePicker.onCameraResult();
            }
        } else if (requestCode == 902) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (imagePicker != null) imagePicker.onGalleryResult(data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation. Only the positive button finishes, which drops the
        // unsaved return.
        showConfirmDialog(R.string.dialog_title_warning, getResources().getString(R.string.return_add_exit_confirm), this::onExitConfirmed, null);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    private void createImagePicker() {
        imagePicker = new ImagePicker(this, imageCallback);
    }

    /**
     * Receives picker results. In serial mode alternetPath is kept, and submit uploads that path.
     * In normal mode filePath goes straight into the submitted DTOs together with imageType.
     */
    ImagePickerListener imageCallback = new ImagePickerListener() {
        @Override
        public void onImageSelected(String type, String filePath, String alternetPath) {
            if (serialMode) {
                imagePath = alternetPath;
            } else {
                imagePath = filePath;
            }
            imageType = type;
        }

        @Override
        public void onBitmapSelected(Bitmap bitmap) {
            returnImageView.setImageBitmap(bitmap);
        }

    };

    /**
     * Creates the picker on first use, so browse and capture share one instance.
     */
    private void browseImage() {
        if (imagePicker == null) createImagePicker();
        imagePicker.openGallery();
    }

    private void captureImage() {
        if (imagePicker == null) createImagePicker();
        imagePicker.show();
    }

    private void openCustomerPicker() {
        // The picked customer comes back in onActivityResult under REQUEST_CUSTOMER, read from
        // CUSTOMER_DETAILS_KEY.
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, REQUEST_CUSTOMER);
    }

    /**
     * Removing the customer does not clear a distributor that was selected from it.
     */
    private void clearCustomer() {
        customer = null;
        refreshCustomerView();
    }

    /**
     * Passes the current customer along with SELECT_ONLY. In distributor mode that customer is
     * null.
     */
    private void openDistributorPicker() {
        Intent intent = new Intent(this, DistributorListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        intent.putExtra("CUSTOMER_DETAILS_KEY", customer);
        startActivityForResult(intent, REQUEST_DISTRIBUTOR);
    }

    private void clearDistributor() {
        distributor = null;
        refreshDistributorView();
    }

    /**
     * Checks what must be known before a product can be chosen, then opens the matching product
     * list. The chosen product comes back under REQUEST_PRODUCT.
     */
    private void onAddProductClick() {
        int errorId;
        if (isPrimary) {
            if (distributor == null || distributor.getId() == null) {
                errorId = R.string.order_add_validation_distributor;
                showMessage(errorId);
                return;
            }

            // Distributor returns need a reason first, because its askForStock and
            // returnFromMainStock flags decide the stock source used below.
            if (returnReason == null) {
                errorId = R.string.return_validation_return_reason;
                showMessage(errorId);
                return;
            } else {
                if (ValidationUtils.isTrue(returnReason.getAskForStock()) && (!mainStockRadio.isChecked() && !returnStockRadio.isChecked())) {
                    errorId = R.string.return_validation_stock_from;
                    showMessage(errorId);
                    return;
                }
            }
        } else {
            if (customer == null || customer.getId() == null) {
                errorId = R.string.order_add_validation_customer;
                showMessage(errorId);
                return;
            }
        }

        // Default targets are the stock list for distributors and the order product screen for
        // customers. Serial mode replaces them with ProductListActivity below.
        Intent intent = isPrimary ? new Intent(this, StockListActivity.class) : new Intent(this, OrderProductV2Activity.class);

        // The checked radio picks the stock source. With neither checked, the reason's
        // returnFromMainStock flag decides, and null counts as return stock. For example, no radio
        // checked, returnFromMainStock true and serialMode false gives StockListActivity with TYPE
        // DISTRIBUTOR_STOCK_LIST.
        if (isPrimary) {
            String type;
            if (mainStockRadio.isChecked()) {
                if (!serialMode) type = "DISTRIBUTOR_STOCK_LIST";
                else {
                    intent = new Intent(this, ProductListActivity.class);
                    type = "PRODUCT_ADVICE_FOR_RETURN_FROM_MAIN_STOCK";
                }
            } else if (returnStockRadio.isChecked()) {
                if (!serialMode) {
                    type = "DISTRIBUTOR_RETURN_STOCK_LIST";
                } else {
                    intent = new Intent(this, ProductListActivity.class);
                    type = "PRODUCT_ADVICE_FOR_RETURN_FROM_RETURN_STOCK";
                }
            } else {

                if(returnReason.getReturnFromMainStock() != null && returnReason.getReturnFromMainStock()){
                    if (!serialMode) type = "DISTRIBUTOR_STOCK_LIST";
                    else {
                        intent = new Intent(this, ProductListActivity.class);
                        type = "PRODUCT_ADVICE_FOR_RETURN_FROM_MAIN_STOCK";
                    }
                }else{
                    if (!serialMode) {
                        type = "DISTRIBUTOR_RETURN_STOCK_LIST";
                    } else {
                        intent = new Intent(this, ProductListActivity.class);
                        type = "PRODUCT_ADVICE_FOR_RETURN_FROM_RETURN_STOCK";
                    }
                }
            }

            intent.putExtra("TYPE", type);
            intent.putExtra("SELECT_ONLY", true);
            intent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributor);
        } else {
            // Customer serial mode opens the product list typed for customer returns and passes
            // the customer. The normal customer path passes only SELECT_ONLY and IS_PRIMARY.
            if (serialMode) {
                intent = new Intent(this, ProductListActivity.class);
                intent.putExtra("TYPE", "PRODUCT_ADVICE_FOR_CUSTOMER_RETURN");
                intent.putExtra("CUSTOMER_DETAILS_KEY", customer);
            }
            intent.putExtra("SELECT_ONLY", true);
            intent.putExtra("IS_PRIMARY", isPrimary);
        }
        startActivityForResult(intent, REQUEST_PRODUCT);
    }

    /**
     * Submission starts only after every check in validateInput passes.
     */
    private void validateAndSubmit() {
        if (!validateInput()) return;
        submit();
    }

    /**
     * Blank or null input gives 1. Text that does not parse, such as " 5" with its space, "12a" or
     * a number beyond the int range, logs a stack trace and also gives 1. "0" passes through as 0.
     */
    private int parseQuantity(String value) {
        int quantity = 1;
        if (value != null && !value.trim().isEmpty()) {
            try {
                quantity = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return quantity;
    }

    /**
     * Distributor mode hides both customer sections. In customer mode exactly one of the add
     * section and the details section is shown, depending on whether a customer is set.
     */
    private void refreshCustomerView() {

        if (isPrimary) {
            customerAddLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);
        } else {
            if (customer != null) {
                customerNameView.setText(String.format(getResources().getString(R.string.order_add_customer_name), customer.getCustomerName()));
                customerCodeView.setText(String.format(getResources().getString(R.string.order_add_customer_code), customer.getCustomerCode()));
                customerAddressView.setText(String.format(getResources().getString(R.string.order_add_customer_address), customer.getAddress()));

                customerAddLayout.setVisibility(View.GONE);
                customerLayout.setVisibility(View.VISIBLE);

                // When the distributor came automatically from this customer, the customer can't
                // be removed either, which keeps the pair intact.
                if(hasSingleDistributor){
                    customerRemoveButton.setVisibility(View.GONE);
                }else{
                    customerRemoveButton.setVisibility(View.VISIBLE);
                }


            } else {
                customerAddLayout.setVisibility(View.VISIBLE);
                customerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shown in both modes. Exactly one of the add section and the details section is visible at a
     * time.
     */
    private void refreshDistributorView() {
        if (distributor != null) {
            distributorNameView.setText(String.format(getResources().getString(R.string.order_add_distributor_name), distributor.getName()));
            distributorCodeView.setText(String.format(getResources().getString(R.string.order_add_distributor_code), distributor.getCode()));
            distributorAddressView.setText(String.format(getResources().getString(R.string.order_add_distributor_address), distributor.getAddress()));

            distributorAddLayout.setVisibility(View.GONE);
            distributorLayout.setVisibility(View.VISIBLE);
            if(hasSingleDistributor){
                distributorRemoveButton.setVisibility(View.GONE);
            }else{
                distributorRemoveButton.setVisibility(View.VISIBLE);
            }


        } else {
            distributorAddLayout.setVisibility(View.VISIBLE);
            distributorLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Rebuilds every row from returnItems on each call, so row positions always match list indices
     * and the positions captured by listeners stay valid until the next change. If returnItems is
     * still null, the existing rows are left in place.
     */
    private void refreshItemList() {
        if (serialMode) {
            refreshSerialList();
            return;
        }
        if (returnItems == null) return;
        productListLayout.removeAllViews();
        for (int i = 0; i < returnItems.size(); i++) {
            ReturnDTO item = returnItems.get(i);
            if (item == null) continue;
            ProductDTO product = item.getProduct();
            if (product == null) continue;

            LinearLayout rowLayout = new LinearLayout(this);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLayout.setLayoutParams(rowParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);

            TextView nameView = createCellText(String.format("%s", product.getName()), 2f);
            rowLayout.addView(nameView);

            // Distributor returns show the trade price and customer returns the retail price, both
            // with two decimals. For example, 12.5 is shown as "12.50".
            Double unitPrice = isPrimary ? product.getTradePrice() : product.getRetailerPrice();
            TextView priceView = createCellText(String.format(Locale.US, "%.2f", unitPrice), 1f);
            rowLayout.addView(priceView);

            // Quantity is shown with no decimals, so 3.0 appears as "3". The field writes edits
            // back to the item at index i.
            EditText efField = createQuantityField(String.format(Locale.US, "%.0f", item.getQuantity()), i);
            rowLayout.addView(efField);

            final int position = i;
            // Long-pressing a row asks whether to remove that item.
            rowLayout.setOnLongClickListener(v -> onReturnItemLongClick(position, v));
            productListLayout.addView(rowLayout);
        }
    }

    /**
     * In serial mode the price header is relabeled as serial and the quantity header is hidden,
     * since each row is one unit.
     */
    private void refreshSerialList() {
        if (!serialMode) return;

        priceLabelView.setText(R.string.serial);
        quantityView.setVisibility(View.GONE);

        if (returnedProducts == null) return;
        productListLayout.removeAllViews();
        for (int i = 0; i < returnedProducts.size(); i++) {
            ReturnedProductDTO item = returnedProducts.get(i);
            if (item == null) continue;
            ProductDTO product = item.getProduct();
            if (product == null) continue;

            LinearLayout rowLayout = new LinearLayout(this);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLayout.setLayoutParams(rowParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);

            TextView nameView = createCellText(String.format("%s", product.getName()), 2f);
            rowLayout.addView(nameView);

            // A row with serialOne shows both serials joined by a comma and can't be tapped. A row
            // without one shows a prompt that reopens the selector for that row.
            if (ValidationUtils.isNotEmpty(item.getSerialOne())) {
                TextView serialView = createCellText(item.getSerialOne() + ", " + item.getSerialTwo(), 1f);
                rowLayout.addView(serialView);
            } else {
                TextView serialView = createCellText(getString(R.string.click_to_add_serial), 1f);
                rowLayout.addView(serialView);
                final int position = i;
                serialView.setOnClickListener(v -> {
                    onSerialFieldClick(product, position, v);
                });
            }

            final int position = i;
            rowLayout.setOnLongClickListener(v -> onReturnedProductLongClick(position, v));
            productListLayout.addView(rowLayout);
        }
    }

    /**
     * Runs from refreshViews, possibly before the fetch returns, and again when the reasons
     * arrive. The index-0 check keeps a single placeholder in either case.
     */
    private void setupReasonSpinner() {
        if (returnReasons == null) returnReasons = new ArrayList<>();
        // The first entry is a null placeholder shown as the "select" prompt
        if (returnReasons.isEmpty() || returnReasons.get(0) != null) returnReasons.add(0, null);
        // The listener reads from this list by position, so it must stay aligned with labels. It
        // is the same object as returnReasons, not a copy.
        List<ReturnReasonDTO> dataSource = returnReasons;
        List<String> labels = new ArrayList<>();
        for (ReturnReasonDTO item : returnReasons) {
            String label = item == null ? getResources().getString(R.string.return_reason_select) : item.getReason();
            labels.add(label);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels);
        returnReasonSpinner.setAdapter(adapter);
        returnReasonSpinner.setSelection(0);
        returnReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 gives the null placeholder, which clears returnReason and hides the
                // stock-source section.
                returnReason = dataSource.get(i);
                updateReturnFromVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * A width of 0 with a weight splits the row by weight: name 2, second column 1, quantity 1, so
     * the name takes half the width.
     */
    private TextView createCellText(String text, float weight) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        textView.setPadding(10, 10, 10, 10);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        return textView;
    }

    /**
     * Every keystroke writes the parsed quantity back into returnItems at index. Clearing the
     * field stores 1, not 0.
     */
    private EditText createQuantityField(String value, int index) {
        EditText editText = new EditText(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        editText.setPadding(10, 10, 10, 10);
        editText.setLayoutParams(params);
        editText.setGravity(Gravity.CENTER);
        editText.setText(value);
        editText.setSingleLine(true);
        editText.setMaxLines(1);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int quantity = parseQuantity(s.toString());
                returnItems.get(index).setQuantity((double) quantity);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return editText;
    }

    /**
     * Takes the product from whichever list is active, so the confirmation names the right item.
     * Removal happens only on the positive button.
     */
    private void confirmRemoveItem(int position) {
        ProductDTO product;
        if (serialMode) product = returnedProducts.get(position).getProduct();
        else product = returnItems.get(position).getProduct();

        String productName = product.getName();
        showConfirmDialog(R.string.dialog_title_warning, String.format(getResources().getString(R.string.order_add_product_delete_message), UiUtils.getDisplayText(this, productName)), (dialog, which) -> removeItemAt(position, dialog, which), null);
    }

    /**
     * Reads the reason from the spinner position rather than the returnReason field. Both come
     * from the same list, so they refer to the same entry.
     */
    private void submitCustomerReturn() {
        final int position = returnReasonSpinner.getSelectedItemPosition();
        final ReturnReasonDTO returnReason = returnReasons.get(position);
        final String comment = commentEditText.getText().toString();
        final String refId = refIdEditText.getText().toString();
        // Serial mode changes the existing rows in place, adding customer, distributor, reason,
        // note and image, and hands them to CustomerReturnTask. The task's result reaches
        // onResultReceived rather than handleAddResponse.
        if (serialMode) {
            ReturnedProductDTO wrapper = new ReturnedProductDTO();
            List<ReturnedProductDTO> returnedProductDTOS = new ArrayList<>();
            if (ValidationUtils.isNotEmpty(returnedProducts)) {
                for (ReturnedProductDTO returnItem : returnedProducts) {
                    if (returnItem == null) continue;
                    returnItem.setCustomer(customer);
                    returnItem.setDistributor(distributor);
                    returnItem.setReason(returnReason);
                    returnItem.setNote(comment);
                    returnItem.setImage(imagePath);
                    returnedProductDTOS.add(returnItem);
                }
            }
            wrapper.setList(returnedProductDTOS);
            CustomerReturnTask task = new CustomerReturnTask(this, this);
            task.execute(wrapper);
        } else {
            // Normal mode builds one CustomerReturnDTO per item, repeats the shared header fields
            // on each, and posts them all in one wrapper.
            Retrofit apiClient = ApiClientProvider.get(this);

            CustomerReturnDTO wrapper = new CustomerReturnDTO();
            List<CustomerReturnDTO> items = new ArrayList<>();
            if (returnItems != null) {
                for (ReturnDTO returnItem : returnItems) {
                    CustomerReturnDTO item = new CustomerReturnDTO();
                    item.setCustomer(customer);
                    item.setDistributor(distributor);
                    item.setProduct(returnItem.getProduct());
                    item.setQuantity(returnItem.getQuantity());
                    item.setReason(returnReason);
                    item.setRefId(refId);
                    item.setNote(comment);
                    item.setImage(imagePath);
                    item.setImageType(imageType);

                    items.add(item);
                }
            }
            wrapper.setList(items);


            Call<BaseMultipleAddResponse> call = apiClient.create(CustomerReturnApi.class).submit(wrapper);
            showProgress();
            call.enqueue(new Callback<BaseMultipleAddResponse>() {
                @Override
                public void onResponse(Call<BaseMultipleAddResponse> call, Response<BaseMultipleAddResponse> response) {
                    hideProgress();
                    try {
                        // A 401 refreshes the token and shows an error dialog. The return is not
                        // resubmitted automatically, and the progress indicator has already been
                        // hidden.
                        if (response.code() == 401) {
                            TokenHelper.refreshToken(context);
                            showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                        } else {
                            // Any response with a body is handed on. Otherwise the error body is
                            // parsed into the same type with Jackson, so handleAddResponse can
                            // report the server's message. A parse failure prints a stack trace
                            // and shows an error dialog.
                            if (response.isSuccessful() || response.body() != null) {
                                onCustomerReturnResponse(response.body());
                            } else {
                                String errorString = response.errorBody().string();
                                BaseMultipleAddResponse errorResponse = new ObjectMapper().readValue(errorString, BaseMultipleAddResponse.class);
                                onCustomerReturnResponse(errorResponse);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<BaseMultipleAddResponse> call, Throwable t) {
                    hideProgress();
                    UiUtils.showDialog(ReturnAddActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
                }
            });
        }
    }

    private void onCustomerReturnResponse(BaseMultipleAddResponse response) {
        handleAddResponse(response);
    }

    /**
     * Same flow as the customer submission without the customer field, plus a stock source: true
     * for the main-stock radio, false for the return-stock radio, and null when neither is
     * checked.
     */
    private void submitDistributorReturn() {
        final int position = returnReasonSpinner.getSelectedItemPosition();
        final ReturnReasonDTO returnReason = returnReasons.get(position);
        final String comment = commentEditText.getText().toString();
        final String refId = refIdEditText.getText().toString();
        final Boolean returnFromMainStock;
        if (mainStockRadio.isChecked()) returnFromMainStock = true;
        else if (returnStockRadio.isChecked()) returnFromMainStock = false;
        else returnFromMainStock = null;
        // Rows are changed in place and handed to DistributorReturnTask, which reports through
        // onResultReceived.
        if (serialMode) {
            ReturnedProductDTO wrapper = new ReturnedProductDTO();
            List<ReturnedProductDTO> returnedProductDTOS = new ArrayList<>();
            if (ValidationUtils.isNotEmpty(returnedProducts)) {
                for (ReturnedProductDTO returnItem : returnedProducts) {
                    if (returnItem == null) continue;
                    returnItem.setDistributor(distributor);
                    returnItem.setReason(returnReason);
                    returnItem.setReturnFromMainStock(returnFromMainStock);
                    returnItem.setNote(comment);
                    returnItem.setImage(imagePath);
                    returnedProductDTOS.add(returnItem);
                }
            }
            wrapper.setList(returnedProductDTOS);
            DistributorReturnTask task = new DistributorReturnTask(this, this);
            task.execute(wrapper);
        } else {
            // Normal mode posts one DistributorReturnDTO per item, each carrying the same reason,
            // stock source, reference id, note and image.
            Retrofit apiClient = ApiClientProvider.get(this);

            DistributorReturnDTO wrapper = new DistributorReturnDTO();
            List<DistributorReturnDTO> items = new ArrayList<>();
            if (returnItems != null) {
                for (ReturnDTO returnItem : returnItems) {
                    DistributorReturnDTO item = new DistributorReturnDTO();
                    item.setDistributor(distributor);
                    item.setProduct(returnItem.getProduct());
                    item.setQuantity(returnItem.getQuantity());
                    item.setReason(returnReason);
                    item.setReturnFromMainStock(returnFromMainStock);
                    item.setRefId(refId);
                    item.setNote(comment);
                    item.setImage(imagePath);
                    item.setImageType(imageType);

                    items.add(item);
                }
            }
            wrapper.setList(items);


            Call<BaseMultipleAddResponse> call = apiClient.create(DistributorReturnApi.class).submit(wrapper);
            showProgress();
            call.enqueue(new Callback<BaseMultipleAddResponse>() {
                @Override
                public void onResponse(Call<BaseMultipleAddResponse> call, Response<BaseMultipleAddResponse> response) {
                    hideProgress();
                    try {
                        // Same 401 handling as the customer submission: token refresh, an error
                        // dialog and no automatic retry.
                        if (response.code() == 401) {
                            TokenHelper.refreshToken(context);
                            showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                        } else {
                            // Handled as for customer returns: a present body or a parsed error
                            // body goes to handleAddResponse.
                            if (response.isSuccessful() || response.body() != null) {
                                onDistributorReturnResponse(response.body());
                            } else {
                                String errorString = response.errorBody().string();
                                BaseMultipleAddResponse errorResponse = new ObjectMapper().readValue(errorString, BaseMultipleAddResponse.class);
                                onDistributorReturnResponse(errorResponse);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<BaseMultipleAddResponse> call, Throwable t) {
                    hideProgress();
                    UiUtils.showDialog(ReturnAddActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
                }
            });
        }
    }

    private void onDistributorReturnResponse(BaseMultipleAddResponse response) {
        handleAddResponse(response);
    }

    /**
     * An empty dialog field counts as 1, because of parseQuantity.
     */
    private void onQuantityConfirmed(ProductDTO product, EditText quantityField, DialogInterface dialog, int which) {
        int quantity = parseQuantity(quantityField.getText().toString());
        addProductQuantity(product, quantity);
    }

    /**
     * The quantity field is the only input. Cancel adds nothing, and OK goes through
     * onQuantityConfirmed.
     */
    private void askQuantity(final ProductDTO product) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.order_add_product_quantity);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(20, 0, 20, 0);
        EditText quantityField = new EditText(this);
        quantityField.setInputType(InputType.TYPE_CLASS_NUMBER);
        container.addView(quantityField);
        builder.setView(container);
        builder.setPositiveButton(R.string.action_dialog_ok, (dialog, which) -> onQuantityConfirmed(product, quantityField, dialog, which));
        builder.setNegativeButton(R.string.action_dialog_cancel, null);
        builder.show();
    }

    /**
     * Records which row the next serial choice belongs to, then starts the selector for the mode
     * and stock source. The selector's result reaches onResultReceived, which opens the serial
     * dialog.
     */
    private void openSerialEntry(final ProductDTO product, int index) {
        selectedProductIndex = index;

        if (isPrimary) {
            if (mainStockRadio.isChecked() || (!returnStockRadio.isChecked() && returnReason != null && ValidationUtils.isTrue(returnReason.getReturnFromMainStock()))) {
                DistributorProductSelector selector = new DistributorProductSelector(this, this);
                selector.setDistributor(distributor);
                selector.setProduct(product);
                selector.start();
            } else {
                DistributorStockSelector selector = new DistributorStockSelector(this, this);
                selector.setDistributor(distributor);
                selector.setProduct(product);
                selector.start();
            }
        } else {
            CustomerProductSelector selector = new CustomerProductSelector(this, this);
            selector.setCustomer(customer);
            selector.setProduct(product);
            selector.start();
        }
    }

    /**
     * Matches products with equals. Adding the same product with 2 and then with 3 leaves one item
     * with quantity 5.0. Products without an id are ignored.
     */
    private void addProductQuantity(ProductDTO product, int quantity) {
        if (product == null || product.getId() == null) return;
        if (returnItems == null) returnItems = new ArrayList<>();
        int index = -1;
        for (int i = 0; i < returnItems.size(); i++) {
            ReturnDTO item = returnItems.get(i);
            ProductDTO current = item.getProduct();
            if (product.equals(current)) {
                index = i;
                break;
            }
        }
        ReturnDTO item = new ReturnDTO();
        if (index == -1) {
            item.setProduct(product);
            item.setQuantity((double) quantity);
            returnItems.add(item);
        } else {
            item = returnItems.get(index);
            item.setQuantity(item.getQuantity() + quantity);
        }
        refreshItemList();
    }

    /**
     * Always appends a new row, even for a product already listed, so a product can appear once
     * per returned unit.
     */
    private void addSerialProduct(ProductDTO product) {
        if (product == null || product.getId() == null) return;
        if (returnedProducts == null) returnedProducts = new ArrayList<>();
        ReturnedProductDTO item = new ReturnedProductDTO();
        item.setProduct(product);
        returnedProducts.add(item);
        refreshItemList();
    }

    /**
     * Uses only the first selected item and splits its "one,two" string. For example, "A1,B7" sets
     * serialOne to A1 and serialTwo to B7. Exceptions, such as an empty selection, are caught, and
     * the list is redrawn either way.
     */
    private void onSerialSelected(List<ProductOrderItem> data, int index) {
        try {
            // -1 means the product that was just added at the end of the list
            if (selectedProductIndex == -1) selectedProductIndex = returnedProducts.size() - 1;
            ReturnedProductDTO returnProduct = returnedProducts.get(selectedProductIndex);
            String serialString = data.get(0).getSerials();
            if (serialString != null) {
                String[] serialArray = serialString.split(",");
                returnProduct.setSerialOne(serialArray[0]);
                returnProduct.setSerialTwo(serialArray[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshItemList();
    }

    private void onSerialFieldClick(ProductDTO product, int index, View view) {
        openSerialEntry(product, index);
    }

    /**
     * Returning true consumes the long press.
     */
    private boolean onReturnedProductLongClick(int position, View view) {
        confirmRemoveItem(position);
        return true;
    }

    /**
     * Removes by position from the active list and then rebuilds the rows, so later positions move
     * down one and the listeners are recreated with the new indices.
     */
    private void removeItemAt(int position, DialogInterface dialog, int which) {
        List<?> targetList = serialMode ? returnedProducts : returnItems;
        targetList.remove(position);
        refreshItemList();
    }

    private boolean onReturnItemLongClick(int position, View view) {
        confirmRemoveItem(position);
        return true;
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private void onSubmitClick(View view) {
        validateAndSubmit();
    }

    private void onCaptureClick(View view) {
        captureImage();
    }

    private void onBrowseClick(View view) {
        browseImage();
    }

    private void onAddItemClick(View view) {
        onAddProductClick();
    }

    private void onDistributorRemoveClick(View view) {
        clearDistributor();
    }

    private void onDistributorAddClick(View view) {
        openDistributorPicker();
    }

    private void onCustomerRemoveClick(View view) {
        clearCustomer();
    }

    private void onCustomerAddClick(View view) {
        openCustomerPicker();
    }

    /**
     * The stock-source radios appear only for distributor returns whose reason has askForStock
     * exactly true. Null counts as false.
     */
    private void updateReturnFromVisibility() {
        boolean isVisible = isPrimary && returnReason != null && returnReason.getAskForStock() != null && returnReason.getAskForStock();
        setVisible(returnFromLayout, isVisible);
    }

    /**
     * Callback for the upload started in submit. A Long value replaces imagePath with the uploaded
     * id, and submit then runs again, skipping the upload because the path is now numeric. An
     * ApiError ends in the catch, and nothing is submitted.
     */
    private void onImageResult(ApiResult res) {
        try {
            if ((res.getData() instanceof ApiError)) {
                throw new Exception();
            }
            if (res.getData() instanceof Long) {
                imagePath = String.valueOf((Long) res.getData());
            }
            submit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after validation and again from onImageResult. The numeric check keeps the second
     * call from uploading the image twice.
     */
    private void submit() {
        // In serial mode a local image is uploaded first; the upload result replaces imagePath with its id
        if (serialMode) {
            if (imagePath != null) {
                boolean isImageEmpty = false;
                boolean isImageNumeric = false;

                isImageEmpty = (imagePath == null);

                // A path such as "/storage/x.jpg" fails Long.parseLong and is uploaded. "4521"
                // parses, is treated as an existing id and is sent as it is.
                try {
                    Long.parseLong(imagePath);
                    isImageNumeric = true;
                } catch (Exception ignored) {
                }

                if (!isImageEmpty && !isImageNumeric) {
                    AttachmentUploader attachmentUploader = new AttachmentUploader(this, this::onImageResult);
                    // Returns right after starting the upload. Submission continues in
                    // onImageResult once the upload finishes.
                    attachmentUploader.setTarget(UploadTarget.PRODUCT_RETURN).setCompress(true).setImageSize(150, 10).upload(imagePath);
                    return;
                }
            }
        }

        // Normal mode, or serial mode with no image or an already uploaded id, goes straight to
        // the submission for the current return type.
        if (isPrimary) submitDistributorReturn();
        else submitCustomerReturn();
    }

    /**
     * The task receives isPrimary as its only argument and reports back with PRODUCT_FETCH_TYPE.
     */
    private void loadReturnReasons() {
        ProductFetchTask task = new ProductFetchTask(this, this);
        task.execute(isPrimary);
    }

    /**
     * Success needs checkResponse to pass, a data object, and at least one id. Each failure
     * throws, and the exception's message fills the error dialog; for example, a body with an
     * empty idList raises MissingDataException("IdList").
     */
    private void handleAddResponse(BaseMultipleAddResponse response) {
        try {
            checkResponse(response);
            BaseMultipleAddResponseData data = response.getData();
            if (data == null) throw new MissingDataException("Data");
            List<Long> idList = data.getIdList();
            if (idList == null || idList.size() == 0) throw new MissingDataException("IdList");
            showSuccessDialog(R.string.dialog_title_success, R.string.return_add_submit_successful);
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Pairs the two serial lists by index for SerialDialogFragment, and the user's choice comes
     * back through onSerialSelected. If the second list is shorter, the loop stops at the
     * exception and keeps the pairs built so far. If a list is null, the dialog opens empty.
     */
    private void showSerialDialog(ProductDeliveryAdviceDTO data) {
        if (data == null) return;
        List<ProductOrderItem> dataSource = new ArrayList<>();
        List<String> serialOneList = data.getSerialOneList();
        List<String> serialTwoList = data.getSerialTwoList();
        try {
            // Each entry holds both serials joined by a comma
            for (int i = 0; i < serialOneList.size(); i++) {
                String serialString = serialOneList.get(i) + "," + serialTwoList.get(i);
                ProductOrderItem item = new ProductOrderItem();
                item.setSerials(serialString);
                dataSource.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SerialDialogFragment fragment = SerialDialogFragment.newInstance(dataSource, null, true);
        fragment.show(ft, "serial");
        fragment.setListener(this::onSerialSelected);
    }

    /**
     * Checks run in order: customer (customer mode only), distributor in both modes, a non-empty
     * list for the active mode, a reason past the placeholder, the stock source, and in serial
     * mode a serial on every row. The first failure shows its message and stops.
     */
    private boolean validateInput() {
        int errorId;
        if (!isPrimary) {
            if (customer == null || customer.getId() == null) {
                errorId = R.string.order_add_validation_customer;
                showMessage(errorId);
                return false;
            }
        }

        // A customer return also needs a distributor, either chosen by the user or taken
        // automatically in prepareState.
        if (distributor == null || distributor.getId() == null) {
            errorId = R.string.order_add_validation_distributor;
            showMessage(errorId);
            return false;
        }

        if ((serialMode && ValidationUtils.isEmpty(returnedProducts)) || (!serialMode && ValidationUtils.isEmpty(returnItems))) {
            errorId = R.string.return_validation_product;
            showMessage(errorId);
            return false;
        }

        // Position 0 is the null placeholder inserted by setupReasonSpinner.
        if (returnReasonSpinner.getSelectedItemPosition() == 0) {
            errorId = R.string.return_validation_return_reason;
            showMessage(errorId);
            return false;
        }

        if (isPrimary && ValidationUtils.isTrue(returnReason.getAskForStock()) && (!mainStockRadio.isChecked() && !returnStockRadio.isChecked())) {
            errorId = R.string.return_validation_stock_from;
            showMessage(errorId);
            return false;
        }

        // Only serialOne is checked. The first row without one names its product in the message,
        // and if the product is missing the name passed in is null.
        if (serialMode && ValidationUtils.isNotEmpty(returnedProducts)) {
            String productName = null;
            for (ReturnedProductDTO returnedProduct : returnedProducts) {
                if (returnedProduct == null) continue;
                if (ValidationUtils.isEmpty(returnedProduct.getSerialOne())) {

                    ProductDTO product = returnedProduct.getProduct();
                    productName = (product != null ? product.getName() : null);
                    String deliverySerialValidation = getString(R.string.delivery_serial_validation);
                    String message = String.format(deliverySerialValidation, productName);
                    UiUtils.showToast(this, message);
                    return false;
                }
            }
        }
        return true;
    }
}
