/*
 * Lets the user choose how many units of a return to replace and submits a one-line delivery
 * challan for them. readIntentExtras loads the ReturnDTO, or an empty one, together with
 * isPrimary. populateViews shows the parties, the product and the remaining quantity, and fills
 * the quantity field in advance. A TextWatcher keeps returnDto's quantity between 1 and the
 * remaining quantity as the user types. Submitting builds a distributor or a customer challan from
 * returnDto and posts it, and every response body goes through handleAddResponse, which closes the
 * screen with RESULT_OK on success. Pressing back asks for confirmation before leaving.
 */
package com.dalveno.generic.ui.productReturn;

import exception.MissingDataException;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerDeliveryChallanDTO;
import com.dalveno.generic.dto.CustomerDeliveryChallanDetailsDTO;
import com.dalveno.generic.dto.CustomerReturnDTO;
import com.dalveno.generic.dto.DeliveryChallanDetailsDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorDeliveryChallanDTO;
import com.dalveno.generic.dto.DistributorDeliveryChallanDetailsDTO;
import com.dalveno.generic.dto.DistributorReturnDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ReturnDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import service.DistributorDeliveryApi;
import service.CustomerDeliveryApi;

import auth.TokenHelper;

import base.BaseActivity;

import java.util.Collections;
import java.util.Locale;

@Deprecated
public class ReturnReplaceAddActivity extends BaseActivity {

    // TextViews
    private TextView tvCustomerName;
    private TextView tvCustomerCode;
    private TextView tvCustomerAddress;
    private TextView tvDistributorName;
    private TextView tvDistributorCode;
    private TextView tvDistributorAddress;
    private TextView tvProduct;
    private TextView tvRemainingQuantity;

    // EditText
    private EditText etQuantity;

    // Buttons
    private Button btnSubmit;

    /**
     * Read from IS_PRIMARY and false by default. True sends a distributor challan and casts
     * returnDto to DistributorReturnDTO; false sends a customer challan through CustomerDeliveryApi and
     * casts returnDto to CustomerReturnDTO.
     */
    private boolean isPrimary;

    // Data from intent
    private ReturnDTO returnDto;

    /**
     * Null, empty, blank or non-numeric text gives 1, so an empty field counts as one unit. Only
     * the empty check trims the text: "7" gives 7, but " 7" fails Integer.parseInt and also gives
     * 1.
     */
    private int parseQuantity(String quantityString) {
        int quantity = 1;
        if (quantityString != null && quantityString.trim().length() > 0) {
            try {
                quantity = Integer.parseInt(quantityString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return quantity;
    }

    private void handleReplaceResponse(BaseAddResponse response) {
        this.handleAddResponse(response);
    }

    /**
     * Both the replace and the delivery responses end here. Success needs data with a non-null id.
     * Any exception, including one from checkResponse, is shown as an error dialog with its
     * message.
     */
    private void handleAddResponse(BaseAddResponse response) {
        try {
            checkResponse(response);
            BaseAddResponseData data = response.getData();
            if (data == null) throw new MissingDataException("Data");
            if (data.getId() == null) throw new MissingDataException("Id");
            showSuccessDialog(
                    R.string.dialog_title_success,
                    R.string.return_replace_add_submit_successful,
                    this::onSuccessDialogOk);
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    private void handleDeliveryResponse(BaseAddResponse response) {
        this.handleAddResponse(response);
    }

    private void submitByType() {
        if (isPrimary) {
            submitDistributorReturn();
        } else {
            submitCustomerReturn();
        }
    }

    /**
     * Hands the caller RESULT_OK with an empty Intent and closes the screen.
     */
    private void onSuccessDialogOk(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    private void onSubmitClick(@SuppressWarnings("unused") View view) {
        submitByType();
    }

    /**
     * Runs as the positive action of the back-confirmation dialog, which is the only way back
     * closes this screen.
     */
    private void onExitConfirmed(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        finish();
    }

    /**
     * Needs bindViews to have run. A missing distributor leaves empty lines. On the non-primary
     * side the distributor lines get the distributor label as a prefix. Customer lines are filled
     * only when returnDto is a CustomerReturnDTO with a customer.
     */
    private void bindReturnInfo() {
        if (returnDto == null) return;
        DistributorDTO distributor = returnDto.getDistributor();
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
            if (returnDto instanceof CustomerReturnDTO)
                customer = ((CustomerReturnDTO) returnDto).getCustomer();
            if (customer != null) {
                // Bind Customer to General
                tvCustomerName.setText(String.format("%s", customer.getCustomerName()));
                tvCustomerCode.setText(String.format(getResources().getString(R.string.customer_code_tv), customer.getCustomerCode()));
                tvCustomerAddress.setText(String.format(getResources().getString(R.string.customer_address_tv), customer.getAddress()));
            }
        }
        // Bind Distributor to Distributor or Customer
        String dis_text = name;
        tvDistributorName.setText(dis_text);
        tvDistributorCode.setText(code);
        tvDistributorAddress.setText(address);
    }

    /**
     * Shows the remaining quantity as a whole number (4.0 becomes "4") and puts the same value in
     * the quantity field, so the full remainder is chosen at first. If the watcher is already
     * attached, setting this text fires it and stores that quantity in returnDto.
     */
    private void bindProductInfo() {
        if (returnDto == null) return;
        ProductDTO product = returnDto.getProduct();
        if (product != null) tvProduct.setText(String.format("%s", product.getName()));
        tvRemainingQuantity.setText(String.format(Locale.US, "%.0f", returnDto.getRemainingQuantity()));
        etQuantity.setText(String.format(Locale.US, "%.0f", returnDto.getRemainingQuantity()));
    }

    /**
     * Sends one return and one detail line. The line's product comes from returnDto and its
     * quantity is the value the watcher stored. The cast used for the return list requires
     * returnDto to be a CustomerReturnDTO, whatever the earlier instanceof check found.
     */
    private void submitCustomerReturn() {
        Retrofit apiClient = ApiClientProvider.get(this);
        CustomerDeliveryChallanDTO deliveryChallanDTO = new CustomerDeliveryChallanDTO();
        deliveryChallanDTO.setDistributor(returnDto.getDistributor());
        if (returnDto instanceof CustomerReturnDTO) {
            CustomerReturnDTO customerReturnDto = (CustomerReturnDTO) returnDto;
            deliveryChallanDTO.setCustomer(customerReturnDto.getCustomer());
        }
        deliveryChallanDTO.setReturnList(Collections.singletonList((CustomerReturnDTO) returnDto));
        DeliveryChallanDetailsDTO deliveryChallanDetailsDTO = new CustomerDeliveryChallanDetailsDTO();
        deliveryChallanDetailsDTO.setProduct(returnDto.getProduct());
        deliveryChallanDetailsDTO.setQuantity(returnDto.getQuantity());
        deliveryChallanDTO.setDetailList(Collections.singletonList(deliveryChallanDetailsDTO));
        Call<BaseAddResponse> call = apiClient.create(CustomerDeliveryApi.class).add(deliveryChallanDTO);
        this.showProgress();
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                hideProgress();
                // On 401 the token is refreshed and the user is told so; the challan is not sent
                // again.
                if (response.code() == 401) {
                    try {
                        // Refresh token
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    BaseAddResponse addResponse = response.body();
                    handleReplaceResponse(addResponse);
                } else {
                    try {
                        // The error body is parsed into the same response type so the server's
                        // message is shown. If reading or parsing fails, an error dialog with the
                        // exception's message is shown.
                        String responseBody = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        BaseAddResponse addResponse = objectMapper.readValue(responseBody, BaseAddResponse.class);
                        handleReplaceResponse(addResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable throwable) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, throwable.getMessage());
            }
        });
    }

    /**
     * Builds the same challan as the customer path but without a customer. returnDto must be a
     * DistributorReturnDTO here or the cast fails.
     */
    private void submitDistributorReturn() {
        Retrofit apiClient = ApiClientProvider.get(this);
        DistributorDeliveryChallanDTO deliveryChallanDTO = new DistributorDeliveryChallanDTO();
        deliveryChallanDTO.setDistributor(returnDto.getDistributor());
        deliveryChallanDTO.setReturnList(Collections.singletonList((DistributorReturnDTO) returnDto));
        DeliveryChallanDetailsDTO deliveryChallanDetailsDTO = new DistributorDeliveryChallanDetailsDTO();
        deliveryChallanDetailsDTO.setProduct(returnDto.getProduct());
        deliveryChallanDetailsDTO.setQuantity(returnDto.getQuantity());
        deliveryChallanDTO.setDetailList(Collections.singletonList(deliveryChallanDetailsDTO));
        Call<BaseAddResponse> call = apiClient.create(DistributorDeliveryApi.class).submit(deliveryChallanDTO);
        this.showProgress();
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                hideProgress();
                if (response.code() == 401) {
                    try {
                        // Refresh token
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    BaseAddResponse addResponse = response.body();
                    handleDeliveryResponse(addResponse);
                } else {
                    try {
                        String responseBody = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        BaseAddResponse addResponse = objectMapper.readValue(responseBody, BaseAddResponse.class);
                        handleDeliveryResponse(addResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable throwable) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, throwable.getMessage());
            }
        });
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_return_replace_add);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPrimary = bundle.getBoolean("IS_PRIMARY", false);
            returnDto = (ReturnDTO) bundle.getSerializable("RETURN_DETAILS_KEY");
        }
        // The fallback keeps returnDto non-null, so the bind methods and the quantity watcher can
        // read it without extras.
        if (returnDto == null) returnDto = new ReturnDTO();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        btnSubmit.setOnClickListener(this::onSubmitClick);
        etQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(@SuppressWarnings("unused") CharSequence s, @SuppressWarnings("unused") int start, @SuppressWarnings("unused") int count, @SuppressWarnings("unused") int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, @SuppressWarnings("unused") int start, @SuppressWarnings("unused") int before, @SuppressWarnings("unused") int count) {
                int quantity = parseQuantity(s.toString());
                // With a remaining quantity of 5: "3" stores 3, while "7" or "0" shows the warning
                // and stores 5. An empty field parses as 1 and is accepted. The field's text is
                // not corrected, so it can show 7 while 5 is submitted. The check runs on every
                // keystroke: typing "10" passes at "1" and warns at "10".
                if (quantity < 1 || quantity > returnDto.getRemainingQuantity()) {
                    showMessage(String.format(getResources().getString(R.string.return_replace_add_quantity_warning), returnDto.getRemainingQuantity()));
                    returnDto.setQuantity(returnDto.getRemainingQuantity());
                } else returnDto.setQuantity((double) quantity);
            }

            @Override
            public void afterTextChanged(@SuppressWarnings("unused") Editable s) {

            }
        });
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
        tvProduct = this.findViewById(R.id.tv_product);
        tvRemainingQuantity = this.findViewById(R.id.tv_remaining_quantity);
        etQuantity = this.findViewById(R.id.et_quantity);
        btnSubmit = this.findViewById(R.id.btn_submit);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        bindReturnInfo();
        bindProductInfo();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // The customer views are enabled only on the non-primary side, the only side for which
        // bindReturnInfo fills them.
        this.setViewEnabled(tvCustomerName, !isPrimary);
        this.setViewEnabled(tvCustomerCode, !isPrimary);
        this.setViewEnabled(tvCustomerAddress, !isPrimary);
    }

    @Override
    public void onBackPressed() {
        // Back is fully intercepted and the superclass handler is never called. The negative
        // action is null, so declining only closes the dialog and leaves the screen open.
        String msg = getResources().getString(R.string.return_replace_add_exit_confirm);
        showConfirmDialog(R.string.dialog_title_warning, msg, this::onExitConfirmed, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
