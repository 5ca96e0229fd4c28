/*
 * Shows one return, either a return by serial or a return by quantity, kept in returnDetails. That
 * field starts as the object passed in and is replaced by the server's copy once fetchReturn
 * succeeds. populateViews draws the passed object at once, and loadData fetches the stored copy
 * and draws it again. The replace and refund screens receive the same two extras. A RESULT_OK from
 * either is passed on to this screen's caller and triggers another fetch.
 */
package com.dalveno.generic.ui.productReturn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerReturnDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ReturnDTO;
import com.dalveno.generic.dto.ReturnReasonDTO;
import com.dalveno.generic.dto.ReturnedProductDTO;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.generic.response.CustomerReturnDetailsResponse;
import com.dalveno.generic.response.DistributorReturnDetailsResponse;
import com.dalveno.generic.response.ReturnedProductDetailsResponse;
import com.dalveno.rtm.R;

import java.io.Serializable;
import java.util.Locale;

import api.ApiCallback;
import api.CustomerReturnApi;
import api.CustomerReturnedProductApi;
import api.DistributorReturnApi;
import api.DistributorReturnedProductApi;
import base.BaseActivity;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import u9.ValidationUtils;
import utils.DateUtils;
import utils.UiUtils;

/**
 * One product return as the return list hands it over (IS_PRIMARY, RETURN_DETAILS_KEY: a ReturnDTO,
 * or a ReturnedProductDTO for a return by serial). It shows the return as the server stores it now,
 * with what was replaced and refunded, and opens the replace screen (returns by quantity with
 * goods still to replace) and the refund screen (returns not refunded yet); when either reports
 * success the return is read again.
 */
public class ReturnDetailsActivity extends BaseActivity {

    /**
     * Request codes that tell the replace and refund results apart in onActivityResult.
     */
    private static final int REQUEST_REPLACE = 1;
    private static final int REQUEST_REFUND = 2;

    /**
     * True selects the distributor APIs and leaves the customer name out of the party line; false
     * selects the customer APIs.
     */
    private boolean isPrimary;
    /**
     * A ReturnDTO (possibly a CustomerReturnDTO) or a ReturnedProductDTO. Any other value, null
     * included, leaves the screen empty and skips the fetch.
     */
    private Serializable returnDetails;

    private TextView productView;
    private TextView partyView;
    private TextView quantityView;
    private TextView reasonView;
    private TextView statusView;
    private TextView approvedView;
    private TextView replacedView;
    private TextView refundView;
    private Button replaceButton;
    private Button refundButton;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_return_details);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        // Without extras, isPrimary stays false and returnDetails stays null, so neither
        // showReturn nor fetchReturn does anything.
        if (bundle != null) {
            isPrimary = bundle.getBoolean("IS_PRIMARY", false);
            returnDetails = bundle.getSerializable("RETURN_DETAILS_KEY");
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        productView = findViewById(R.id.tv_product);
        partyView = findViewById(R.id.tv_party);
        quantityView = findViewById(R.id.tv_quantity);
        reasonView = findViewById(R.id.tv_reason);
        statusView = findViewById(R.id.tv_status);
        approvedView = findViewById(R.id.tv_approved);
        replacedView = findViewById(R.id.tv_replaced);
        refundView = findViewById(R.id.tv_refund);
        replaceButton = findViewById(R.id.btn_replace);
        refundButton = findViewById(R.id.btn_refund);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        replaceButton.setOnClickListener(v -> openScreen(ReturnReplaceAddActivity.class, REQUEST_REPLACE));
        refundButton.setOnClickListener(v -> openScreen(ReturnRefundActivity.class, REQUEST_REFUND));
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        showReturn();
    }

    @Override
    protected void loadData() {
        super.loadData();
        fetchReturn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results leave the screen as it is.
        if ((requestCode == REQUEST_REPLACE || requestCode == REQUEST_REFUND) && resultCode == RESULT_OK) {
            // Marks this screen's own result as changed so its caller learns of it, even if the
            // fetch that follows fails.
            setResult(RESULT_OK);
            fetchReturn();
        }
    }

    /**
     * Hands on the current returnDetails, which after a fetch is the server's copy rather than the
     * object this screen was opened with.
     */
    private void openScreen(Class<?> screen, int requestCode) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("IS_PRIMARY", isPrimary);
        intent.putExtra("RETURN_DETAILS_KEY", returnDetails);
        startActivityForResult(intent, requestCode);
    }

    /** Reads the return again from the server, by the side and the kind it belongs to. */
    private void fetchReturn() {
        // The id comes from whichever kind returnDetails is; without one there is nothing to
        // request.
        Long id = returnDetails instanceof ReturnDTO ? ((ReturnDTO) returnDetails).getId()
                : returnDetails instanceof ReturnedProductDTO ? ((ReturnedProductDTO) returnDetails).getId() : null;
        if (id == null) return;
        Retrofit apiClient = ApiClientProvider.get(this);
        // The kind picks the endpoint family and isPrimary picks the side. Serial returns use the
        // returned-product APIs and the others use the return APIs, each in a distributor form and
        // a customer form.
        if (returnDetails instanceof ReturnedProductDTO) {
            Call<ReturnedProductDetailsResponse> call = isPrimary
                    ? apiClient.create(DistributorReturnedProductApi.class).getDetails(id)
                    : apiClient.create(CustomerReturnedProductApi.class).getDetails(id);
            call.enqueue(new DetailsCallback<ReturnedProductDetailsResponse>() {
                @Override
                Serializable dataOf(ReturnedProductDetailsResponse body) {
                    return body.getData();
                }
            });
        } else if (isPrimary) {
            apiClient.create(DistributorReturnApi.class).getDetails(id).enqueue(new DetailsCallback<DistributorReturnDetailsResponse>() {
                @Override
                Serializable dataOf(DistributorReturnDetailsResponse body) {
                    return body.getData();
                }
            });
        } else {
            apiClient.create(CustomerReturnApi.class).getDetails(id).enqueue(new DetailsCallback<CustomerReturnDetailsResponse>() {
                @Override
                Serializable dataOf(CustomerReturnDetailsResponse body) {
                    return body.getData();
                }
            });
        }
        // The call is only enqueued above, so this progress is still showing when the callback's
        // hideProgress takes it down.
        showProgress();
    }

    /** Puts the stored return in place and shows it; a failure is shown and keeps what is on screen. */
    private abstract class DetailsCallback<T extends BaseResponse> extends ApiCallback<T> {

        DetailsCallback() {
            super(ReturnDetailsActivity.this);
        }

        /**
         * Each subclass pulls the return out of its own response type, which is the only part that
         * differs between the three calls.
         */
        abstract Serializable dataOf(T body);

        @Override
        public void onSuccess(Response<T> response) {
            hideProgress();
            try {
                // An exception from checkResponse, from dataOf or from the missing-data check
                // lands in onError, which shows it in a dialog; returnDetails then keeps its last
                // value.
                checkResponse(response.body());
                Serializable data = dataOf(response.body());
                if (data == null) throw new MissingDataException("Data");
                // The server's copy replaces the held object, so later fetches and the replace and
                // refund screens use it.
                returnDetails = data;
                showReturn();
            } catch (Exception e) {
                onError(e);
            }
        }

        @Override
        public void onError(Throwable t) {
            hideProgress();
            showErrorDialog(R.string.dialog_title_error, t.getMessage());
        }
    }

    private void showReturn() {
        ProductDTO product;
        DistributorDTO distributor;
        CustomerDTO customer = null;
        ReturnReasonDTO reason;
        String status;
        Boolean approved;
        Double refundAmount;
        String quantity;
        // Only a quantity return with something left to replace turns this on.
        boolean canReplace = false;
        if (returnDetails instanceof ReturnedProductDTO) {
            ReturnedProductDTO item = (ReturnedProductDTO) returnDetails;
            product = item.getProduct();
            distributor = item.getDistributor();
            customer = item.getCustomer();
            reason = item.getReason();
            status = item.getStatus();
            approved = item.getIsApproved();
            refundAmount = item.getRefundAmount();
            quantity = getString(R.string.return_details_serials, UiUtils.getDisplayText(this, item.getSerialOne()),
                    UiUtils.getDisplayText(this, item.getSerialTwo()));
            // Serial returns have no replaced or remaining quantities, so that line is hidden and
            // canReplace stays false.
            setVisible(replacedView, false);
        } else if (returnDetails instanceof ReturnDTO) {
            ReturnDTO item = (ReturnDTO) returnDetails;
            product = item.getProduct();
            distributor = item.getDistributor();
            // Only a CustomerReturnDTO carries a customer; for a plain ReturnDTO it stays null.
            if (item instanceof CustomerReturnDTO) customer = ((CustomerReturnDTO) item).getCustomer();
            reason = item.getReason();
            status = item.getStatus();
            approved = item.getIsApproved();
            refundAmount = item.getRefundAmount();
            quantity = getString(R.string.return_details_quantity, number(item.getQuantity()), DateUtils.formatDate(item.getCreatedDate()));
            replacedView.setText(getString(R.string.return_details_replaced, number(item.getDeliveredQuantity()), number(item.getRemainingQuantity())));
            setVisible(replacedView, true);
            canReplace = ValidationUtils.isGreaterThan(item.getRemainingQuantity(), 0);
        } else {
            // Any other value leaves every view untouched.
            return;
        }
        productView.setText(product == null ? "" : product.getName());
        String party = distributor == null ? "" : distributor.getName();
        // On the customer side the customer comes first. For example, customer "Shop" and
        // distributor "Depot" give "Shop · Depot". On the distributor side only the distributor
        // shows.
        if (!isPrimary && customer != null) party = customer.getCustomerName() + " · " + party;
        partyView.setText(party);
        quantityView.setText(quantity);
        reasonView.setText(UiUtils.getDisplayText(this, reason == null ? null : reason.getReason()));
        statusView.setText(UiUtils.getDisplayText(this, status));
        // null means no decision yet and shows pending; true shows approved and false shows
        // rejected.
        approvedView.setText(approved == null ? R.string.payment_status_pending
                : approved ? R.string.payment_status_approved : R.string.payment_status_rejected);
        // The amount is printed with two decimals in US format, so 150.5 becomes "150.50".
        refundView.setText(refundAmount == null ? getString(R.string.return_details_no_refund)
                : getString(R.string.return_details_refund, String.format(Locale.US, "%.2f", refundAmount)));
        setVisible(replaceButton, canReplace);
        // The refund button shows only while no refund amount is recorded.
        setVisible(refundButton, refundAmount == null);
    }

    /**
     * Whole-number text for quantities: null becomes "0" and fractions are rounded half up, so
     * 12.0 gives "12" and 2.5 gives "3".
     */
    private static String number(Double value) {
        return String.format(Locale.US, "%.0f", value == null ? 0.0 : value);
    }
}
