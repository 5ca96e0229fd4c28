/*
 * Collects a product return for a customer, or for a distributor when the IS_PRIMARY extra is set,
 * and posts it either through a Retrofit call or through serial submit tasks that report back to
 * onResult. In serial mode, serials typed into a dialog or returned by the scanner collect in the
 * serials set. Each change sends the whole set to a fetch task, whose product-and-serial list
 * replaces productSerials and is drawn; serials with no match are shown and dropped. On submit,
 * productSerials become returnedProducts and are validated, an attached image that is still a
 * local path is uploaded first, and then the list is posted. In quantity mode, returnItems hold
 * product and quantity rows whose editable fields write straight back into the list. Both modes
 * draw into the same productListLayout and share the customer, distributor, comment and image
 * fields.
 */
package com.dalveno.generic.ui.productReturn;

import exception.MissingDataException;

import customerreturn.CustomerProductSelector;
import customertask.CustomerSerialFetchTask;
import customerreturn.CustomerReturnTask;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.dalveno.generic.dto.ProductAndSerialDTO;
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
import com.dalveno.generic.ui.stock.StockListActivity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonSyntaxException;

import helper.ApiClientProvider;
import helper.ImagePicker;
import helper.ImagePickerListener;
import helper.PermissionChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import api.CustomerReturnApi;
import api.DistributorReturnApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import dialog.SerialDialogFragment;

import api.ApiError;
import api.ClaimResponseListener;
import api.ApiResult;
import auth.TokenHelper;

import enums.PermissionKey;
import enums.UploadTarget;

import returnreason.ProductFetchTask;

import receiveDelivery.ProductOrderItem;

import distributorreturn.DistributorStockSelector;
import distributorreturn.DistributorProductSelector;
import distributortask.DistributorSerialFetchTask;
import distributorreturn.DistributorReturnTask;

import upload.AttachmentUploader;

import repository.DistributorRepository;

import utils.UiUtils;
import u9.ValidationUtils;

/**
 * Screen for adding a product return for a customer or, in primary mode, for a distributor.
 * <p>
 * When the user has the permission to return by serial, products are added by entering or
 * scanning serials; otherwise products are listed with a quantity per product.
 * <p>
 * Added products can be removed by a long click, and the return is validated before it is submitted.
 */
public class SerialWiseReturnAddActivity extends BaseActivity implements ClaimResponseListener {
    /**
     * Request codes passed to startActivityForResult. onActivityResult tells the pickers apart by
     * these values, so each must stay distinct from the literal codes 901, 902 and 1014 that it
     * also handles.
     */
    private final int distributorRequestCode = 101;
    private final int customerRequestCode = 102;
    private final int productRequestCode = 103;

    // common
    private boolean isSerialMode;
    // customer view elements
    private LinearLayout customerAddLayout;
    private ImageView customerAddIcon;
    private LinearLayout customerLayout;
    private TextView customerNameView;
    private ImageView customerRemoveIcon;
    private TextView customerCodeView;
    private TextView customerAddressView;

    // distributor view elements
    private LinearLayout distributorAddLayout;
    private ImageView distributorAddIcon;
    private LinearLayout distributorLayout;
    private TextView distributorNameView;
    private ImageView distributorRemoveIcon;
    private TextView distributorCodeView;
    private TextView distributorAddressView;

    // products
    private ImageView addItemIcon;
    private ImageView scanItemIcon;
    private TextView priceView;
    private TextView quantityView;
    private LinearLayout productListLayout;

    // comment, return from and return reason
    private Spinner returnReasonSpinner;
    private LinearLayout returnReasonLayout;
    private LinearLayout returnFromLayout;
    private RadioButton mainStockRadio;
    private RadioButton returnStockRadio;
    private EditText refIdEdit;
    private EditText commentEdit;

    // image browser
    private ImageView browseIcon;
    private ImageView captureIcon;
    private ImageView returnIcon;
    private Button submitButton;

    /**
     * Receives the capture and pick results that onActivityResult forwards to it. Both forwarding
     * calls are skipped while this is null.
     */
    private ImagePicker imagePicker;
    /**
     * Read once from the IS_PRIMARY extra. True switches the screen to distributor returns: it
     * hides the customer block, skips the customer check in validation, and selects the
     * distributor tasks and API.
     */
    private boolean isPrimary;
    /**
     * Required for every submit. It comes from the intent in primary mode or from the distributor
     * picker, or initData chooses it when the customer has exactly one distributor.
     */
    private DistributorDTO distributor;
    /**
     * Set from the intent or from the customer picker outside primary mode. It stays null in
     * primary mode, where no customer is sent.
     */
    private CustomerDTO customer;
    /**
     * Holds a local path until submit uploads it in serial mode. After that it holds the server ID
     * as decimal text, for example 42 becomes "42". Submit tells the two apart by whether
     * Long.parseLong succeeds.
     */
    private String imagePath;
    /**
     * Type reported by the image picker. Only the quantity-mode submits send it.
     */
    private String imageType;
    /**
     * Filled from the ProductFetchTask event in onResult. It is only stored, not drawn.
     */
    private List<ReturnReasonDTO> returnReasons;
    // list of returns
    private List<ReturnDTO> returnItems;
    /**
     * Serial-mode rows that are sent on submit. loadReturnedProducts rebuilds them from
     * productSerials, and the product-picker flow appends to them. They are changed in place when
     * serials are chosen and when submit stamps the customer, distributor, note and image.
     */
    private List<ReturnedProductDTO> returnedProducts;
    /**
     * Row of returnedProducts that the next serial selection fills. openSerialEntry sets it; -1
     * makes onSerialsSelected pick the last row and store that index here.
     */
    private int selectedIndex;

    /**
     * Normalized serials entered or scanned so far. Because this is a set, a serial scanned twice
     * is kept once, and the whole set is resent on every lookup.
     */
    private Set<String> serials;
    /**
     * Latest lookup result for the serials. Each fetch event replaces it wholesale, and on submit
     * it is turned into returnedProducts.
     */
    private List<ProductAndSerialDTO> productSerials;

    /**
     * Adds the given quantity of a product to the return items.
     * If the product is already in the list, its quantity is increased.
     *
     * @param product  The product to add.
     * @param quantity The quantity to add.
     */
    private void addProductQuantity(ProductDTO product, int quantity) {
        // A product without an ID is dropped with no message, so only saved products reach the
        // list.
        if (product == null || product.getId() == null) return;
        if (returnItems == null) returnItems = new ArrayList<>();
        // check if the product already exists
        int index = -1;
        // Rows are matched with ProductDTO.equals, so adding the same product twice merges into
        // one row. For example, an existing quantity of 2 plus 3 gives a single row of 5.
        for (int i = 0; i < returnItems.size(); i++) {
            if (product.equals(returnItems.get(i).getProduct())) {
                index = i;
                break;
            }
        }
        // On the merge branch this new object is discarded and the existing row is updated in
        // place.
        ReturnDTO returnItem = new ReturnDTO();
        if (index == -1) {
            returnItem.setProduct(product);
            returnItem.setQuantity((double) quantity);
            returnItems.add(returnItem);
        } else {
            returnItem = returnItems.get(index);
            returnItem.setQuantity(returnItem.getQuantity() + quantity);
        }
        // Redraws so the new or changed row appears. In serial mode the same call draws
        // returnedProducts instead of returnItems.
        refreshReturnItems();
    }


    /**
     * Validates the submit operation.
     *
     * @return true if the validation is successful, false otherwise.
     */
    private boolean validateSubmit() {
        // customer validation
        if (!isPrimary && (customer == null || customer.getId() == null)) {
            // The customer is checked only outside primary mode, because the distributor submit
            // never sends a customer.
            showMessage(R.string.order_add_validation_customer);
            return false;
        }
        // distributor validation
        if (distributor == null || distributor.getId() == null) {
            // The distributor is checked in both modes, so a missing distributor blocks every
            // submit.
            showMessage(R.string.order_add_validation_distributor);
            return false;
        }

        // product validation
        if ((isSerialMode && ValidationUtils.isEmpty(returnedProducts)) ||
                (!isSerialMode && ValidationUtils.isEmpty(returnItems))) {
            // Reached when the list for the current mode is null or empty: returnedProducts in
            // serial mode, returnItems otherwise.
            showMessage(R.string.return_validation_product);
            return false;
        }
        // product validation for serial mode
        if (isSerialMode && ValidationUtils.isNotEmpty(returnedProducts)) {
            // Every non-null row needs serialOne. The first row without one stops validation and
            // names its product in the message; a product named X yields the
            // delivery_serial_validation text formatted with X. serialTwo is not checked.
            for (ReturnedProductDTO productSerial : returnedProducts) {
                if (productSerial == null) continue;
                if (ValidationUtils.isEmpty(productSerial.getSerialOne())) {
                    ProductDTO productDTO = productSerial.getProduct();
                    // A row without a product still fails, with a null name passed to the format.
                    String productName = productDTO != null ? productDTO.getName() : null;
                    String message = String.format(getString(R.string.delivery_serial_validation), productName);
                    UiUtils.showToast(this, message);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds a returned product to the list of returned products.
     * If the returned products list is null, a new list is created.
     * A new ReturnedProductDTO object is instantiated and assigned the given
     * product. The object is then added to the list of returned products.
     * Finally, the returned items on the user interface are refreshed.
     *
     * @param product The product to be added to the returned products list.
     */
    private void addReturnedProduct(ProductDTO product) {
        if (product == null || product.getId() == null) return;
        if (returnedProducts == null) returnedProducts = new ArrayList<>();
        // Create a new returned product
        ReturnedProductDTO returnedProduct = new ReturnedProductDTO();
        // Serials are left empty here. onSerialsSelected fills them later, and until then the row
        // shows the click-to-add prompt.
        returnedProduct.setProduct(product);
        // Unlike addProductQuantity, this never merges duplicates. Each call adds its own row,
        // because each row carries its own serial pair.
        returnedProducts.add(returnedProduct);
        refreshReturnItems();
    }

    /**
     * Load returned products from the provided list.
     *
     * @param productSerials List of product serial objects.
     */
    private void loadReturnedProducts(List<ProductAndSerialDTO> productSerials) {
        // Check if the provided list is null
        if (productSerials != null) {
            // Initialize the returnedProducts list
            returnedProducts = new ArrayList<>();
            // A null argument leaves the previous returnedProducts untouched. A non-null one
            // replaces the list, so rows added earlier through the product picker are discarded.
            for (ProductAndSerialDTO productSerial : productSerials) {
                // Entries without a product are skipped, and their serials are not carried over.
                if (productSerial.getProduct() != null) {
                    // Create a new ReturnedProductDTO instance
                    ReturnedProductDTO returnedProduct = new ReturnedProductDTO();
                    returnedProduct.setProduct(productSerial.getProduct());
                    // serialTwo is copied as given and may be empty; validation only requires
                    // serialOne.
                    returnedProduct.setSerialOne(productSerial.getSerialOne());
                    returnedProduct.setSerialTwo(productSerial.getSerialTwo());
                    returnedProducts.add(returnedProduct);
                }
            }
        }
    }

    /**
     * Creates a quantity field for a product.
     * Sets layout parameters and styling for the quantity field.
     * Adds a text change listener to parse the quantity and update the product's quantity.
     *
     * @param text  The initial text for the quantity field.
     * @param index The index of the product in the list of return items.
     * @return The quantity field.
     */
    private EditText createQuantityField(String text, final int index) {
        // product quantity
        EditText quantityField = new EditText(this);
        int padding = 10;
        // A weight of 1, next to the name cell's 2 and the price cell's 1 in refreshNormalItems,
        // gives the quantity a quarter of the row width (1 of 4).
        LinearLayout.LayoutParams quantityFieldLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        quantityField.setPadding(padding, padding, padding, padding);
        quantityField.setLayoutParams(quantityFieldLayoutParams);
        quantityField.setGravity(Gravity.CENTER);
        quantityField.setText(text);
        quantityField.setSingleLine(true);
        quantityField.setMaxLines(1);
        // Digits only, so a minus sign or a decimal point cannot be typed, although the stored
        // quantity is a double.
        quantityField.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantityField.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        quantityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke writes back into returnItems. An emptied field stores 1, not 0,
                // because parseQuantity falls back to 1.
                int quantity = parseQuantity(charSequence.toString());
                // The index is fixed when the row is built, so rows must be redrawn after any
                // removal; removeReturnItem does this through refreshReturnItems.
                returnItems.get(index).setQuantity((double) quantity);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return quantityField;
    }

    /**
     * Joins a set of serials into a single string, with each serial followed by a new line character.
     *
     * @param serials the set of serials to join
     * @return the joined serials as a string
     */
    private String joinSerials(Set<String> serials) {
        StringBuilder sb = new StringBuilder();
        if (serials != null) {
            for (String serial : serials) {
                // Each serial is followed by a newline, so a set of A and B becomes A, newline, B,
                // newline, with a trailing newline. HashSet gives no ordering guarantee, so the
                // lines may appear in any order.
                sb.append(serial).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Parses the given quantity string into an integer.
     * If the parsing fails, it returns a default value of 1.
     * If the quantity string is null or empty, it also returns the default value.
     *
     * @param quantity The quantity string to be parsed.
     * @return The parsed quantity integer.
     */
    private int parseQuantity(String quantity) {
        // The default of 1 covers null, blank and unparseable input. For example, "" gives 1,
        // "abc" gives 1 after printing the stack trace, "7" gives 7 and "0" gives 0.
        int mQuantity = 1;
        if (quantity != null && quantity.trim().length() > 0) {
            try {
                // The blank check trims but parseInt does not, so " 7" throws and yields 1. Values
                // beyond int range also end in the default.
                mQuantity = Integer.parseInt(quantity);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return mQuantity;
    }

    /**
     * Creates a TextView cell with the given name and layout weight.
     *
     * @param name   the text that will be displayed in the TextView
     * @param weight the weight of the TextView in the layout
     * @return the created TextView with the specified text and weight
     */
    private TextView createTextCell(String name, float weight) {
        TextView nameView = new TextView(this);
        int padding = 10;
        // A width of 0 with a weight lets the row divide its space by weight. setPadding takes
        // pixels, so the padding of 10 is in pixels.
        LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        nameView.setPadding(padding, padding, padding, padding);
        nameView.setLayoutParams(nameLayoutParams);
        nameView.setGravity(Gravity.CENTER);
        nameView.setText(name);
        nameView.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        return nameView;
    }

    /**
     * Shows the input dialog for entering a serial number.
     */
    private void showSerialInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_product_serial);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 0, 20, 0);

        final EditText editText = new EditText(this);
        editText.setCursorVisible(true);
        editText.setTextIsSelectable(true);

        linearLayout.addView(editText);
        builder.setView(linearLayout);
        builder.setPositiveButton(R.string.action_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The raw text is length-checked before normalizing, so surrounding spaces count
                // toward the required length.
                String serial = editText.getText().toString();
                if (!isValidSerialLength(serial)) {
                    // On a wrong length a message is shown and an edit dialog reopens with the
                    // text, so the user can correct it. This repeats until the length fits or the
                    // user cancels.
                    showSerialEditDialog(serial);
                    return;
                }
                // The normalized serial goes into the set and triggers a lookup of the whole set.
                addSerial(ValidationUtils.normalize(serial));
            }
        });
        // Cancel has no listener, so the dialog just closes and nothing is added.
        builder.setNegativeButton(R.string.action_dialog_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the customer picker activity.
     * It starts CustomerListActivity with SELECT_ONLY flag.
     */
    private void openCustomerPicker() {
        Intent intent = new Intent(this, CustomerListActivity.class);
        // The choice is read in onActivityResult under customerRequestCode, from the
        // CUSTOMER_DETAILS_KEY extra.
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, customerRequestCode);
    }

    /**
     * Clears the selected customer.
     *
     * @see #updateCustomerViews()
     */
    private void clearCustomer() {
        // Only the customer field and its views change. The selected distributor and any entered
        // products stay as they are.
        customer = null;
        updateCustomerViews();
    }

    /**
     * Handles the response of the customer return submission. Displays the result to the user.
     *
     * @param response The base multiple add response of the customer return submission.
     * @see #showSubmitResult(BaseMultipleAddResponse)
     */
    private void handleCustomerReturnResponse(BaseMultipleAddResponse response) {
        // Customer and distributor responses share one result path, so both show the same success
        // or error dialogs.
        showSubmitResult(response);
    }

    /**
     * Opens the Distributor picker activity.
     * Starts DistributorListActivity for result with a request code.
     */
    private void openDistributorPicker() {
        Intent intent = new Intent(this, DistributorListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        // The current customer, which may be null, goes with the request. The choice returns under
        // distributorRequestCode as DISTRIBUTOR_DETAILS_KEY.
        intent.putExtra("CUSTOMER_DETAILS_KEY", customer);
        startActivityForResult(intent, distributorRequestCode);
    }

    /**
     * Clears the distributor information and updates the UI accordingly.
     */
    private void clearDistributor() {
        // Entered products and serials are kept. A submit after this fails validation until a
        // distributor is picked again.
        distributor = null;
        updateDistributorViews();
    }

    /**
     * Handles the distributor return response.
     *
     * @param response The BaseMultipleAddResponse object containing the response data.
     * @see #showSubmitResult(BaseMultipleAddResponse)
     */
    private void handleDistributorReturnResponse(BaseMultipleAddResponse response) {
        showSubmitResult(response);
    }

    /**
     * Shows a success dialog if the response contains the ids of the added returns,
     * otherwise an error dialog.
     *
     * @param response The response of the return submission.
     */
    private void showSubmitResult(BaseMultipleAddResponse response) {
        try {
            // checkResponse comes from the base class. Anything it or the checks below throw ends
            // in the catch, so a failing response, a missing data block or an empty ID list all
            // show the error dialog with the exception message.
            checkResponse(response);
            BaseMultipleAddResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            List<Long> idList = data.getIdList();
            // At least one created ID counts as success. For example, an ID list of [17] succeeds,
            // while [] fails with MissingDataException.
            if (idList == null || idList.size() == 0) {
                throw new MissingDataException("IdList");
            }
            showSuccessDialog(R.string.dialog_title_success, R.string.return_add_submit_successful);
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Opens the barcode scanner for reading serials.
     */
    private void openSerialScanner() {
        // 1014 is the request code that onActivityResult checks before reading the scanned
        // serial_list.
        startActivityForResult(new Intent(this, SerialBarcodeScanActivity.class), 1014);
    }

    /**
     * Builds the returned products from the looked up serials and submits the return.
     */
    private void submitProductSerials() {
        // load returned products
        loadReturnedProducts(productSerials);
        // When productSerials is non-null, returnedProducts is rebuilt from it before validation.
        // The rebuilt rows are not redrawn here.
        if (validateSubmit()) submit();
    }

    /**
     * Event handler for the click event of the Customer Add button.
     *
     * @param view The View object representing the Customer Add Button.
     * @see #openCustomerPicker()
     */
    private void onCustomerAddClick(View view) {
        openCustomerPicker();
    }


    /**
     * Handles the click event of the customer remove icon.
     *
     * @param v The view on which the click event occurred.
     */
    private void onCustomerRemoveClick(View v) {
        clearCustomer();
    }

    /**
     * Event handler for the click event of the Distributor Add button.
     *
     * @param view The view that was clicked.
     */
    private void onDistributorAddClick(View view) {
        openDistributorPicker();
    }

    /**
     * Event handler for the click event of the Distributor Remove button.
     *
     * @param v The view that was clicked.
     */
    private void onDistributorRemoveClick(View v) {
        clearDistributor();
    }

    private void onAddItemClick(View view) {
        // Serial mode adds by serial; quantity mode picks a product from the main stock (or the
        // products for a customer), whose quantity is then asked under productRequestCode.
        if (isSerialMode) showSerialInputDialog();
        else startActivityForResult(isPrimary
                ? new Intent(this, StockListActivity.class).putExtra("TYPE", "DISTRIBUTOR_STOCK_LIST").putExtra("DISTRIBUTOR_DETAILS_KEY", distributor).putExtra("SELECT_ONLY", true)
                : new Intent(this, OrderProductV2Activity.class).putExtra("SELECT_ONLY", true).putExtra("IS_PRIMARY", false), productRequestCode);
    }

    private void onScanItemClick(View view) {
        // Scanned serials come back through onActivityResult and join the same set as typed ones.
        openSerialScanner();
    }

    /**
     * Event handler for the click event of the Submit button.
     *
     * @param view The view that was clicked.
     */
    private void onSubmitClick(View view) {
        // Every submit goes through the serial path first. If no lookup has run, productSerials is
        // null, loadReturnedProducts leaves returnedProducts alone, and validation checks the list
        // for the current mode.
        submitProductSerials();
    }

    /**
     * Handle the event when the user confirms the exit operation.
     *
     * @param dialog The DialogInterface object of the dialog that is being confirmed.
     * @param which  The integer value of the button that was clicked.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Only the positive button of the exit dialog reaches here. It closes the screen without
        // keeping anything entered.
        finish();
    }

    /**
     * Callback method invoked when an item in the product list is long pressed.
     * Shows a confirmation dialog for deletion of the return item at the specified position.
     *
     * @param pos The position of the item in the product list.
     * @param v   The view that was long pressed.
     * @return true, as the long press is consumed.
     */
    private boolean onReturnItemLongClick(int pos, View v) {
        // The index is the row position in returnItems, captured when the row was drawn.
        confirmDeleteReturnItem(pos);
        return true;

    }

    /**
     * Handles the long click event on a serial item.
     *
     * @param pos The position of the serial item in the list.
     * @param v   The view on which the long click event occurred.
     * @return true, as the long press is consumed.
     */
    private boolean onSerialItemLongClick(int pos, View v) {
        // Serial rows use a separate confirmation because deleting one must also drop its serials
        // from the set.
        confirmDeleteSerialItem(pos);
        return true;

    }

    /**
     * This method is called when a returned product is long clicked in the UI.
     * It shows a confirmation dialog for deletion of the item at the specified position.
     *
     * @param pos The position of the item in the UI.
     * @param v   The view that is long clicked.
     * @return true, as the long press is consumed.
     */
    private boolean onReturnedProductLongClick(int pos, View v) {
        // Uses the same confirmation as quantity rows; removeReturnItem picks returnedProducts
        // because isSerialMode is set.
        confirmDeleteReturnItem(pos);
        return true;

    }

    /**
     * Click listener for the serial field.
     * When the serial is clicked, open serial entry for the specified product and position.
     *
     * @param product The product associated with the serial.
     * @param pos     The position of the serial in the list.
     * @param v       The view representing the serial.
     * @see #openSerialEntry(ProductDTO, int)
     */
    private void onSerialClick(ProductDTO product, int pos, View v) {
        // The product is passed on for the delivery advice lookup, and pos becomes selectedIndex.
        openSerialEntry(product, pos);
    }

    /**
     * Removes the return item at the specified position.
     *
     * @param pos      The position of the return item to be removed.
     * @param dialog   The dialog interface that triggered the removal.
     * @param choiceId The ID of the dialog choice that triggered the removal.
     */
    private void removeReturnItem(int pos, DialogInterface dialog, int choiceId) {
        // The list is chosen by mode, so pos must index the list currently drawn. For example, in
        // serial mode pos 1 removes the second returnedProducts row.
        List<?> list = isSerialMode ? returnedProducts : returnItems;
        list.remove(pos);
        // Redrawing rebuilds the row listeners with fresh indexes, keeping later long clicks
        // aligned with the list.
        refreshReturnItems();

    }

    /**
     * Removes an item from the serial list at the specified position together with its serials.
     *
     * @param pos      The position of the item to be removed
     * @param dialog   The confirmation dialog interface
     * @param choiceId The choice made by the user
     */
    private void removeSerialItem(int pos, DialogInterface dialog, int choiceId) {
        // Both serials of the row leave the set first. Otherwise the next lookup, which sends the
        // whole set, would bring the row back.
        ProductAndSerialDTO removeItem = productSerials.get(pos);
        if (removeItem != null) {
            serials.remove(removeItem.getSerialOne());
            serials.remove(removeItem.getSerialTwo());
        }
        // The row is removed by index and the list is redrawn, which also recomputes which entered
        // serials have no match.
        productSerials.remove(pos);
        refreshSerialItems();

    }


    /**
     * Applies the quantity to the specified product.
     *
     * @param product  The product to apply the quantity to.
     * @param input    The EditText input field containing the quantity.
     * @param dialog   The DialogInterface object.
     * @param choiceId The choice ID.
     */
    private void applyQuantity(ProductDTO product, EditText input, DialogInterface dialog, int choiceId) {
        String quantityString = input.getText().toString();
        // Uses the same parsing as the inline field, so an empty answer adds 1, and an existing
        // product gains that amount on its row.
        int quantity = parseQuantity(quantityString);
        addProductQuantity(product, quantity);
    }

    /**
     * Handles the result of the image upload.
     * On success the image path is replaced by the server ID of the image and the return is submitted.
     */
    private void handleImageUploaded(ApiResult result) {
        try {
            // An ApiError result stops here: the return is not submitted and the uploader's error
            // dialog tells the user.
            if (result.getData() instanceof ApiError) throw new Exception();
            if (result.getData() instanceof Long)
                imagePath = String.valueOf((Long) result.getData());
            // Submits again now that the image ID is stored; submit then posts the list.
            submit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the serials for the selected returned product.
     *
     * @param serialItems   The list of ProductOrderItem objects containing the updated serials.
     * @param selectedIndex The index passed by the selection dialog.
     */
    private void onSerialsSelected(List<ProductOrderItem> serialItems, int selectedIndex) {
        try {
            // The field, not the parameter of the same name, decides the row. -1 from the
            // product-picker flow means the row just appended; with 3 rows it resolves to 2, and
            // the field keeps 2 afterwards.
            if (this.selectedIndex == -1) this.selectedIndex = returnedProducts.size() - 1;
            ReturnedProductDTO selectedProduct = returnedProducts.get(this.selectedIndex);
            // Only the first selected item is used. Its text holds both serials joined by a comma,
            // as built in showDeliverySerials, so "a,b" sets serialOne to a and serialTwo to b.
            String allSerials = serialItems.get(0).getSerials();
            if (allSerials != null) {
                String[] serialArray = allSerials.split(",");
                selectedProduct.setSerialOne(serialArray[0]);
                selectedProduct.setSerialTwo(serialArray[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The redraw runs either way, so a filled row swaps its prompt for the serial text.
        refreshReturnItems();
    }

    /**
     * Updates the customer views based on the availability of customer information.
     */
    private void updateCustomerViews() {
        if (isPrimary) {
            // Primary mode hides the whole customer block: the add layout here, and the details
            // layout through the fall-through below.
            customerAddLayout.setVisibility(View.GONE);
        } else if (customer != null) {
            customerNameView.setText(String.format(getResources().getString(R.string.order_add_customer_name), customer.getCustomerName()));
            customerCodeView.setText(String.format(getResources().getString(R.string.order_add_customer_code), customer.getCustomerCode()));
            customerAddressView.setText(String.format(getResources().getString(R.string.order_add_customer_address), customer.getAddress()));
            customerAddLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.VISIBLE);
            // An automatically chosen distributor was derived from this customer in initData, so
            // the customer cannot be removed in that case.
            if (distributorAutoSelected) customerRemoveIcon.setVisibility(View.GONE);
            else customerRemoveIcon.setVisibility(View.VISIBLE);
            // Returning here keeps the details visible; the other branches fall through to hide
            // them.
            return;
        } else {
            customerAddLayout.setVisibility(View.VISIBLE);
        }
        customerLayout.setVisibility(View.GONE);
    }

    /**
     * Updates the views related to the distributor based on whether a distributor is selected or not.
     * If a distributor is selected, it sets the text for distributor name, code, and address,
     * sets the distributor add layout to gone, sets the distributor layout to visible,
     * and, outside primary mode, shows the remove icon unless the distributor was selected automatically.
     * If no distributor is selected, it sets the distributor add layout to visible,
     * and sets the distributor layout to gone.
     */
    private void updateDistributorViews() {
        if (distributor != null) {
            distributorNameView.setText(String.format(getResources().getString(R.string.order_add_distributor_name), distributor.getName()));
            distributorCodeView.setText(String.format(getResources().getString(R.string.order_add_distributor_code), distributor.getCode()));
            distributorAddressView.setText(String.format(getResources().getString(R.string.order_add_distributor_address), distributor.getAddress()));
            distributorAddLayout.setVisibility(View.GONE);
            distributorLayout.setVisibility(View.VISIBLE);
            // In primary mode the remove icon is not touched, so it keeps whatever visibility it
            // already has.
            if (isPrimary) return;
            if (distributorAutoSelected) distributorRemoveIcon.setVisibility(View.GONE);
            else distributorRemoveIcon.setVisibility(View.VISIBLE);
        } else {
            // No distributor means the picker entry is shown and the details are hidden.
            distributorAddLayout.setVisibility(View.VISIBLE);
            distributorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the return items displayed on the screen.
     *
     * @see #refreshNormalItems()
     * @see #refreshReturnedProductItems()
     */
    private void refreshReturnItems() {
        // Both branches draw into productListLayout, so in serial mode this replaces any serial
        // lookup list drawn by refreshSerialItems.
        if (isSerialMode) refreshReturnedProductItems();
        else refreshNormalItems();
    }

    /**
     * Refreshes the quantity based return items displayed on the screen.
     * This method clears the current product list layout and creates new views for each return product.
     */
    private void refreshNormalItems() {
        // A null list leaves the drawn rows in place, while an empty list clears them.
        if (returnItems == null) return;
        productListLayout.removeAllViews();
        // Null rows and rows without a product are skipped, but i still advances, so each drawn
        // row's index matches its position in returnItems.
        for (int i = 0; i < returnItems.size(); i++) {
            ReturnDTO returnItem = returnItems.get(i);
            if (returnItem == null) continue;
            ProductDTO product = returnItem.getProduct();
            if (product == null) continue;
            LinearLayout productRow = new LinearLayout(this);
            LinearLayout.LayoutParams tableRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            productRow.setLayoutParams(tableRowParams);
            productRow.setOrientation(LinearLayout.HORIZONTAL);
            productRow.setGravity(Gravity.CENTER);
            String productName = String.format("%s", product.getName());
            // product name (column 1)
            TextView nameView = createTextCell(productName, 2);
            productRow.addView(nameView);
            // product price (column 2)
            TextView priceView = createTextCell(String.format(Locale.US, "%.2f", isPrimary ? product.getTradePrice() : product.getRetailerPrice()), 1);
            productRow.addView(priceView);
            // product quantity (column 3)
            EditText quantityField = createQuantityField(String.format(Locale.US, "%.0f", returnItem.getQuantity()), i);
            productRow.addView(quantityField);
            final int index = i;
            // A long press opens the delete confirmation for this row's index.
            productRow.setOnLongClickListener(v -> onReturnItemLongClick(index, v));
            productListLayout.addView(productRow);

        }
    }

    /**
     * Refreshes the serial items in the product list.
     */
    private void refreshSerialItems() {
        // Nothing changes until the first lookup, because productSerials is null before it.
        if (productSerials == null) return;
        productListLayout.removeAllViews();

        // Create a copy of the serials set to keep track of remaining serials
        Set<String> restSerials = (serials == null) ? new HashSet<>() : new HashSet<>(serials);

        // loop through the product serials list
        for (int i = 0; i < productSerials.size(); i++) {
            // restSerials starts as a copy of every entered serial, and each row the lookup
            // returned removes its two serials. What remains are serials with no matching row; for
            // example, entered A, B and C with a row for A and B leave C.
            ProductAndSerialDTO returnItem = productSerials.get(i);
            if (returnItem == null) continue;
            ProductDTO product = returnItem.getProduct();
            if (product == null) continue;

            // create a new table row for each product
            LinearLayout productRow = new LinearLayout(this);
            LinearLayout.LayoutParams tableRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            productRow.setLayoutParams(tableRowParams);
            productRow.setOrientation(LinearLayout.HORIZONTAL);
            productRow.setGravity(Gravity.CENTER);

            // product name (column 1)
            String productName = String.format("%s", product.getName());
            TextView nameView = createTextCell(productName, 1);
            productRow.addView(nameView);

            // serial number (column 2)
            String productSerial = returnItem.getSerialOne();
            // The second serial is appended on its own line only when it is non-empty, so A with B
            // renders as "A," then B on the next line, and a lone A renders as A.
            if (ValidationUtils.isNotEmpty(returnItem.getSerialTwo()))
                productSerial += ",\n" + returnItem.getSerialTwo();
            TextView serialView = createTextCell(productSerial, 1);
            productRow.addView(serialView);

            // handle long click events on the product item
            final int index = i;
            // A long press offers deletion of this lookup row and its serials.
            productRow.setOnLongClickListener(v -> onSerialItemLongClick(index, v));

            // remove the serials present in the product serials from the remaining serials
            restSerials.remove(returnItem.getSerialOne());
            // Removing a null or absent value from a HashSet does nothing, so rows without a
            // second serial cause no trouble.
            restSerials.remove(returnItem.getSerialTwo());
            productListLayout.addView(productRow);
        }
        // Show a message for non-existent serials
        showNonExistentSerials(restSerials);
    }

    /**
     * Refreshes the returned product items in the product list.
     * If the method is called when the serial mode is not enabled, nothing will happen.
     * If the returned products list is null, only the column headers are updated.
     */
    private void refreshReturnedProductItems() {
        if (!isSerialMode) return;
        // The header columns are relabelled for serial rows: the price header shows the serial
        // title and the quantity header is hidden.
        priceView.setText(R.string.serial);
        quantityView.setVisibility(View.GONE);
        if (returnedProducts == null) return;
        productListLayout.removeAllViews();
        for (int i = 0; i < returnedProducts.size(); i++) {
            ReturnedProductDTO returnItem = returnedProducts.get(i);
            if (returnItem == null) continue;
            ProductDTO product = returnItem.getProduct();
            if (product == null) continue;
            // create a new table row
            LinearLayout tableRow = new LinearLayout(this);
            LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(tableParams);
            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            tableRow.setGravity(Gravity.CENTER);
            // add cells to the table row
            String productName = String.format("%s", product.getName());
            tableRow.addView(createTextCell(productName, 2));
            final int index = i;
            // A row with serialOne shows both serials joined by a comma. A row without one shows a
            // prompt that starts the delivery advice lookup for its product.
            if (ValidationUtils.isNotEmpty(returnItem.getSerialOne())) {
                tableRow.addView(createTextCell(returnItem.getSerialOne() + ", " + returnItem.getSerialTwo(), 1));
            } else {
                TextView serialView = createTextCell(getString(R.string.click_to_add_serial), 1);
                tableRow.addView(serialView);
                // Only unfilled rows get the tap handler, so a filled row can change only by being
                // deleted and added again.
                serialView.setOnClickListener(v -> onSerialClick(product, index, v));
            }
            // Long press confirms removal from returnedProducts.
            tableRow.setOnLongClickListener(v -> onReturnedProductLongClick(index, v));
            productListLayout.addView(tableRow);
        }
    }

    /**
     * Displays a confirmation dialog to delete a return item.
     *
     * @param i The index of the return item to be deleted.
     */
    private void confirmDeleteReturnItem(final int i) {
        // The row is read from the list for the current mode, so i must be valid for that list.
        // The name passes through UiUtils.getDisplayName before formatting.
        ProductDTO product = isSerialMode ? returnedProducts.get(i).getProduct() :
                returnItems.get(i).getProduct();
        String productName = product.getName();
        // Removal happens only on the positive button; the negative button has no listener.
        OnClickListener positiveClickListener = (dialog, which) -> removeReturnItem(i, dialog, which);
        showConfirmDialog(R.string.dialog_title_warning, String.format(getResources().getString(R.string.order_add_product_delete_message), UiUtils.getDisplayText(this, productName)), positiveClickListener, null);
    }

    /**
     * Displays a confirmation dialog to delete a serial item.
     *
     * @param i The index of the serial item to be deleted.
     */
    private void confirmDeleteSerialItem(final int i) {
        OnClickListener positiveClickListener = (dialog, which) -> removeSerialItem(i, dialog, which);
        // The product name is formatted into the shared delete message, and removal runs only
        // after confirmation.
        showConfirmDialog(R.string.dialog_title_warning, String.format(getResources().getString(R.string.order_add_product_delete_message), productSerials.get(i).getProduct().getName()), positiveClickListener, null);
    }

    /**
     * Submits the customer return request.
     * It prepares the necessary data and makes an API call to add the returns.
     */
    private void submitCustomerReturn() {
        // The comment is read once and copied onto every row as its note.
        String comment = commentEdit.getText().toString();
        if (isSerialMode) {
            // In serial mode the DTO type also serves as a container: the rows go into its list,
            // the task posts it, and the task reports back through onResult.
            ReturnedProductDTO dto = new ReturnedProductDTO();
            List<ReturnedProductDTO> list = new ArrayList<>();
            if (ValidationUtils.isNotEmpty(returnedProducts)) {
                for (ReturnedProductDTO returnedProduct : returnedProducts) {
                    if (returnedProduct == null) continue;
                    // Rows are stamped in place, so returnedProducts itself carries the customer,
                    // distributor, note and image after this.
                    returnedProduct.setCustomer(customer);
                    returnedProduct.setDistributor(distributor);
                    returnedProduct.setNote(comment);
                    // imagePath is a server ID or null by this point, because submit uploads a
                    // local path before calling here in serial mode.
                    returnedProduct.setImage(imagePath);
                    list.add(returnedProduct);
                }
            }
            dto.setList(list);
            CustomerReturnTask customerSerialTask = new CustomerReturnTask(this, this);
            customerSerialTask.execute(dto);
        } else {
            // get the Retrofit instance
            Retrofit apiClient = ApiClientProvider.get(this);
            CustomerReturnDTO dto = new CustomerReturnDTO();
            List<CustomerReturnDTO> list = new ArrayList<>();
            // A null returnItems sends an empty list; validation normally stops that case earlier.
            if (returnItems != null) {
                for (ReturnDTO returnItem : returnItems) {
                    // create a new instance of the CustomerReturnDTO
                    CustomerReturnDTO orderItem = new CustomerReturnDTO();
                    orderItem.setCustomer(customer);
                    orderItem.setDistributor(distributor);
                    orderItem.setProduct(returnItem.getProduct());
                    // Each request item is built fresh from the row's product and quantity, so
                    // returnItems is not modified.
                    orderItem.setQuantity(returnItem.getQuantity());
                    orderItem.setNote(comment);
                    orderItem.setImage(imagePath);
                    orderItem.setImageType(imageType);
                    list.add(orderItem);
                }
            }
            dto.setList(list);
            // Retrofit runs the call asynchronously, and both callbacks close the progress dialog
            // first.
            Call<BaseMultipleAddResponse> call = apiClient.create(CustomerReturnApi.class).submit(dto);
            showProgress();
            call.enqueue(new Callback<BaseMultipleAddResponse>() {
                @Override
                public void onResponse(Call<BaseMultipleAddResponse> call, Response<BaseMultipleAddResponse> response) {
                    hideProgress();
                    try {
                        // A 401 clears the stored token and tells the user; the return is not sent
                        // again.
                        if (response.code() == 401) {
                            TokenHelper.clear(context);
                            showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                        } else if (response.isSuccessful() || response.body() != null) {
                            handleCustomerReturnResponse(response.body());
                        } else {
                            // Otherwise the error body is read as text and parsed with Jackson
                            // into the same response type, so its message reaches the error
                            // dialog. A read or parse failure shows an error dialog.
                            String errorString = response.errorBody().string();
                            ObjectMapper objectMapper = new ObjectMapper();
                            BaseMultipleAddResponse addResponse = objectMapper.readValue(errorString, BaseMultipleAddResponse.class);
                            handleCustomerReturnResponse(addResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<BaseMultipleAddResponse> call, Throwable t) {
                    hideProgress();
                    // A transport failure shows the throwable's message in an error dialog.
                    showErrorDialog(R.string.dialog_title_error, t.getMessage());
                }
            });
        }
    }

    /**
     * Submits the distributor return request.
     * It prepares the necessary data and makes an API call to add the returns.
     */
    private void submitDistributorReturn() {
        String comment = commentEdit.getText().toString();
        // Fixed at true in this method, so every row is sent as returned from main stock.
        Boolean returnFromMainStock = true;
        if (isSerialMode) {
            ReturnedProductDTO dto = new ReturnedProductDTO();
            List<ReturnedProductDTO> list = new ArrayList<>();
            if (ValidationUtils.isNotEmpty(returnedProducts)) {
                for (ReturnedProductDTO returnedProduct : returnedProducts) {
                    if (returnedProduct == null) continue;
                    // No customer is set on distributor rows; only the distributor, stock flag,
                    // note and image are stamped.
                    returnedProduct.setDistributor(distributor);
                    returnedProduct.setReturnFromMainStock(returnFromMainStock);
                    returnedProduct.setNote(comment);
                    returnedProduct.setImage(imagePath);
                    list.add(returnedProduct);
                }
            }
            dto.setList(list);
            // The task reports through onResult under DistributorReturnTask.SUBMIT_TYPE, where
            // success shows a dialog.
            DistributorReturnTask distributorSerialTask = new DistributorReturnTask(this, this);
            distributorSerialTask.execute(dto);
        } else {
            // get the Retrofit instance
            Retrofit apiClient = ApiClientProvider.get(this);
            DistributorReturnDTO dto = new DistributorReturnDTO();
            List<DistributorReturnDTO> list = new ArrayList<>();
            if (returnItems != null) {
                for (ReturnDTO returnItem : returnItems) {
                    // create a new instance of the DistributorReturnDTO
                    DistributorReturnDTO orderItem = new DistributorReturnDTO();
                    orderItem.setDistributor(distributor);
                    orderItem.setProduct(returnItem.getProduct());
                    orderItem.setQuantity(returnItem.getQuantity());
                    orderItem.setReturnFromMainStock(returnFromMainStock);
                    orderItem.setNote(comment);
                    orderItem.setImage(imagePath);
                    orderItem.setImageType(imageType);
                    list.add(orderItem);
                }
            }
            dto.setList(list);
            Call<BaseMultipleAddResponse> call = apiClient.create(DistributorReturnApi.class).submit(dto);
            showProgress();
            call.enqueue(new Callback<BaseMultipleAddResponse>() {
                @Override
                public void onResponse(Call<BaseMultipleAddResponse> call, Response<BaseMultipleAddResponse> response) {
                    // Handling mirrors the customer submit: 401 clears the token, a body or
                    // success goes to the handler, and an error body is parsed with Jackson.
                    hideProgress();
                    try {
                        if (response.code() == 401) {
                            TokenHelper.clear(context);
                            showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                        } else if (response.isSuccessful() || response.body() != null) {
                            handleDistributorReturnResponse(response.body());
                        } else {
                            String errorString = response.errorBody().string();
                            ObjectMapper objectMapper = new ObjectMapper();
                            BaseMultipleAddResponse addResponse = objectMapper.readValue(errorString, BaseMultipleAddResponse.class);
                            handleDistributorReturnResponse(addResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<BaseMultipleAddResponse> call, Throwable t) {
                    hideProgress();
                    showErrorDialog(R.string.dialog_title_error, t.getMessage());
                }
            });
        }
    }

    /**
     * Displays a dialog to input the quantity of the product.
     *
     * @param product The product DTO for which the quantity needs to be entered.
     */
    private void askProductQuantity(final ProductDTO product) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.order_add_product_quantity);

        // create a linear layout to hold the EditText
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 0, 20, 0);

        final EditText editText = new EditText(this);
        // Digits only; an empty entry still adds 1 through parseQuantity.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        linearLayout.addView(editText);

        builder.setView(linearLayout);

        // Confirming adds or merges the product row; cancelling leaves the list unchanged.
        OnClickListener positiveClickListener = (dialog, which) -> applyQuantity(product, editText, dialog, which);
        builder.setPositiveButton(R.string.action_dialog_ok, positiveClickListener);
        builder.setNegativeButton(R.string.action_dialog_cancel, null);
        builder.show();
    }

    /**
     * Opens the serial entry for a specific product and position.
     *
     * @param product  The product for which the serial entry will be opened.
     * @param position The position of the product.
     */
    private void openSerialEntry(ProductDTO product, int position) {
        // selectedIndex is set in both modes, and -1 stands for the newest row.
        selectedIndex = position;
        // Only customer returns look up delivery advice. In primary mode nothing is fetched here,
        // so no selection dialog opens.
        if (!isPrimary) {
            // The task reports through onResult under CustomerProductSelector.SELECT_TYPE, which
            // opens the serial selection dialog.
            CustomerProductSelector task = new CustomerProductSelector(this, this);
            task.setCustomer(customer);
            task.setProduct(product);
            task.start();
        }
    }

    /**
     * Submits the return as a distributor or a customer return.
     * In serial mode, an attached image that is not yet a server ID is uploaded first;
     * the return is submitted once the upload has finished.
     */
    private void submit() {
        if (isSerialMode) {
            // The local copy is used only for the checks; the upload below reads the field
            // directly.
            String imagePath = this.imagePath;
            boolean isNull = imagePath == null;
            boolean isServerId = false;
            try {
                // A value that parses as a long is taken as an already uploaded image ID, such as
                // "42"; a file path throws and leaves isServerId false. parseLong(null) also
                // throws, and isNull covers that case.
                Long.parseLong(imagePath);
                isServerId = true;
            } catch (Exception e) {
                // the image has not been uploaded yet
            }
            // Only an image that is present and not yet uploaded triggers the upload.
            // handleImageUploaded stores the ID and calls submit again, which then passes straight
            // through.
            if (!isNull && !isServerId) {
                new AttachmentUploader(this, this::handleImageUploaded)
                        .setTarget(UploadTarget.PRODUCT_RETURN)
                        .setCompress(true)
                        .setImageSize(150, 10)
                        .upload(this.imagePath);
                // Returning here keeps the list from being posted before the image ID exists.
                return;
            }
        }
        // Quantity mode skips the upload and sends the path with imageType, as set by the picker
        // listener.
        if (isPrimary) submitDistributorReturn();
        else submitCustomerReturn();
    }

    /**
     * Looks up the products of the entered serials.
     * In primary mode it uses the DistributorSerialFetchTask,
     * otherwise the CustomerSerialFetchTask.
     */
    private void saveSerials() {
        // There is nothing to look up before the first serial.
        if (serials == null) return;
        if (isPrimary) {
            DistributorSerialFetchTask task = new DistributorSerialFetchTask(this, this);
            // The whole set is sent each time, not just the new serial, and the result replaces
            // productSerials. Primary mode needs a distributor here.
            task.submit(new ArrayList<>(serials), distributor.getId());
        } else {
            CustomerSerialFetchTask task = new CustomerSerialFetchTask(this, this);
            // Customer lookups pass the customer and distributor as they stand, either of which
            // may be null.
            task.submit(customer, new ArrayList<>(serials), distributor);
        }
    }

    /**
     * Adds a serial to the list of serials.
     *
     * @param normalize the normalized serial to be added
     */
    private void addSerial(String normalize) {
        // Empty normalized text is ignored. A duplicate collapses in the set but still triggers a
        // fresh lookup.
        if (ValidationUtils.isEmpty(normalize)) return;
        if (serials == null) serials = new HashSet<>();
        serials.add(normalize);
        saveSerials();
    }

    /**
     * Shows a dialog window for editing a serial value.
     *
     * @param serial The initial value of the serial to be displayed in the dialog.
     */
    private void showSerialEditDialog(String serial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_product_serial);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 0, 20, 0);

        final EditText editText = new EditText(this);
        editText.setCursorVisible(true);
        editText.setTextIsSelectable(true);

        // The dialog is prefilled with the rejected text so only the wrong characters need
        // changing.
        editText.setText(serial);

        linearLayout.addView(editText);
        builder.setView(linearLayout);
        builder.setPositiveButton(R.string.action_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String editableSerial = editText.getText().toString();
                if (!isValidSerialLength(editableSerial)) {
                    // Each failed attempt opens a new dialog with the latest text, until the
                    // length fits or the user cancels.
                    showSerialEditDialog(editableSerial);
                    return;
                }
                addSerial(ValidationUtils.normalize(editableSerial));
            }
        });
        builder.setNegativeButton(R.string.action_dialog_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Displays a dialog showing non-existent serial numbers and drops them from the entered serials.
     *
     * @param restSerials The set of non-existent serial numbers.
     */
    private void showNonExistentSerials(Set<String> restSerials) {
        if (ValidationUtils.isNotEmpty(restSerials)) {
            // Serials with no match are dropped from the set before they are shown, so the next
            // lookup no longer sends them and they do not come back.
            serials.removeAll(restSerials);
            // The dropped serials are listed one per line using joinSerials. OK only closes the
            // dialog.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.imei_does_not_exist)
                    .setMessage(joinSerials(restSerials))
                    .setCancelable(true)
                    .setPositiveButton(R.string.action_dialog_ok, null)
                    .create();
            dialog.show();
        }
    }

    /**
     * This method displays delivery serials from a given ProductDeliveryAdviceDTO.
     * If the given dto is null, the method just returns.
     * Otherwise, it retrieves the serial one and serial two lists from the dto, and creates a list of ProductOrderItem objects.
     * Each ProductOrderItem object is created by concatenating the corresponding elements from the serial one and serial two lists.
     * If an exception occurs during this process, the stack trace is printed.
     * Finally, the SerialSelectionDialog is shown with the list of ProductOrderItem objects,
     * and the onSerialsSelected method is called when the user selects a serial.
     *
     * @param dto the ProductDeliveryAdviceDTO containing the serials to be displayed
     */
    private void showDeliverySerials(ProductDeliveryAdviceDTO dto) {
        if (dto == null) return;
        List<ProductOrderItem> serials = new ArrayList<>();
        // The two lists are paired by position: [a, b] and [c, d] give the items "a,c" and "b,d".
        List<String> serialsOne = dto.getSerialOneList();
        List<String> serialsTwo = dto.getSerialTwoList();
        try {
            // A shorter or null second list throws. The items built so far are kept and the dialog
            // still opens.
            for (int i = 0; i < serialsOne.size(); i++) {
                String serialsString = serialsOne.get(i) + "," + serialsTwo.get(i);
                ProductOrderItem orderItem = new ProductOrderItem();
                orderItem.setSerials(serialsString);
                serials.add(orderItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SerialDialogFragment serialDialog = SerialDialogFragment.newInstance(serials, null, true);
        serialDialog.show(ft, "serial");
        // The selection comes back to onSerialsSelected, whose own field decides which row is
        // filled.
        serialDialog.setListener(this::onSerialsSelected);
    }

    /**
     * Check if a given serial has a valid length.
     *
     * @param serial The serial to be checked.
     * @return true if the serial length is valid, false otherwise.
     */
    private boolean isValidSerialLength(String serial) {
        // Exactly 15 characters are accepted, counted on the text before normalizing. For example,
        // 14 or 16 characters show the length message and return false.
        if (serial.length() != 15) {
            UiUtils.showToast(this, R.string.serial_length_validation);
            return false;
        }
        return true;
    }

    /**
     * Initializes the UI by setting the content view to the serial wise return add activity.
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.serial_wise_return_add_activity);
    }

    /**
     * Extracts the required arguments from the intent and assigns them to the corresponding variables.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // extract intent data
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // IS_PRIMARY defaults to false, so an intent without extras opens the customer flow
            // with nothing preselected.
            isPrimary = bundle.getBoolean("IS_PRIMARY", false);
            if (isPrimary) {
                // Only the object for the chosen mode is read, and the other stays null.
                distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
            } else {
                customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
            }
        }
    }

    /**
     * Sets click listeners for the following elements:
     * - customerAddIcon
     * - customerRemoveIcon
     * - distributorAddIcon
     * - distributorRemoveIcon
     * - addItemIcon
     * - scanItemIcon
     * - submitButton
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();

        // The views must be bound by initViews before this runs, since each call dereferences a
        // view field.
        customerAddIcon.setOnClickListener(this::onCustomerAddClick);
        customerRemoveIcon.setOnClickListener(this::onCustomerRemoveClick);

        distributorAddIcon.setOnClickListener(this::onDistributorAddClick);
        distributorRemoveIcon.setOnClickListener(this::onDistributorRemoveClick);

        addItemIcon.setOnClickListener(this::onAddItemClick);
        scanItemIcon.setOnClickListener(this::onScanItemClick);

        submitButton.setOnClickListener(this::onSubmitClick);
    }

    /**
     * Callback method for handling the result of a background task.
     *
     * @param event The ResultEvent object containing the result of the task.
     */
    @Override
    public void onResult(ApiResult event) {
        if (event == null) return;
        try {
            if (ValidationUtils.isEqual(ProductFetchTask.EVENT, event.getKey())) {
                // The unchecked cast trusts the event key; a wrong type fails later, not here.
                returnReasons = (List<ReturnReasonDTO>) event.getData();
            } else if (ValidationUtils.isEqual(event.getKey(), DistributorProductSelector.SELECT_TYPE) || ValidationUtils.isEqual(event.getKey(), DistributorStockSelector.SELECT_TYPE) || ValidationUtils.isEqual(event.getKey(), CustomerProductSelector.SELECT_TYPE)) {
                // Any of the three delivery advice events with a ProductDeliveryAdviceDTO opens
                // the serial selection; other data is ignored.
                if (event.getData() instanceof ProductDeliveryAdviceDTO) {
                    showDeliverySerials((ProductDeliveryAdviceDTO) event.getData());
                }
            } else if (ValidationUtils.isEqual(event.getKey(), DistributorReturnTask.SUBMIT_TYPE) || ValidationUtils.isEqual(event.getKey(), CustomerReturnTask.SUBMIT_TYPE)) {
                // An ApiError is turned into an exception so the catch handles it; the task has
                // already shown its error dialog. Only success shows a dialog here.
                if (event.getData() instanceof ApiError) throw new Exception();
                else
                    showSuccessDialog(R.string.dialog_title_success, R.string.submit_successful);
            } else if (ValidationUtils.isEqual(event.getKey(), CustomerSerialFetchTask.EVENT)) {
                if (event.getData() instanceof ApiError) throw new Exception();
                else {
                    // Each lookup replaces the list instead of merging, which matches saveSerials
                    // sending the whole set every time.
                    productSerials = (List<ProductAndSerialDTO>) event.getData();
                    refreshSerialItems();
                }
            } else if (ValidationUtils.isEqual(event.getKey(), DistributorSerialFetchTask.EVENT)) {
                if (event.getData() instanceof ApiError) throw new Exception();
                else {
                    // Distributor lookups are handled the same way: replace, then redraw and drop
                    // serials with no match.
                    productSerials = (List<ProductAndSerialDTO>) event.getData();
                    refreshSerialItems();
                }
            }
        } catch (Exception e) {
            // Cast failures from unexpected data also end here and are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag isSerialMode based on whether the user has the permission to return by serial.
     * If isPrimary is true, the permission required is CREATE_DISTRIBUTOR_RETURN_BY_SERIAL.
     * If isPrimary is false, the permission required is CREATE_CUSTOMER_RETURN_BY_SERIAL.
     * For a customer with exactly one distributor, that distributor is selected automatically.
     */
    @Override
    protected void createHelpers() {
        super.createHelpers();
        // set serial mode
        isSerialMode = PermissionChecker.hasPermission(this, isPrimary ? PermissionKey.CREATE_DISTRIBUTOR_RETURN_BY_SERIAL : PermissionKey.CREATE_CUSTOMER_RETURN_BY_SERIAL);
        // Reset first so a customer with no single distributor leaves the remove icons shown.
        distributorAutoSelected = false;
        // Automatic selection needs a customer with an ID. For example, a customer with one
        // distributor gets it preselected and both remove icons hidden, while zero or two or more
        // leave the choice to the picker.
        if (!isPrimary && (customer != null && customer.getId() != null)) {
            DistributorRepository drRepo = new DistributorRepository(this);
            List<DistributorDTO> list = drRepo.getByCustomer(customer);
            if (list != null && list.size() == 1) {
                distributor = list.get(0);
                distributorAutoSelected = true;
            }
        }
    }

    /**
     * Initializes the views by finding them in the layout and assigning them to corresponding member variables.
     */
    @Override
    protected void bindViews() {
        super.bindViews();

        customerAddLayout = findViewById(R.id.ll_customer_add);
        customerAddIcon = findViewById(R.id.iv_customer_add);
        customerLayout = findViewById(R.id.ll_customer);
        customerNameView = findViewById(R.id.tv_customer_name);
        customerRemoveIcon = findViewById(R.id.iv_customer_remove);
        customerCodeView = findViewById(R.id.tv_customer_code);
        customerAddressView = findViewById(R.id.tv_customer_address);

        distributorAddLayout = findViewById(R.id.ll_distributor_add);
        distributorAddIcon = findViewById(R.id.iv_distributor_add);
        distributorLayout = findViewById(R.id.ll_distributor);
        distributorNameView = findViewById(R.id.tv_distributor_name);
        distributorRemoveIcon = findViewById(R.id.iv_distributor_remove);
        distributorCodeView = findViewById(R.id.tv_distributor_code);
        distributorAddressView = findViewById(R.id.tv_distributor_address);

        addItemIcon = findViewById(R.id.iv_add_item);
        priceView = findViewById(R.id.tv_price);
        quantityView = findViewById(R.id.tv_quantity);
        productListLayout = findViewById(R.id.ll_product_list);

        returnReasonSpinner = findViewById(R.id.spinner_return_reason);
        returnFromLayout = findViewById(R.id.ll_return_from);
        mainStockRadio = findViewById(R.id.radio_main_stock);
        returnStockRadio = findViewById(R.id.radio_return_stock);
        refIdEdit = findViewById(R.id.et_ref_Id);
        commentEdit = findViewById(R.id.et_comment);

        browseIcon = findViewById(R.id.iv_browse);
        captureIcon = findViewById(R.id.iv_capture);
        returnIcon = findViewById(R.id.iv_return);
        submitButton = findViewById(R.id.btn_submit);
        // Both add icons must be bound here because initListeners attaches handlers to them.
        scanItemIcon = findViewById(R.id.iv_add_item_by_scanning);
        returnReasonLayout = findViewById(R.id.ll_return_reason);
    }

    /**
     * Refreshes the distributor views and customer views based on the currently selected distributor and customer, respectively.
     * Also refreshes the return items based on the current state of the activity.
     */
    @Override
    protected void populateViews() {
        super.populateViews();
        // refresh views
        updateDistributorViews();
        // Both update methods read isPrimary and distributorAutoSelected, so they rely on
        // initArguments and initData having run.
        updateCustomerViews();
        // Draws the list for the current mode, so isSerialMode must already be set.
        refreshReturnItems();
    }

    /**
     * Handles the results of the customer, distributor and product pickers,
     * the image picker and the serial scanner.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity.
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == customerRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                // A missing extra stores null, and the update then shows the add layout again.
                customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                updateCustomerViews();
            }
        } else if (requestCode == distributorRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                // A missing extra stores null, and the update then shows the distributor add
                // layout again.
                distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                updateDistributorViews();
            }
        } else if (requestCode == productRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                ProductDTO product = (ProductDTO) bundle.getSerializable("PRODUCT_DETAILS_KEY");
                if (product != null) {
                    // Serial mode adds an empty row and immediately starts serial entry with -1,
                    // which onSerialsSelected resolves to that last row; quantity mode asks for a
                    // quantity first.
                    if (isSerialMode) {
                        addReturnedProduct(product);
                        openSerialEntry(product, -1);
                    } else askProductQuantity(product);
                }
            }
        } else if (requestCode == 901) {
            if (resultCode == RESULT_OK) {
                // 901 is forwarded as a capture result and 902 as a pick result, each only when
                // the picker exists.
                if (imagePicker != null) imagePicker.onCameraResult();
            }
        } else if (requestCode == 902) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                if (imagePicker != null) imagePicker.onGalleryResult(data);
            }
        } else if (requestCode == 1014) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                try {
                    // Scanned serials are added to the set, so repeats collapse, and the whole set
                    // is looked up again; a missing list simply repeats the lookup.
                    ArrayList<String> list = bundle.getStringArrayList("serial_list");
                    if (serials == null) serials = new HashSet<>();
                    if (list == null) list = new ArrayList<>();
                    serials.addAll(list);
                    saveSerials();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Displays a confirmation dialog asking the user if they are sure
     * they want to exit the return add activity.
     * The onExitConfirmed method is called when the user confirms the exit.
     */
    @Override
    public void onBackPressed() {
        OnClickListener positiveClickListener = this::onExitConfirmed;
        // Back never closes the screen directly; the dialog's positive button calls
        // onExitConfirmed.
        showConfirmDialog(R.string.dialog_title_warning, getResources().getString(R.string.return_add_exit_confirm), positiveClickListener, null);
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState The previously saved state of the activity, or null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Whether the distributor was selected automatically because the customer has only one distributor.
     * In that case the customer and distributor cannot be removed.
     */
    private boolean distributorAutoSelected = false;

    /**
     * Callback for the image picker that records which path and type the next submit uses.
     */
    ImagePickerListener imageSelectionListener = new ImagePickerListener() {
        @Override
        public void onImageSelected(String mainPath, String mainPathType, String uploadPath) {
            // Serial mode keeps the upload path, which submit uploads and replaces with a server
            // ID. Quantity mode keeps the main path and sends it together with its type.
            if (isSerialMode) imagePath = uploadPath;
            else imagePath = mainPath;
            imageType = mainPathType;
        }

        // Bitmaps are ignored; only the paths above are used.
        @Override
        public void onBitmapSelected(Bitmap bitmap) {
        }
    };
}
