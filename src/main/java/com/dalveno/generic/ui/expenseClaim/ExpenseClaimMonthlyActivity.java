/*
 * Shows expense claims for a date range, fetched from the expense-claim search API, and lets a
 * user with approval permission tick claims and approve or reject them in bulk. The TYPE extra
 * picks the search mode: the current user's own claims, a given user's claims, or other users'
 * pending claims with name and code columns shown. The range starts on the first of the current
 * month and runs to now; the filter screen can replace it, along with the status. Each successful
 * load replaces expenseClaims, and populateViews then rebuilds one row per claim. Row checkboxes
 * are drawn from selectedIds, which outlives reloads. A successful bulk action in onResult clears
 * the selection and reloads.
 */
package com.dalveno.generic.ui.expenseClaim;

import exception.MissingDataException;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveno.generic.dto.BaseEntityDTO;
import com.dalveno.generic.dto.BulkApprovalDTO;
import com.dalveno.generic.dto.ExpenseClaimDTO;
import com.dalveno.generic.dto.ExpenseClaimDetailDTO;
import com.dalveno.generic.dto.ExpenseTypeDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.generic.response.ExpenseClaimListResponse;
import com.dalveno.generic.response.ExpenseClaimListResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import base.BaseActivity;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import helper.ApiClientProvider;
import helper.PermissionChecker;
import helper.UserUtils;

import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ExpenseClaimApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import api.ApiError;
import api.ClaimResponseListener;
import api.ApiResult;
import auth.TokenHelper;

import enums.ApprovalStatusFilter;
import enums.PermissionKey;

import requests.BulkApprovalRequest;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

public class ExpenseClaimMonthlyActivity
    extends BaseActivity
        implements ClaimResponseListener {

    // region Properties
    private String claimType;
    /**
     * Set for MY_EXPENSE_CLAIM (current user) and FIELD_FORCE_EXPENSE_CLAIM (from the intent);
     * otherwise null, and it is sent as a search criterion either way.
     */
    private Long userId;
    /**
     * Set only in the pending view, to the current user's id, so the search can leave out that
     * user's own claims.
     */
    private Long notUserId;
    /**
     * Name of an ApprovalStatusFilter value; set by the pending view or by the filter screen's
     * result, and null when neither gave one.
     */
    private String approveStatus;
    /**
     * Both dates go to the search as from/to dates, and endDate alone drives the month label; the
     * filter result replaces both.
     */
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Null means nothing is selected. selectAll(false) resets it to null, and sendBulkApproval
     * does nothing while it is null. Ids stay in the set across list reloads until a bulk action
     * succeeds.
     */
    private Set<Long> selectedIds;
    /**
     * True only in the pending view; it shows the name and code header cells and row cells.
     */
    private boolean showExtraFields = false;
    /**
     * Read once in createHelpers; it controls the checkbox column and the approve and reject
     * buttons.
     */
    private boolean canApprove;

    /**
     * Replaced only by handleListResponse after the response passes its checks, so a failed load
     * leaves the previous rows in place.
     */
    private List<ExpenseClaimDTO> expenseClaims;

    // region Views
    private TextView monthYearView;
    private LinearLayout expenseClaimDataLayout;
    private LinearLayout noDataLayout;
    private CheckBox selectAllCheckBox;
    private View checkboxTitleBorder;
    private TextView nameTitleView;
    private View nameTitleBorder;
    private TextView codeTitleView;
    private View codeTitleBorder;
    private Button approveButton;
    private Button rejectButton;
    private Button multipleAddButton;

    // endregion
    // endregion

    // region Override Methods
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_expense_claim_monthly);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing or unknown TYPE leaves userId, notUserId and approveStatus null and
            // showExtraFields false.
            claimType = extras.getString("TYPE");
            if (ValidationUtils.isEqual(claimType, "MY_EXPENSE_CLAIM")) {
                userId = UserUtils.getUserId(this);
            } else if (ValidationUtils.isEqual(claimType, "FIELD_FORCE_EXPENSE_CLAIM")) {
                // Bundle.getLong returns 0 when the key is absent, so userId becomes 0 rather than
                // null in that case.
                userId = extras.getLong("USER_ID_KEY");
            } else if (ValidationUtils.isEqual(claimType, "FIELD_FORCE_PENDING_EXPENSE_CLAIM")) {
                notUserId = UserUtils.getUserId(this);
                // The pending view starts filtered to pending claims; the filter screen can later
                // change the status.
                approveStatus = ApprovalStatusFilter.PENDING.name();
                showExtraFields = true;
            }
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        multipleAddButton.setOnClickListener(this::onMultipleAddClick);
        selectAllCheckBox.setOnCheckedChangeListener(this::onSelectAllChanged);
        approveButton.setOnClickListener(this::onApproveClick);
        rejectButton.setOnClickListener(this::onRejectClick);
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadExpenseClaims();
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // Default range: the same time of day on the 1st of this month up to now, e.g. on the 15th
        // it covers the 1st through the 15th.
        endDate = Calendar.getInstance();
        startDate = Calendar.getInstance();
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        // Checked once, so a permission change during the screen's life has no effect until it is
        // recreated.
        canApprove =
                PermissionChecker.hasPermission(this, PermissionKey.APPROVE_EXPENSE_CLAIM);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        monthYearView = findViewById(R.id.tv_month_year);
        expenseClaimDataLayout = findViewById(R.id.ll_expense_claim_data);
        noDataLayout = findViewById(R.id.ll_expense_claim_no_data);

        selectAllCheckBox = findViewById(R.id.cb_all);
        checkboxTitleBorder = findViewById(R.id.border_checkbox_title);
        nameTitleView = findViewById(R.id.tv_name);
        nameTitleBorder = findViewById(R.id.border_name);
        codeTitleView = findViewById(R.id.tv_code);
        codeTitleBorder = findViewById(R.id.border_code);
        approveButton = findViewById(R.id.btn_approve);
        rejectButton = findViewById(R.id.btn_reject);
        multipleAddButton = findViewById(R.id.btn_multiple_add);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        updateMonthYear();
        refreshList();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // The third argument limits the multiple-add button to the MY_EXPENSE_CLAIM view.
        setVisibilityByPermission(multipleAddButton,
                PermissionKey.ADD_EXPENSE_CLAIM,
                ValidationUtils.isEqual(claimType, "MY_EXPENSE_CLAIM"));
        setVisible(selectAllCheckBox, canApprove);
        setVisible(checkboxTitleBorder, canApprove);
        setVisible(nameTitleView, showExtraFields);
        setVisible(nameTitleBorder, showExtraFields);
        setVisible(codeTitleView, showExtraFields);
        setVisible(codeTitleBorder, showExtraFields);
        // Approve and reject stay hidden in the user's own-claims view even with approval
        // permission.
        setVisible(approveButton, canApprove && !ValidationUtils.isEqual(claimType, "MY_EXPENSE_CLAIM"));
        setVisible(rejectButton, canApprove && !ValidationUtils.isEqual(claimType, "MY_EXPENSE_CLAIM"));
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1001 is the request code used by openFilter; results from multiple add (1019) and
            // details (1003) fall to default and trigger no reload.
            case 1001:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // If the filter screen sent no status, getString yields null and the next
                        // search carries no approval filter.
                        approveStatus = extras.getString("FILTER_APPROVE_STATUS");
                        startDate = (Calendar) extras.getSerializable("FILTER_START_DATE");
                        endDate = (Calendar) extras.getSerializable("FILTER_END_DATE");
                        // Reloads with the new criteria; the month label and rows update when the
                        // response arrives.
                        loadData();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Drawable syncIcon =
                DrawableCompat.wrap(getResources().getDrawable(R.drawable.baseline_sync_white_36));
        DrawableCompat.setTint(syncIcon, ContextCompat.getColor(this, R.color.colorBlack));
        // Item id 0 (refresh) and id 1 (filter) are the ids that onOptionsItemSelected switches
        // on.
        menu.add(0, 0,
                0, getResources().getString(R.string.refresh))
                .setIcon(syncIcon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        Drawable filterIcon =
                DrawableCompat.wrap(getResources().getDrawable(R.drawable.round_tune_white_48));
        DrawableCompat.setTint(filterIcon, ContextCompat.getColor(this, R.color.colorBlack));
        menu.add(0, 1,
                1, getResources().getString(R.string.common_filter))
                .setIcon(filterIcon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 0:
                loadExpenseClaims();
                return true;
            case 1:
                openFilter();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(ApiResult result) {
        if (result == null) {
            return;
        }
        // Only results keyed with the bulk approval action are handled; any other key is ignored.
        if (ValidationUtils.isEqual(result.getKey(), BulkApprovalRequest.ACTION)) {
            try {
                // An ApiError result jumps to the catch, where it is only logged; the selection is
                // kept and no dialog is shown.
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                UiUtils.showDialog(this,
                        R.string.dialog_title_success,
                        R.string.operation_successful);
                // Selection is cleared before the reload so the rebuilt rows come back unchecked;
                // the setChecked call fires the listener, but its isPressed check keeps selectAll
                // from running.
                selectedIds = null;
                selectAllCheckBox.setChecked(false);
                loadExpenseClaims();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // endregion

    // region OnClick Methods
    private void onMultipleAddClick(View view) {
        startMultipleAdd();
    }

    private void onSelectAllChanged(CompoundButton view, boolean isChecked) {
        // Programmatic setChecked calls also reach this listener; isPressed lets only a user's tap
        // change the selection.
        if (view.isPressed()) {
            selectAll(isChecked);
        }
    }

    private void onApproveClick(View view) {
        approveSelected();
    }

    private void onRejectClick(View view) {
        rejectSelected();
    }

    private void onItemChecked(ExpenseClaimDTO expenseClaim, CompoundButton view, boolean isChecked) {
        // Same guard as select-all: only a tap by the user updates selectedIds.
        if (view.isPressed()) {
            updateSelection(expenseClaim.getId(), isChecked);
        }
    }

    private void onItemClick(ExpenseClaimDTO expenseClaim, View view) {
        openDetails(expenseClaim);
    }
    // endregion

    // region Public Methods
    public void selectAll(boolean isChecked) {
        // Checking adds every non-null claim id in the current list to the existing set, so ids
        // kept from earlier lists stay selected too.
        if (isChecked) {
            if (selectedIds == null) {
                selectedIds = new HashSet<>();
            }
            if (expenseClaims != null) {
                for (BaseEntityDTO dto : expenseClaims) {
                    if (dto == null) {
                        continue;
                    }
                    // Claims with a null id are skipped inside updateSelection.
                    updateSelection(dto.getId(), isChecked);
                }
            }
        } else {
            // Unchecking drops the whole set, including ids from claims no longer listed.
            selectedIds = null;
        }
        // Rows are rebuilt so each checkbox reflects the new set.
        refreshList();
    }
    // endregion

    // region Private Methods
    private void updateSelection(Long id, boolean isChecked) {
        // The set is created before the null-id check, so after this call selectedIds is never
        // null.
        if (selectedIds == null) {
            selectedIds = new HashSet<>();
        }
        if (id == null) {
            return;
        }
        if (isChecked) {
            selectedIds.add(id);
        } else {
            selectedIds.remove(id);
        }
    }

    /**
     * Builds the search from the current fields and runs it asynchronously; a progress indicator
     * shows until either callback hides it.
     */
    private void loadExpenseClaims() {
        // retrieving the api client
        Retrofit apiClient = ApiClientProvider.get(this);
        // building request parameters
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setUserId(userId);
        criteria.setNotUserId(notUserId);
        criteria.setApproveFilter(approveStatus);
        // Both ends are formatted by DateUtils from the Calendar fields, so a filter result
        // replaces both ends of the range.
        criteria.setFromDate(DateUtils.formatDate(startDate));
        criteria.setToDate(DateUtils.formatDate(endDate));
        criteria.setSortBy("date");
        // calling the api
        ExpenseClaimApi api = apiClient.create(ExpenseClaimApi.class);
        Call<ExpenseClaimListResponse> call = api.search(criteria);
        showProgress();
        call.enqueue(new Callback<ExpenseClaimListResponse>() {
            @Override
            public void onResponse(
                    Call<ExpenseClaimListResponse> call,
                    Response<ExpenseClaimListResponse> response) {
                hideProgress();
                try {
                    // On 401 the token is refreshed and the user is told to retry; the list is not
                    // reloaded automatically.
                    if (response.code() == 401) {
                        // session expired: refresh the token and ask the user to retry
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error,
                                R.string.common_refresh_token_updated);
                    } else if (!response.isSuccessful() && response.body() == null) {
                        // unsuccessful responses still carry the list payload in the error body
                        String json = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        ExpenseClaimListResponse listResponse =
                                mapper.readValue(json, ExpenseClaimListResponse.class);
                        // The parsed payload goes through the same checks as a success, so the
                        // server's error reaches the user through handleListResponse.
                        handleListResponse(listResponse);
                    } else {
                        handleListResponse(response.body());
                    }
                } catch (Exception ex) {
                    // Any error in this block, including an unreadable error body, is logged and
                    // reported in an error dialog; the old list stays.
                    ex.printStackTrace();
                    UiUtils.showDialog(ExpenseClaimMonthlyActivity.this,
                            R.string.dialog_title_error,
                            R.string.common_network_error_message);
                }
            }

            @Override
            public void onFailure(Call<ExpenseClaimListResponse> call, Throwable t) {
                // Transport failure: only a dialog is shown, and the previous list and selection
                // stay.
                hideProgress();
                UiUtils.showDialog(ExpenseClaimMonthlyActivity.this,
                        R.string.dialog_title_error,
                        R.string.common_network_error_message);
            }
        });
    }

    private void approveSelected() {
        sendBulkApproval(true);
    }

    private void rejectSelected() {
        sendBulkApproval(false);
    }

    /**
     * isApproved true approves the selected claims and false rejects them; the ids may include
     * claims from earlier loads, since selections survive reloads.
     */
    private void sendBulkApproval(boolean isApproved) {
        if (selectedIds == null) {
            return;
        }
        BulkApprovalDTO dto = new BulkApprovalDTO();
        // The set is copied into a new list, so changes to the selection after this call don't
        // alter the request.
        dto.setIdList(new ArrayList<>(selectedIds));
        dto.setIsApproved(isApproved);
        BulkApprovalRequest request = new BulkApprovalRequest(this, this);
        // The outcome is handled in onResult under the BulkApprovalRequest.ACTION key.
        request.execute(dto);
    }

    /**
     * Passes the current status and dates so the filter screen opens on them; its result returns
     * through onActivityResult with code 1001.
     */
    private void openFilter() {
        Intent intent = new Intent(this, ExpenseClaimMonthlyFilterActivity.class);
        intent.putExtra("FILTER_APPROVE_STATUS", approveStatus);
        intent.putExtra("FILTER_START_DATE", startDate);
        intent.putExtra("FILTER_END_DATE", endDate);
        startActivityForResult(intent, 1001);
    }

    private void handleListResponse(ExpenseClaimListResponse response) {
        try {
            // Any exception in these checks, such as a MissingDataException, shows its message in
            // an error dialog and leaves expenseClaims unchanged.
            checkResponse(response);
            ExpenseClaimListResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            List<ExpenseClaimDTO> list = data.getContent();
            if (list == null) {
                throw new MissingDataException("List");
            }
            // An empty list still replaces the old one after the notice, so the no-data layout is
            // shown.
            if (list.size() == 0) {
                showErrorDialog(R.string.dialog_title_success,
                        R.string.common_no_data);
            }
            expenseClaims = list;
            // Rebuilds the month label and all rows from the new list.
            populateViews();
        } catch (Exception ex) {
            showErrorDialog(R.string.dialog_title_error,
                    ex.getMessage());
        }
    }

    private void startMultipleAdd() {
        Intent intent = new Intent(this, ExpenseClaimMultipleAddActivity.class);
        // Code 1019 is not handled in onActivityResult, so returning from multiple add does not
        // reload; the refresh menu item does.
        startActivityForResult(intent, 1019);
    }

    private void openDetails(ExpenseClaimDTO expenseClaim) {
        Intent intent = new Intent(this, ExpenseClaimDetailsActivity.class);
        intent.putExtra("EXPENSE_CLAIM_KEY", expenseClaim);
        intent.putExtra("TYPE", claimType);
        // Code 1003 is likewise not handled, so changes made in the details screen show only after
        // a refresh.
        startActivityForResult(intent, 1003);
    }


    // region UI Methods
    private void updateMonthYear() {
        // Only endDate sets the label, so a range across months shows the month of its end date.
        String monthYear = DateUtils.formatMonthYear(endDate);
        monthYearView.setText(UiUtils.getDisplayText(this, monthYear));
    }

    private void refreshList() {
        if (ValidationUtils.isEmpty(expenseClaims)) {
            noDataLayout.setVisibility(View.VISIBLE);
            expenseClaimDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            expenseClaimDataLayout.setVisibility(View.VISIBLE);
            // Old rows are removed first so a rebuild doesn't duplicate them; in the empty branch
            // they stay inside the hidden layout.
            expenseClaimDataLayout.removeAllViews();
            for (ExpenseClaimDTO expenseClaim : expenseClaims) {
                View view = createItemView(expenseClaim);
                if (view == null) {
                    continue;
                }
                expenseClaimDataLayout.addView(view);
            }
        }
    }

    private View createItemView(ExpenseClaimDTO expenseClaim) {
        if (expenseClaim == null) {
            return null;
        }
        LayoutInflater inflater =
                LayoutInflater.from(this);
        // Inflated with a null parent, so the root's layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.listitem_expense_claim_monthly_report, null);
        CheckBox checkBox = view.findViewById(R.id.cb_item);
        View checkboxBorder = view.findViewById(R.id.border_checkbox);
        TextView dateView = view.findViewById(R.id.tv_date);
        TextView statusView = view.findViewById(R.id.tv_status);
        TextView nameView = view.findViewById(R.id.tv_name);
        View nameBorder = view.findViewById(R.id.border_name);
        TextView codeView = view.findViewById(R.id.tv_code);
        View codeBorder = view.findViewById(R.id.border_code);
        TextView typeView = view.findViewById(R.id.tv_type);
        TextView amountView = view.findViewById(R.id.tv_amount);

        // The check state is set before the listener is attached below, so restoring it doesn't
        // reach onItemChecked.
        if (selectedIds != null && selectedIds.contains(expenseClaim.getId())) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        UiUtils.setVisible(checkBox, canApprove);
        UiUtils.setVisible(checkboxBorder, canApprove);
        // The date cell shows only the day of month, e.g. an expense on the 7th shows 7; if the
        // date can't be parsed the cell keeps its layout default.
        Calendar expenseDate = DateUtils.parseDate(expenseClaim.getExpenseDate());
        if (expenseDate != null) {
            int dayOfMonth = expenseDate.get(Calendar.DAY_OF_MONTH);
            dateView.setText(UiUtils.formatCount(this, dayOfMonth));
            dateView.setTextColor(getResources().getColor(R.color.colorTextBlue));
            dateView.setPaintFlags(dateView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        // These cells are only ever made visible here; outside the pending view they keep the
        // visibility from the row layout.
        if (showExtraFields) {
            nameView.setVisibility(View.VISIBLE);
            nameBorder.setVisibility(View.VISIBLE);
            codeView.setVisibility(View.VISIBLE);
            codeBorder.setVisibility(View.VISIBLE);
        }
        UserDTO userDTO = expenseClaim.getUser();
        if (userDTO != null) {
            nameView.setText(UiUtils.getDisplayText(this, userDTO.getUserName()));
            codeView.setText(UiUtils.getDisplayText(this, userDTO.getUserCode()));
        }
        List<String> statusNames = new ArrayList<>();
        List<String> typeNames = new ArrayList<>();
        List<ExpenseClaimDetailDTO> expenseClaimDetails = expenseClaim.getDetailList();
        if (ValidationUtils.isNotEmpty(expenseClaimDetails)) {
            for (ExpenseClaimDetailDTO expenseClaimDetail : expenseClaimDetails) {
                if (expenseClaimDetail == null) {
                    continue;
                }
                statusNames.add(expenseClaimDetail.getStatus());
                ExpenseTypeDTO expenseTypeDTO = expenseClaimDetail.getExpenseType();
                if (expenseTypeDTO != null) {
                    String type = expenseTypeDTO.getName();
                    if (ValidationUtils.isNotEmpty(type)) {
                        typeNames.add(type);
                    }
                }
            }
        }
        statusView.setText(UiUtils.getStatusText(this, expenseClaim.getStatus()),
                TextView.BufferType.SPANNABLE);
        // The type cell joins the non-empty expense type names of the claim's non-null detail
        // lines.
        typeView.setText(UiUtils.getDisplayText(this, UiUtils.join(typeNames)));
        amountView.setText(UiUtils.formatString(this, R.string.common_double_tv, expenseClaim.getTotalAmount()));
        // Attached after setChecked; each lambda captures its own claim, so a tap updates that
        // claim's id.
        checkBox.setOnCheckedChangeListener((v, c) -> onItemChecked(expenseClaim, v, c));
        // A tap elsewhere on the row opens the claim's details.
        view.setOnClickListener(v -> onItemClick(expenseClaim, v));
        return view;
    }
    // endregion
    // endregion
}
