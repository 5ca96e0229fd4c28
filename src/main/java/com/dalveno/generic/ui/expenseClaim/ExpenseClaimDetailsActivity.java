/*
 * Shows one expense claim passed in the EXPENSE_CLAIM_KEY extra, refreshes it from the server by
 * id, and lets the user edit, approve or reject it. The expenseClaim field is the shared state:
 * the intent first sets it, handleDetailsResponse replaces it with the server copy and redraws
 * every view from it, submitApproval sets the approval flag on it and saves it, and openEdit hands
 * it to the add screen. Both network calls follow the same steps: show progress, enqueue, hide
 * progress, then pass the body or the parsed error body to a handler that shows either the result
 * or an error dialog.
 */
package com.dalveno.generic.ui.expenseClaim;

import exception.MissingDataException;

import base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveno.generic.dto.ExpenseClaimDTO;
import com.dalveno.generic.dto.ExpenseClaimDetailDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.generic.response.ExpenseClaimDetailsResponse;
import com.dalveno.generic.response.ExpenseClaimDetailsResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;

import helper.ApiClientProvider;
import helper.ImagePicker;
import d2.ImagePreviewHelper;
import helper.UserUtils;

import retrofit2.Retrofit;
import retrofit2.Callback;

import api.ExpenseClaimApi;

import java.util.List;

import auth.TokenHelper;

import utils.DateUtils;
import utils.StringUtils;
import utils.UiUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ExpenseClaimDetailsActivity extends BaseActivity {
    private TextView userView;
    private TextView dateView;
    private TextView subTypeView;
    private TextView marketView;
    private TextView billingOrgView;
    private TextView syncStatusView;
    private TextView noDataView;
    private TextView subTypeTitleView;
    private LinearLayout detailContainer;
    private Button editButton;
    private Button rejectButton;
    private Button approveButton;

    /**
     * Holds the claim currently on screen, so a refresh, an approval flag or an edit always acts
     * on the latest copy rather than the original extra.
     */
    private ExpenseClaimDTO expenseClaim;




    /**
     * Approve and reject send the same save request and differ only in the isApproved flag: TRUE
     * here, FALSE in rejectClaim.
     */
    private void approveClaim() {
        submitApproval(Boolean.TRUE);
    }

    private void openEdit() {




        // The add screen gets the claim as it is held now, including any server refresh, and is
        // started for a result with request code 1011; the TYPE and IS_EDITABLE extras tell it
        // which caller opened it.
        Intent intent = new Intent(this, ExpenseClaimAddActivity.class);
        intent.putExtra("TYPE", "TYPE_FROM_EXPENSE_CLAIM_DETAILS");
        intent.putExtra("IS_EDITABLE", true);
        intent.putExtra("EXPENSE_CLAIM_KEY", this.expenseClaim);
        startActivityForResult(intent, 1011);



    }

    /**
     * A reply counts as success only when checkResponse passes and the returned data holds an id;
     * any exception, including MissingDataException, ends in an error dialog with its message. The
     * approve flag only picks the word put into the success text.
     */
    private void handleApprovalResponse(BaseAddResponse response, Boolean approve) {
        try {
            checkResponse(response);
            BaseAddResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            if (data.getId() == null) {
                throw new MissingDataException("Id");
            }
            showSuccessDialog(R.string.dialog_title_success, UiUtils.formatString(this, R.string.expense_claim_approve_success_tv, StringUtils.isTrue(approve) ? "Approved" : "Rejected"), null);
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Only a reply with data and a non-null claim replaces the held claim and redraws the screen;
     * on any failure the previous claim stays and the error message is shown.
     */
    private void handleDetailsResponse(ExpenseClaimDetailsResponse response) {
        try {
            checkResponse(response);
            ExpenseClaimDetailsResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            ExpenseClaimDTO expenseClaim = data.getExpenseClaim();
            if (expenseClaim == null) {
                throw new MissingDataException("Expense Claim Details");
            }
            this.expenseClaim = expenseClaim;
            populateViews();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    private void rejectClaim() {
        submitApproval(Boolean.FALSE);
    }

    private void onEditClick(View view) {


        openEdit();

    }

    private void onApproveClick(View view) {
        approveClaim();
    }

    private void onRejectClick(View view) {
        rejectClaim();
    }

    /**
     * Opens the preview for the detail's image; rows attach this only to images given as remote
     * URLs.
     */
    private void onImageClick(ExpenseClaimDetailDTO detail, View view) {
        ImagePreviewHelper.show(this, detail.getImage());
    }

    /**
     * When the claim or its billing org is missing the view is left untouched, so the layout's own
     * text remains.
     */
    private void showBillingOrg() {
        if (this.expenseClaim != null) {

            if (this.expenseClaim.getBillingOrg() != null) {
                this.billingOrgView.setText(UiUtils.getDisplayText(this, this.expenseClaim.getBillingOrg().getName()));
            }


        }
    }

    private void showExpenseDate() {

        // Parses the API date string and reformats it for display, with nonNullText supplying the
        // text when the result is null; requires expenseClaim to be non-null.
        this.dateView.setText(UiUtils.getDisplayText(this, DateUtils.formatDate(DateUtils.parseDate(this.expenseClaim.getExpenseDate()))));


    }

    /**
     * Builds one row view for a detail line, or returns null for a null or deleted line so
     * showDetailList can skip it. The status passed in is the claim's status, so every row shows
     * the same value.
     */
    private View createDetailRow(ExpenseClaimDetailDTO detail, String status) {
        if (detail == null || StringUtils.isTrue(detail.getDeleted())) {
            return null;
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.listitem_expense_claim_details, null);
        TextView purposeView = inflate.findViewById(R.id.tv_purpose);
        TextView typeView = inflate.findViewById(R.id.tv_type);
        TextView fromView = inflate.findViewById(R.id.tv_from);
        TextView toView = inflate.findViewById(R.id.tv_to);
        TextView amountView = inflate.findViewById(R.id.tv_amount);
        TextView statusView = inflate.findViewById(R.id.tv_status);
        TextView descriptionView = inflate.findViewById(R.id.tv_description);
        TextView commentView = inflate.findViewById(R.id.tv_comment);


        ImageView imageView = inflate.findViewById(R.id.iv_expense_claim);




        // Purpose and type are filled only when present and otherwise keep their layout text,
        // while from, to, amount, description and comment are always formatted, even from null
        // values.
        if (detail.getExpensePurpose() != null) {
            purposeView.setText(UiUtils.formatString(this, R.string.expense_claim_purpose_tv, detail.getExpensePurpose().getName()));
        }
        if (detail.getExpenseType() != null) {
            typeView.setText(UiUtils.formatString(this, R.string.expense_claim_type_tv, detail.getExpenseType().getName()));
        }
        fromView.setText(UiUtils.formatString(this, R.string.expense_claim_from_tv, detail.getFrom()));
        toView.setText(UiUtils.formatString(this, R.string.expense_claim_to_tv, detail.getTo()));
        amountView.setText(UiUtils.formatAmount(this, R.string.expense_claim_amount_tv, detail.getAmount()));

        statusView.setText(UiUtils.formatString(this, R.string.common_status_tv, status));
        descriptionView.setText(UiUtils.formatString(this, R.string.expense_claim_description_tv, detail.getDescription()));
        commentView.setText(UiUtils.formatString(this, R.string.expense_claim_comment_tv, detail.getComment()));
        // The image view is made visible only for a non-empty image value; otherwise it keeps its
        // layout visibility.
        if (StringUtils.hasText(detail.getImage())) {
            imageView.setVisibility(View.VISIBLE);
            // Remote images are loaded from their URL; anything else is treated as locally stored image data
            if (detail.getImage().startsWith("http")) {
                Picasso.get().load(detail.getImage()).placeholder(getResources().getDrawable(R.drawable.ic_expense_claim)).error(getResources().getDrawable(R.drawable.baseline_sync_problem_black_48)).into(imageView);
                imageView.setOnClickListener(v -> {
                    ExpenseClaimDetailsActivity.this.onImageClick(detail, v);
                });
            } else {
                // Local images get no click listener, so tapping them opens no preview.
                imageView.setImageBitmap(ImagePicker.loadBitmap(detail.getImage()));
            }
        }
        return inflate;
    }

    /**
     * Returns early with no claim, leaving any previously drawn rows in place.
     */
    private void showDetailList() {
        if (this.expenseClaim == null) {
            return;
        }


        List<ExpenseClaimDetailDTO> detailList = this.expenseClaim.getDetailList();
        // A null or empty list shows the no-data text instead of the container; a list whose lines
        // are all deleted still shows the container, which then has no rows.
        if (StringUtils.isEmptyList(detailList)) {
            this.noDataView.setVisibility(View.VISIBLE);
            this.detailContainer.setVisibility(View.GONE);
            return;
        }
        this.noDataView.setVisibility(View.GONE);
        this.detailContainer.setVisibility(View.VISIBLE);
        // Clears rows from an earlier render, so a redraw after the details call does not add them
        // twice.
        this.detailContainer.removeAllViews();
        for (int i = 0; i < detailList.size(); i++) {
            // Example: three lines with the second marked deleted give two rows, in list order.
            View createDetailRow = createDetailRow(detailList.get(i), this.expenseClaim.getStatus());
            if (createDetailRow != null) {
                this.detailContainer.addView(createDetailRow);
            }
        }
    }

    private void showMarket() {
        if (this.expenseClaim != null && this.expenseClaim.getMarket() != null) {
            this.marketView.setText(UiUtils.getDisplayText(this, this.expenseClaim.getMarket().getMarketName()));
        }
    }

    /**
     * Takes the sub type from the first detail line only. The title uses that line's expense type
     * sub type title, or the default sub type string when it is empty; with no expense type the
     * title keeps its current text.
     */
    private void showSubType() {
        if (this.expenseClaim != null && this.expenseClaim.getDetailList() != null && !this.expenseClaim.getDetailList().isEmpty()) {
            ExpenseClaimDetailDTO detail = this.expenseClaim.getDetailList().get(0);
            if (detail != null && detail.getExpenseSubType() != null) {
                if (detail.getExpenseType() != null) {
                    this.subTypeTitleView.setText(StringUtils.isEmpty(detail.getExpenseType().getExpenseSubTypeTitle()) ? getResources().getString(R.string.expense_claim_sub_type) : detail.getExpenseType().getExpenseSubTypeTitle());
                }
                this.subTypeView.setText(UiUtils.getDisplayText(this, detail.getExpenseSubType().getName()));
            }
        }
    }

    /**
     * A blank sync code shows the not-synced text; otherwise the code is inserted into the synced
     * text.
     */
    private void showSyncStatus() {
        if (this.expenseClaim != null) {
            if (StringUtils.isEmpty(this.expenseClaim.getSyncCode())) {
                this.syncStatusView.setText(getString(R.string.common_not_synced));
            } else {
                this.syncStatusView.setText(UiUtils.formatString(this, R.string.common_synced_tv, this.expenseClaim.getSyncCode()));
            }
        }
    }

    private void showUser() {


        // UserUtils turns the claim's user into a display name; requires a held claim.
        this.userView.setText(UiUtils.getDisplayText(this, UserUtils.getUserName(this, expenseClaim.getUser())));

    }

    /**
     * Without a claim or an id nothing is requested, and the copy from the extra stays on screen
     * as it was.
     */
    private void loadDetails() {

        if (this.expenseClaim == null || this.expenseClaim.getId() == null) {
            return;
        }


        final Call<ExpenseClaimDetailsResponse> claimDetails = ApiClientProvider.get(this).create(ExpenseClaimApi.class).getById(this.expenseClaim.getId());

        // Progress is shown before enqueueing and hidden first in both callbacks, so every outcome
        // clears it.
        showProgress();
        claimDetails.enqueue(new Callback<ExpenseClaimDetailsResponse>() {

            @Override
            public void onResponse(Call<ExpenseClaimDetailsResponse> call, Response<ExpenseClaimDetailsResponse> apiResponse) {
                ExpenseClaimDetailsActivity.this.hideProgress();
                try {


                    // A 401 refreshes the token and tells the user; the request itself is not
                    // repeated here.
                    if (apiResponse.code() == 401) {
                        TokenHelper.refreshToken(ExpenseClaimDetailsActivity.this.context);
                        ExpenseClaimDetailsActivity.this.showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else if (apiResponse.isSuccessful() || apiResponse.body() != null) {
                        ExpenseClaimDetailsActivity.this.handleDetailsResponse(apiResponse.body());
                    } else {

                        // The error body carries the same response structure
                        String message = apiResponse.errorBody().string();

                        ObjectMapper mapper = new ObjectMapper();
                        // The parsed error body goes through handleDetailsResponse so that
                        // checkResponse can bring up the server's message.
                        ExpenseClaimDetailsResponse expenseClaimResponse = mapper.readValue(message, ExpenseClaimDetailsResponse.class);
                        ExpenseClaimDetailsActivity.this.handleDetailsResponse(expenseClaimResponse);
                    }
                } catch (Exception exception) {

                    // Exceptions in this block, such as an unreadable error body, are logged and
                    // shown in an error dialog.
                    exception.printStackTrace();
                    ExpenseClaimDetailsActivity.this.showErrorDialog(R.string.dialog_title_error, exception.getMessage());
                }

            }

            @Override
            public void onFailure(Call<ExpenseClaimDetailsResponse> call, Throwable t) {
                ExpenseClaimDetailsActivity.this.hideProgress();
                // Transport failures show the throwable's message in an error dialog.
                ExpenseClaimDetailsActivity.this.showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    /**
     * Approval is not a separate call: the whole held claim is sent through the save endpoint with
     * isApproved set. With no claim held an empty DTO is created and sent. The flag stays on the
     * held claim afterwards, so a later edit carries it.
     */
    private void submitApproval(final Boolean approve) {
        Retrofit apiClient = ApiClientProvider.get(this);
        if (this.expenseClaim == null) {
            this.expenseClaim = new ExpenseClaimDTO();
        }
        this.expenseClaim.setIsApproved(approve);

        final Call<BaseAddResponse> save = apiClient.create(ExpenseClaimApi.class).update(this.expenseClaim);

        showProgress();
        save.enqueue(new Callback<BaseAddResponse>() {

            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> apiResponse) {
                ExpenseClaimDetailsActivity.this.hideProgress();
                try {

                    if (apiResponse.code() == 401) {
                        TokenHelper.refreshToken(ExpenseClaimDetailsActivity.this.context);
                        ExpenseClaimDetailsActivity.this.showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else if (apiResponse.isSuccessful() || apiResponse.body() != null) {
                        ExpenseClaimDetailsActivity.this.handleApprovalResponse(apiResponse.body(), approve);
                    } else {

                        // The error body carries the same response structure
                        String message = apiResponse.errorBody().string();

                        ObjectMapper mapper = new ObjectMapper();
                        BaseAddResponse expenseClaimResponse = mapper.readValue(message, BaseAddResponse.class);
                        // The error body is parsed as BaseAddResponse and handled with the same
                        // approve flag, so the failure text comes from the server reply.
                        ExpenseClaimDetailsActivity.this.handleApprovalResponse(expenseClaimResponse, approve);
                    }
                } catch (Exception exception) {

                    exception.printStackTrace();
                    ExpenseClaimDetailsActivity.this.showErrorDialog(R.string.dialog_title_error, exception.getMessage());
                }
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable t) {
                ExpenseClaimDetailsActivity.this.hideProgress();
                ExpenseClaimDetailsActivity.this.showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_expense_claim_details);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras expenseClaim stays null and loadDetails requests nothing.
            this.expenseClaim = (ExpenseClaimDTO) extras.getSerializable("EXPENSE_CLAIM_KEY");
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();


        // Requires bindViews to have set the buttons before the listeners are attached.
        this.editButton.setOnClickListener(view -> ExpenseClaimDetailsActivity.this.onEditClick(view));


        this.approveButton.setOnClickListener(view -> ExpenseClaimDetailsActivity.this.onApproveClick(view));


        this.rejectButton.setOnClickListener(view -> ExpenseClaimDetailsActivity.this.onRejectClick(view));

    }

    @Override
    protected void loadData() {
        super.loadData();
        // Starts the server refresh; the screen is redrawn from handleDetailsResponse when the
        // reply arrives.
        loadDetails();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        this.userView = findViewById(R.id.tv_user);
        this.dateView = findViewById(R.id.tv_date);
        this.subTypeView = findViewById(R.id.tv_sub_type);
        this.marketView = findViewById(R.id.tv_market);
        this.billingOrgView = findViewById(R.id.tv_billing_organization);
        this.syncStatusView = findViewById(R.id.tv_sync_status);
        this.noDataView = findViewById(R.id.tv_no_data);
        this.subTypeTitleView = findViewById(R.id.tv_sub_type_title);
        this.detailContainer = findViewById(R.id.ll_expense_claim_details);
        this.editButton = findViewById(R.id.btn_edit);
        this.rejectButton = findViewById(R.id.btn_reject);
        this.approveButton = findViewById(R.id.btn_approve);
    }

    @Override
    protected void populateViews() {
        // Each show method reads expenseClaim, so this redraws everything from the claim held at
        // the time of the call.
        super.populateViews();
        showUser();
        showExpenseDate();
        showSubType();
        showMarket();
        showBillingOrg();
        showSyncStatus();
        showDetailList();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // Edit follows canEdit, while approve and reject both follow canApprove, so they are
        // always enabled or disabled together.
        setViewEnabled(this.editButton, StringUtils.isTrue(this.expenseClaim.getCanEdit()));
        setViewEnabled(this.approveButton, StringUtils.isTrue(this.expenseClaim.getCanApprove()));
        setViewEnabled(this.rejectButton, StringUtils.isTrue(this.expenseClaim.getCanApprove()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
