/*
 * Shows one product return that is due a refund and posts the typed refund amount to the server.
 * readIntentExtras sets isPrimary, which picks the distributor or customer endpoints and prices.
 * It also sets forDealerOrder from a serial-view permission, which decides whether the
 * serial-based returnedProduct or the quantity-based returnDetails is held, bound and submitted.
 * populateViews fills the screen from that one object. The submit button runs validateInput and
 * then sendRefund, whose asynchronous callback passes every parsed body to handleAddResponse. A
 * successful add closes the screen with RESULT_OK.
 */
package com.dalveno.generic.ui.productReturn;

import exception.MissingDataException;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerReturnDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorReturnDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ReturnDTO;
import com.dalveno.generic.dto.ReturnReasonDTO;
import com.dalveno.generic.dto.ReturnedProductDTO;
import com.dalveno.generic.response.BaseMultipleAddResponse;
import com.dalveno.generic.response.BaseMultipleAddResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.PermissionChecker;
import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import api.DistributorReturnApi;
import api.DistributorReturnedProductApi;
import api.CustomerReturnApi;
import api.CustomerReturnedProductApi;

import auth.TokenHelper;

import base.BaseActivity;

import java.io.Serializable;
import java.util.Locale;

import enums.PermissionKey;

import utils.UiUtils;
import u9.ValidationUtils;

public class ReturnRefundActivity extends BaseActivity {

    /**
     * Read from the IS_PRIMARY extra and false by default. True selects the distributor endpoints
     * and the trade price, and casts returnDetails to DistributorReturnDTO. False selects the
     * customer endpoints and the retailer price, adds the distributor label to the distributor
     * lines and fills the customer block.
     */
    private boolean isPrimary;
    // TextViews
    private TextView tvCustomerName;
    private TextView tvCustomerCode;
    private TextView tvCustomerAddress;
    private TextView tvDistributorName;
    private TextView tvDistributorCode;
    private TextView tvDistributorAddress;
    private TextView tvQuantityTitle;
    private TextView tvProduct;
    private TextView tvPrice;
    private TextView tvQuantity;
    private TextView tvReason;
    private TextView tvStatus;
    private TextView tvApproved;

    // EditTexts
    private EditText etAmount;

    // Buttons
    private Button btnSubmit;

    // Data from intent
    private ReturnDTO returnDetails;
    /**
     * Only one of returnDetails and returnedProduct is filled when the extras are read, chosen by
     * forDealerOrder; every later read picks the one that matches that flag.
     */
    private ReturnedProductDTO returnedProduct;

    /**
     * True when the user holds the serial-view permission for the current side. It switches the
     * binding from quantity to serials and the submission to the returned-product endpoints.
     */
    private boolean forDealerOrder;

    /**
     * Takes a body from either a success response or a parsed error response. Any exception from
     * checkResponse or from the data and id-list checks becomes an error dialog showing its
     * message, so only a body with a non-null id list reaches the success dialog.
     */
    private void handleAddResponse(BaseMultipleAddResponse response) {
        try {
            checkResponse(response);
            BaseMultipleAddResponseData data = response.getData();
            if (data == null) throw new MissingDataException("Data");
            if (data.getIdList() == null) throw new MissingDataException("Id List");
            showSuccessDialog(
                    R.string.dialog_title_success,
                    R.string.return_refund_add_submit_successful,
                    this::onSuccessDialogOk);
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    private void validateAndSubmit() {
        if (validateInput()) sendRefund();
    }

    /**
     * Hands the caller RESULT_OK with an empty Intent, so the caller learns only that the refund
     * was added, then closes the screen.
     */
    private void onSuccessDialogOk(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    private void onSubmitClick(@SuppressWarnings("unused") View view) {
        validateAndSubmit();
    }

    /**
     * Needs bindViews to have run and the object that matches forDealerOrder to be non-null. A
     * missing distributor leaves the three lines as empty strings. On the non-primary side each
     * distributor line gets the distributor label as a prefix, with a colon after it for the name.
     * The customer block is written only when a customer is found, so on the primary side it keeps
     * whatever text the layout gives it.
     */
    private void bindReturnInfo() {
        DistributorDTO distributor;
        if (forDealerOrder) distributor = returnedProduct.getDistributor();
        else distributor = returnDetails.getDistributor();
        // Bind General to Distributor
        String name = "";
        String code = "";
        String address = "";
        if (distributor != null) {
            name = distributor.getName();
            code = String.format(getResources().getString(R.string.distributor_code_tv), distributor.getCode());
            address = String.format(getResources().getString(R.string.distributor_address_tv), distributor.getAddress());
        }

        CustomerDTO customer = null;
        if (!isPrimary) {
            name = getResources().getString(R.string.distributor) + ": " + name;
            code = getResources().getString(R.string.distributor) + " " + code;
            address = getResources().getString(R.string.distributor) + " " + address;
            if (forDealerOrder) customer = returnedProduct.getCustomer();
            else if (returnDetails instanceof CustomerReturnDTO)
                customer = ((CustomerReturnDTO) returnDetails).getCustomer();
            if (customer != null) {
                tvCustomerName.setText(String.format("%s", customer.getCustomerName()));
                tvCustomerCode.setText(String.format(getResources().getString(R.string.customer_code_tv), customer.getCustomerCode()));
                tvCustomerAddress.setText(String.format(getResources().getString(R.string.customer_address_tv), customer.getAddress()));
            }
        }
        String dis_text = name;
        tvDistributorName.setText(dis_text);
        tvDistributorCode.setText(code);
        tvDistributorAddress.setText(address);

        // Bind Reason
        ReturnReasonDTO reason;
        if (forDealerOrder) reason = returnedProduct.getReason();
        else reason = returnDetails.getReason();
        if (reason != null) {
            // The raw reason goes through UiUtils.getDisplayText before formatting. The view is
            // hidden when there is no reason, so no empty label is left on screen.
            tvReason.setText(String.format(getResources().getString(R.string.return_reason_tv), UiUtils.getDisplayText(this, reason.getReason())));
            tvReason.setVisibility(View.VISIBLE);
        } else tvReason.setVisibility(View.GONE);

        // Bind Status
        String strStatus;
        if (forDealerOrder) strStatus = returnedProduct.getStatus();
        else strStatus = returnDetails.getStatus();
        tvStatus.setText(String.format("%s", strStatus));

        // Bind Approved
        Boolean approved;
        if (forDealerOrder) approved = returnedProduct.getIsApproved();
        else approved = returnDetails.getIsApproved();
        // A null approval shows pending, true shows approved and false shows rejected.
        if (approved == null)
            tvApproved.setText(String.format("%s", getResources().getString(R.string.payment_status_pending)));
        else if (approved)
            tvApproved.setText(String.format("%s", getResources().getString(R.string.payment_status_approved)));
        else
            tvApproved.setText(String.format("%s", getResources().getString(R.string.payment_status_rejected)));
    }

    /**
     * In serial mode the quantity column is retitled, because it then lists serials instead of a
     * count.
     */
    private void bindProductInfo() {
        if (forDealerOrder) tvQuantityTitle.setText(R.string.serial);
        ProductDTO product = null;
        if (forDealerOrder) product = returnedProduct.getProduct();
        else product = returnDetails.getProduct();
        if (product != null) {
            String name = product.getName();
            tvProduct.setText(String.format("%s", name));
            Double price;
            if (isPrimary) price = product.getTradePrice();
            else price = product.getRetailerPrice();
            // Locale.US keeps a dot as the decimal mark whatever the device locale is; for
            // example, a price of 12.5 is shown as "12.50".
            tvPrice.setText(String.format(Locale.US, "%.2f", price));
        }
        // Bind Quantity or Serial
        if (forDealerOrder) {
            String serialOne = returnedProduct.getSerialOne();
            String serialTwo = returnedProduct.getSerialTwo();
            String serialFull = serialOne;
            // For example, serials "A1" and "B2" are shown as "A1,\nB2" on two lines; an empty
            // second serial shows only the first.
            if (ValidationUtils.isNotEmpty(serialTwo)) serialFull = serialFull + ",\n" + serialTwo;
            tvQuantity.setText(serialFull);
        } else tvQuantity.setText(String.format(Locale.US, "%.0f", returnDetails.getQuantity()));
    }

    /**
     * validateInput only checks that the amount text is non-empty, so text that does not parse as
     * a number, such as "12x", is rejected here with a message and nothing is sent. The amount is written
     * into the held DTO before the call is queued. The call is chosen from forDealerOrder and
     * isPrimary among four endpoints.
     */
    private void sendRefund() {
        Retrofit apiClient = ApiClientProvider.get(this);
        double amount = 0;
        try {
            amount = Double.valueOf(this.etAmount.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showMessage(R.string.payment_validation_amount);
            return;
        }
        Call<BaseMultipleAddResponse> call;
        if (forDealerOrder) {
            returnedProduct.setRefundAmount(amount);
            if (isPrimary) {
                call = apiClient.create(DistributorReturnedProductApi.class).submit(returnedProduct);
            } else {
                call = apiClient.create(CustomerReturnedProductApi.class).submit(returnedProduct);
            }
        } else {
            returnDetails.setRefundAmount(amount);
            if (isPrimary) {
                DistributorReturnDTO distributorReturnDTO = (DistributorReturnDTO) returnDetails;
                call = apiClient.create(DistributorReturnApi.class).submit(distributorReturnDTO);
            } else {
                CustomerReturnDTO customerReturnDTO = (CustomerReturnDTO) returnDetails;
                call = apiClient.create(CustomerReturnApi.class).submit(customerReturnDTO);
            }
        }
        // Hit API
        this.showProgress();
        call.enqueue(new Callback<BaseMultipleAddResponse>() {
            @Override
            public void onResponse(Call<BaseMultipleAddResponse> call, Response<BaseMultipleAddResponse> response) {
                hideProgress();
                // On 401 the token is refreshed and the user is told so, but the refund is not
                // sent again; the user has to tap submit once more.
                if (response.code() == 401) {
                    try {
                        // Refresh token
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    BaseMultipleAddResponse addResponse = response.body();
                    handleAddResponse(addResponse);
                } else {
                    try {
                        // The error body is parsed with Jackson into the same response type so
                        // that the server's message reaches handleAddResponse. If reading or
                        // parsing throws, the stack trace is printed and an error dialog is shown;
                        // the progress indicator is already hidden.
                        String responseBody = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        BaseMultipleAddResponse addResponse = objectMapper.readValue(responseBody, BaseMultipleAddResponse.class);
                        handleAddResponse(addResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseMultipleAddResponse> call, Throwable throwable) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, throwable.getMessage());
            }
        });
    }

    /**
     * Rejects a missing object, an object with a null id and empty amount text, each with a
     * message. It does not check that the amount is numeric.
     */
    private boolean validateInput() {
        // Check if Return Object is valid or not
        if (forDealerOrder) {
            if (returnedProduct == null || returnedProduct.getId() == null) {
                showMessage(R.string.return_refund_add_validation_id);
                return false;
            }
        } else {
            if (returnDetails == null || returnDetails.getId() == null) {
                showMessage(R.string.return_refund_add_validation_id);
                return false;
            }
        }
        // Check if Amount is valid or not
        String amount = this.etAmount.getText().toString();
        if (ValidationUtils.isEmpty(amount)) {
            showMessage(R.string.payment_validation_amount);
            return false;
        }
        return true;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_return_refund);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPrimary = bundle.getBoolean("IS_PRIMARY", false);
            // The permission decides both forDealerOrder and the cast. The RETURN_DETAILS_KEY
            // extra must be a ReturnedProductDTO when the permission is held and a ReturnDTO
            // otherwise; for submission the ReturnDTO must also be a DistributorReturnDTO or a
            // CustomerReturnDTO to match isPrimary. Any other type causes a ClassCastException.
            // Without extras both objects stay null and both flags stay false.
            forDealerOrder = PermissionChecker.hasPermission(this,
                    isPrimary ? PermissionKey.VIEW_DISTRIBUTOR_RETURN_BY_SERIAL :
                            PermissionKey.VIEW_CUSTOMER_RETURN_BY_SERIAL);
            Serializable tempReturnDetails = bundle.getSerializable("RETURN_DETAILS_KEY");
            if (forDealerOrder) {
                returnedProduct = (ReturnedProductDTO) tempReturnDetails;
            } else {
                returnDetails = (ReturnDTO) tempReturnDetails;
            }
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        btnSubmit.setOnClickListener(this::onSubmitClick);
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        // Uses the same permission rule as readIntentExtras, so the flag still matches whichever
        // object was filled there.
        forDealerOrder = PermissionChecker.hasPermission(this,
                isPrimary ? PermissionKey.VIEW_DISTRIBUTOR_RETURN_BY_SERIAL :
                        PermissionKey.VIEW_CUSTOMER_RETURN_BY_SERIAL);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        tvCustomerName = this.findViewById(R.id.tv_customer_name);
        tvCustomerCode = this.findViewById(R.id.tv_customer_code);
        tvCustomerAddress = this.findViewById(R.id.tv_customer_address);
        tvDistributorName = this.findViewById(R.id.tv_distributor_name);
        tvDistributorCode = this.findViewById(R.id.tv_distributor_code);
        tvDistributorAddress = this.findViewById(R.id.tv_distributor_address);
        tvQuantityTitle = this.findViewById(R.id.tv_quantity_title);
        tvProduct = this.findViewById(R.id.tv_product);
        tvPrice = this.findViewById(R.id.tv_price);
        tvQuantity = this.findViewById(R.id.tv_quantity);
        tvReason = this.findViewById(R.id.tv_reason);
        tvStatus = this.findViewById(R.id.tv_status);
        tvApproved = this.findViewById(R.id.tv_approved);
        etAmount = this.findViewById(R.id.et_amount);
        btnSubmit = this.findViewById(R.id.btn_submit);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        bindReturnInfo();
        bindProductInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
