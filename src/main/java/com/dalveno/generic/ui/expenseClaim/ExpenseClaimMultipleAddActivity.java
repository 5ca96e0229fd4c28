/*
 * Collects several expense claims for one date on the device, then submits them to the server one
 * at a time. Each claim is created or edited in ExpenseClaimAddActivity, which is started for a
 * result. The returned claim is appended to the in-memory claims list or replaces an entry in it,
 * and the list is then redrawn with a running total. Submitting sends the first claim, and each
 * successful response removes it and sends the next, so the list also serves as the pending queue.
 * The date can be picked only while the list is empty, because the date icon is hidden once claims
 * exist.
 */
package com.dalveno.generic.ui.expenseClaim;

import exception.MissingDataException;

import base.BaseActivity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveno.generic.dto.ExpenseClaimDTO;
import com.dalveno.generic.dto.ExpenseClaimDetailDTO;
import com.dalveno.generic.dto.ExpenseTypeDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ExpenseClaimApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import auth.TokenHelper;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

public class ExpenseClaimMultipleAddActivity extends BaseActivity {

    private Button submitButton;
    private TextView dateText;

    private TextView totalText;

    private LinearLayout noDataLayout;

    private LinearLayout totalLayout;

    private View totalBorder;

    private ImageView dateIcon;

    private FloatingActionButton addButton;

    private LinearLayout claimListLayout;

    private Calendar calendar;

    /**
     * Pending claims in display order, null until the first result arrives; the element at index 0
     * is the one being submitted.
     */
    private List<ExpenseClaimDTO> claims;

    /**
     * Sum of the first detail amount of each drawn claim; refreshClaimList resets it to zero and
     * createItemView adds to it, so it is only meaningful right after a refresh.
     */
    Double total = 0d;

    /**
     * Shared by add and edit launches, so onActivityResult tells them apart only by the position
     * extra.
     */
    private final int requestCode = 101;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_expense_claim_multiple_add);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.calendar = (Calendar) bundle.getSerializable("CALENDAR_KEY");
        }
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        dateIcon.setOnClickListener(ExpenseClaimMultipleAddActivity.this::onDateIconClick);
        submitButton.setOnClickListener(ExpenseClaimMultipleAddActivity.this::onSubmitClick);
        addButton.setOnClickListener(ExpenseClaimMultipleAddActivity.this::onAddClick);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        dateText = findViewById(R.id.tv_date);
        totalText = findViewById(R.id.tv_total);
        totalBorder = findViewById(R.id.border_total);
        dateIcon = findViewById(R.id.iv_date);
        claimListLayout = findViewById(R.id.ll_expense_claim_data);
        noDataLayout = findViewById(R.id.ll_expense_claim_no_data);
        totalLayout = findViewById(R.id.ll_total);
        submitButton = findViewById(R.id.btn_submit);
        addButton = findViewById(R.id.fab_add);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        updateDateText();
        refreshClaimList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results carrying data with this request code are used; a cancelled add or edit
        // leaves the list untouched.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                ExpenseClaimDTO claim =
                        (ExpenseClaimDTO) bundle.getSerializable("EXPENSE_CLAIM_DETAILS_KEY");
                // getInt gives 0 if the result carries no EXPENSE_CLAIM_POSITION_KEY.
                int index = bundle.getInt("EXPENSE_CLAIM_POSITION_KEY");
                if (this.claims == null) {
                    this.claims = new ArrayList<>();
                }
                if (claim != null) {
                    // -1 marks a newly added claim, any other value replaces the claim at that position
                    if (index == -1) {
                        this.claims.add(claim);
                    } else {
                        this.claims.set(index, claim);
                    }
                }
            }
            // Redrawn even when no claim came back; the first added claim also hides the date icon
            // here.
            updateDateText();
            refreshClaimList();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Position -1 tells onActivityResult to append, and the current calendar is passed along with
     * it.
     */
    private void openAddExpenseClaim() {
        Intent intent = new Intent(this, ExpenseClaimAddActivity.class);
        intent.putExtra("TYPE", "TYPE_FROM_EXPENSE_CLAIM_MULTIPLE_ADD");
        intent.putExtra("EXPENSE_CLAIM_POSITION_KEY", -1);
        intent.putExtra("CALENDAR_KEY", this.calendar);
        startActivityForResult(intent, this.requestCode);
    }

    private void onDateButtonClick() {
        showDatePicker();
    }

    /**
     * A response that fails validation, or lacks data or an id, throws inside the try; the message
     * dialog then ends the chain and leaves the failed claim at the head of the list for the next
     * submit.
     */
    private void handleSubmitResponse(BaseAddResponse response) {
        try {
            checkResponse(response);
            BaseAddResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            if (data.getId() == null) {
                throw new MissingDataException("Id");
            }
            // Claims are submitted one after another: drop the submitted one and send the next
            claims.remove(0);
            refreshClaimList();
            // With three claims, three successful responses shrink the list 3 to 2 to 1 to 0, and
            // only the last one shows the success dialog.
            if (ValidationUtils.isNotEmpty(claims)) {
                submitClaim(claims.get(0));
            } else {
                showSuccessDialog(R.string.dialog_title_success, R.string.expense_claim_submit_success);
            }
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Sends the claim and its list position so the result replaces that entry; unlike adding, no
     * calendar is passed.
     */
    private void openEditExpenseClaim(ExpenseClaimDTO claim, int index) {
        Intent intent = new Intent(this, ExpenseClaimAddActivity.class);
        intent.putExtra("IS_EDITABLE", true);
        intent.putExtra("TYPE", "TYPE_FROM_EXPENSE_CLAIM_MULTIPLE_ADD");
        intent.putExtra("EXPENSE_CLAIM_KEY", claim);
        intent.putExtra("EXPENSE_CLAIM_POSITION_KEY", index);
        startActivityForResult(intent, this.requestCode);
    }

    /**
     * Starts the chain with the head claim only; later claims are sent from handleSubmitResponse.
     */
    private void submitAll() {
        if (validateClaims()) {
            try {
                if (ValidationUtils.isNotEmpty(this.claims)) {
                    submitClaim(this.claims.get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onDateIconClick(View v) {
        onDateButtonClick();
    }

    private void onSubmitClick(View v) {
        submitAll();
    }

    private void onAddClick(View v) {
        openAddExpenseClaim();
    }

    private void onItemClick(ExpenseClaimDTO claim, int index, View v) {
        openEditExpenseClaim(claim, index);
    }

    /**
     * Once the list has claims the date icon is hidden, and nothing here makes it visible again,
     * even if the list empties after submission.
     */
    private void updateDateText() {
        if (calendar != null) {
            dateText.setText(String.format("%s", DateUtils.formatDate(calendar)));
        }
        if (ValidationUtils.isNotEmpty(claims)) {
            dateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row from the monthly report item layout with its date, checkbox, borders and
     * status hidden, so only type names and an amount show. The row keeps its index so that a tap
     * opens that claim for editing. Returns null for a null claim; the caller skips that row but
     * still advances the index.
     */
    private View createItemView(ExpenseClaimDTO claim, int index) {
        if (claim == null) {
            return null;
        }
        View v = LayoutInflater.from(this).inflate(R.layout.listitem_expense_claim_monthly_report, null);
        CheckBox itemCheckbox = v.findViewById(R.id.cb_item);
        View checkboxBorderRight = v.findViewById(R.id.border_checkbox);
        View checkboxBorderLeft = v.findViewById(R.id.border_checkbox_left);
        TextView dateTv = v.findViewById(R.id.tv_date);
        TextView statusTv = v.findViewById(R.id.tv_status);
        TextView typesTv = v.findViewById(R.id.tv_type);
        TextView amountTv = v.findViewById(R.id.tv_amount);

        dateTv.setVisibility(View.GONE);
        itemCheckbox.setVisibility(View.GONE);
        checkboxBorderLeft.setVisibility(View.GONE);
        checkboxBorderRight.setVisibility(View.GONE);
        statusTv.setVisibility(View.GONE);

        // Skips null details, missing types and blank names; details named Fuel, null and Food
        // give the list Fuel and Food, which is passed to UiUtils.join.
        List<String> typeNames = new ArrayList<>();
        List<ExpenseClaimDetailDTO> details = claim.getDetailList();
        if (ValidationUtils.isNotEmpty(details)) {
            for (ExpenseClaimDetailDTO detail : details) {
                if (detail != null) {
                    ExpenseTypeDTO type = detail.getExpenseType();
                    if (type != null && ValidationUtils.isNotEmpty(type.getName())) {
                        typeNames.add(type.getName());
                    }
                }
            }
        }
        typesTv.setText(UiUtils.getDisplayText(this, UiUtils.join(typeNames)));

        // Only the first detail's amount is shown and added to total, so a claim with details of
        // 50 and 30 contributes 50. A null amount throws on unboxing during the addition and is
        // caught, so that claim adds nothing.
        try {
            if (ValidationUtils.isNotEmpty(claim.getDetailList())) {
                Double amount = claim.getDetailList().get(0).getAmount();
                amountTv.setText(UiUtils.formatString(this, R.string.common_double_tv, amount));
                this.total += amount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        v.setOnClickListener(view -> onItemClick(claim, index, view));
        return v;
    }

    /**
     * Rebuilds every row and recomputes total from scratch; total must be reset first because
     * createItemView only adds to it. For example, claims with first amounts 120.0 and 30.5 show
     * 150.5.
     */
    private void refreshClaimList() {
        total = 0d;
        if (ValidationUtils.isEmpty(claims)) {
            noDataLayout.setVisibility(View.VISIBLE);
            claimListLayout.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            claimListLayout.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.VISIBLE);
            totalBorder.setVisibility(View.VISIBLE);
            claimListLayout.removeAllViews();

            int index = 0;
            for (ExpenseClaimDTO claim : claims) {
                View claimView = createItemView(claim, index);
                if (claimView != null) {
                    claimListLayout.addView(claimView);
                }
                index++;
            }
            totalText.setText(String.valueOf(this.total));
        }
    }

    /**
     * Sends one claim asynchronously through the client from ApiClientProvider and shows a
     * progress dialog until either callback runs. handleSubmitResponse may call this again for the
     * next claim.
     */
    private void submitClaim(ExpenseClaimDTO claim) {
        Call<BaseAddResponse> call =
                ApiClientProvider.get(this).create(ExpenseClaimApi.class).create(claim);
        showProgress();
        call.enqueue(new Callback<BaseAddResponse>() {

            @Override
            public void onResponse(
                    Call<BaseAddResponse> call,
                    Response<BaseAddResponse> response
            ) {
                hideProgress();
                // When response.code() is 401, the token is refreshed and only a notice is shown; the
                // claim stays at the head of the list and is not resent here.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(
                                R.string.dialog_title_error,
                                R.string.common_refresh_token_updated
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                } else {
                    // When response.isSuccessful() or response.body() is non-null, response.body() goes
                    // straight to handleSubmitResponse.
                    if (response.isSuccessful() || response.body() != null) {
                        BaseAddResponse res = response.body();
                        handleSubmitResponse(res);
                    } else {
                        try {
                            // Otherwise the text from response.errorBody().string() is parsed with Jackson into
                            // a BaseAddResponse so it still goes through handleSubmitResponse; a
                            // parse failure is logged and shown in an error dialog.
                            String jsonError = response.errorBody().string();
                            ObjectMapper om = new ObjectMapper();
                            BaseAddResponse res = om.readValue(
                                    jsonError,
                                    BaseAddResponse.class
                            );
                            handleSubmitResponse(res);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog(R.string.dialog_title_error, e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(
                    Call<BaseAddResponse> call,
                    Throwable t
            ) {
                // On failure the throwable's message is shown, and the claim stays queued.
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    private void showDatePicker() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(
                    DatePicker view,
                    int year,
                    int monthOfYear,
                    int dayOfMonth
            ) {
                // Only year, month and day of the shared calendar change; its time fields are
                // kept.
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateText();
            }
        };
        // The dialog opens on the current calendar date, or on today if the calendar is null.
        Calendar currentCal = (this.calendar != null) ? this.calendar :
                Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                ExpenseClaimMultipleAddActivity.this,
                dateSetListener,
                currentCal.get(Calendar.YEAR),
                currentCal.get(Calendar.MONTH),
                currentCal.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    /**
     * Warns and returns false when nothing has been added yet.
     */
    private boolean validateClaims() {
        if (ValidationUtils.isEmpty(this.claims)) {
            showMessage(R.string.expense_claim_multiple_add_validation_no_item);
            return false;
        }
        return true;
    }
}
