/*
 * Shows a filterable list of visits fetched from the server. On the pending list it also lets an
 * approver select visits and approve or reject them in bulk. Intent extras set the visit target,
 * an optional distributor, customer or project, and the list type. onPostInit turns the type into
 * an approval status filter and a seven-day date range, and fetchVisits sends these as search
 * criteria. showVisitList stores the result in lstVisits and rebuilds the adapter and count, while
 * filter, detail and approval results return through onActivityResult and onResult, which reload
 * with the current filters.
 */
package com.dalveno.generic.ui.visit;

import com.dalveno.generic.dto.BaseEntityDTO;
import com.dalveno.generic.dto.BulkApprovalDTO;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.VisitDTO;
import com.dalveno.generic.response.VisitListResponse;
import com.dalveno.generic.response.VisitListResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import exception.MissingDataException;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;

import helper.ApiClientProvider;
import helper.PermissionChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.VisitApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import enums.ApprovalStatusFilter;
import enums.PermissionKey;
import onReceiveResponse.VisitFor;

import adapter.VisitAdapter;

import showDetailProducts.ProjectEntry;

import task.BulkApprovalTask;

import utils.DateUtils;
import u9.ValidationUtils;
import utils.UiUtils;

/**
 * Activity to show Visit List of a Distributor, Customer, Project
 */
public class VisitListActivity extends BaseActivity implements ClaimResponseListener {

    private EditText etSearch;
    private ImageView ivFilter;
    private CheckBox cbSelectAll;
    private TextView tvVisitCount;
    private LinearLayout layoutApprove;
    private ListView lvVisits;
    private Button btnApprove;
    private Button btnReject;

    private DistributorDTO distributor;
    private CustomerDTO customer;
    private ProjectEntry site;

    /**
     * Current filters sent by fetchVisits. A successful filter result under request code 1001
     * overwrites all three.
     */
    private String approveStatusFilter;
    private Calendar startDateFilter;
    private Calendar endDateFilter;
    /**
     * List type from the VISIT_TYPE extra. It starts empty, so the string comparisons in
     * readIntentExtras and onPostInit still have a value when the extra is absent.
     */
    private String type = "";
    /**
     * Visits from the last accepted response. It is null until one arrives, and updateVisitCount
     * then shows a count of 0.
     */
    private List<? extends VisitDTO> lstVisits;
    private String visitFor;
    private boolean readOnly = false;
    /**
     * True only for PENDING_VISIT_LIST. It drives select-all visibility, selectable adapter rows
     * and the approval bar.
     */
    private boolean approverInterface = false;

    /** Adapter for visit list **/
    private VisitAdapter lvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_visit_list);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default: visitFor stays null and type stays empty,
        // which onPostInit maps to ALL.
        if (extras == null) return;
        visitFor = extras.getString("VISIT_FOR", "");
        type = extras.getString("VISIT_TYPE", "");

        // An entity is read only when visitFor and the matching history type agree. For example,
        // the customer target with the distributor history type leaves all three entity fields
        // null, so no entity id is sent.
        if (ValidationUtils.isEqual(visitFor, VisitFor.VISIT_FOR_DISTRIBUTOR.getName())) {
            if (ValidationUtils.isEqual(
                    type, "VISIT_HISTORY_FROM_DISTRIBUTOR")) {
                distributor =
                        (DistributorDTO)
                                extras.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                readOnly = true;
            }
        } else if (ValidationUtils.isEqual(visitFor, VisitFor.VISIT_FOR_CUSTOMER.getName())) {
            if (ValidationUtils.isEqual(
                    type, "VISIT_HISTORY_FROM_CUSTOMER")) {
                customer =
                        (CustomerDTO)
                                extras.getSerializable("CUSTOMER_DETAILS_KEY");
                readOnly = true;
            }
        } else if (ValidationUtils.isEqual(visitFor, VisitFor.VISIT_FOR_PROJECT.getName())) {
            if (ValidationUtils.isEqual(type, "VISIT_HISTORY_FROM_PROJECT")) {
                site = (ProjectEntry) extras.getSerializable("site");
                readOnly = true;
            }
        }

        // Only the pending list gets the approver controls. Approved, rejected and history lists
        // stay view-only for selection.
        if(ValidationUtils.isEqual(type, "PENDING_VISIT_LIST")) {
            approverInterface = true;
        }

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        cbSelectAll.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reacts only while the user is pressing the box, so a setChecked call
                        // from code does not select or clear every row.
                        if (buttonView.isPressed() && null != lvAdapter) {
                            lvAdapter.setSelectAll(isChecked);
                        }
                    }
                });

        lvVisits.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        etSearch.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {}

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Text typed before the first adapter exists is applied by updateAdapter,
                        // which reapplies the current search text to each new adapter.
                        if (null == lvAdapter) return;
                        lvAdapter.getFilter().filter(s.toString());
                    }
                });

        ivFilter.setOnClickListener(v -> onFilterClick(v));

        btnApprove.setOnClickListener(v -> onApproveClick(v));

        btnReject.setOnClickListener(v -> onRejectClick(v));
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Every reload goes through fetchVisits, so it always uses the current filter fields.
        fetchVisits();
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        ApprovalStatusFilter statusFilter;
        // PENDING, APPROVED and REJECTED list types pick that status. Any other type, including
        // the history types and an empty type, falls to ALL.
        if(ValidationUtils.isEqual(type, "PENDING_VISIT_LIST")) {
          statusFilter = ApprovalStatusFilter.PENDING;
        }else if(ValidationUtils.isEqual(type, "APPROVED_VISIT_LIST")) {
            statusFilter = ApprovalStatusFilter.APPROVED;
        } else if(ValidationUtils.isEqual(type,"REJECTED_VISIT_LIST")){
            statusFilter = ApprovalStatusFilter.REJECTED;
        } else if(ValidationUtils.isEqual(type, "VISIT_HISTORY_FROM_REPORT")
                || ValidationUtils.isEqual(type, "VISIT_HISTORY_FROM_DISTRIBUTOR")
                || ValidationUtils.isEqual(type,"VISIT_HISTORY_FROM_CUSTOMER")
                || ValidationUtils.isEqual(type, "VISIT_HISTORY_FROM_PROJECT")){
            statusFilter = ApprovalStatusFilter.ALL;
        } else {
            statusFilter = ApprovalStatusFilter.ALL;
        }
        // The enum constant name is what the search criteria carry until the filter screen
        // replaces it.
        approveStatusFilter = statusFilter.name();
        // The default window starts seven days before the current moment and ends at the current
        // moment; the time of day is kept in both.
        startDateFilter = Calendar.getInstance();
        endDateFilter = Calendar.getInstance();
        startDateFilter.add(Calendar.DATE, -7);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        lvVisits = findViewById(R.id.list_visit);
        etSearch = findViewById(R.id.et_search);
        ivFilter = findViewById(R.id.iv_filter);
        layoutApprove = findViewById(R.id.ll_approval);
        tvVisitCount = findViewById(R.id.tv_visit_count);
        cbSelectAll = findViewById(R.id.cb_visit_select_all);
        btnApprove = findViewById(R.id.btn_approve);
        btnReject = findViewById(R.id.btn_reject);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        updateAdapter();
        // If this runs before a fetch, lstVisits is still null, so the adapter receives null and
        // the count shows 0.
        updateVisitCount();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // Both approval controls depend on the APPROVE_VISIT permission together with the
        // pending-list flag.
        setVisibilityByPermission(layoutApprove, PermissionKey.APPROVE_VISIT, approverInterface);
        setVisibilityByPermission(cbSelectAll, PermissionKey.APPROVE_VISIT, approverInterface);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2002 is not started from this class. A REFRESH command reloads, and
        // VISIT_NOT_STARTED also closes this list. This branch returns early, so it never reaches
        // the shared reload at the end.
        if (requestCode == 2002) {
            if (resultCode == RESULT_OK) {
                if (null == data) return;
                Bundle extras = data.getExtras();
                if (null == extras) return;
                String command = extras.getString("COMMAND");
                if (ValidationUtils.isEqual(command, "REFRESH")) {
                    loadData();
                }
                boolean orderNotStarted = extras.getBoolean("VISIT_NOT_STARTED", false);
                if(orderNotStarted){
                    finish();
                }

            }
            return;
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if (null == data) return;
                Bundle bundle = data.getExtras();
                if (null == bundle) return;
                approveStatusFilter =
                        bundle.getString("FILTER_APPROVE_STATUS");
                startDateFilter =
                        (Calendar) bundle.getSerializable("FILTER_START_DATE");
                endDateFilter =
                        (Calendar) bundle.getSerializable("FILTER_END_DATE");
            } else {
                return;
            }
        } else if (requestCode == 2003) {
            if (resultCode == RESULT_OK) {
                if (null == data) return;
                Bundle bundle = data.getExtras();
                if (null == bundle) return;
                boolean actionOccurred =
                        bundle.getBoolean("ACTION_OCCURRED", false);
                if (!actionOccurred) return;
            } else {
                return;
            }
        } else {
            return;
        }
        // Reached only for an OK filter result, or for a detail result that reports an action.
        loadData();
    }


    @Override
    public void onResult(ApiResult resultEvent) {
        if (null == resultEvent) return;
        // Only bulk approval results are handled; other actions are ignored.
        if (ValidationUtils.isEqual(resultEvent.getKey(), BulkApprovalTask.ACTION)) {
            try {
                if (resultEvent.getData() instanceof ApiError) {
                    // Throwing here jumps to the catch. The task has already shown the refusal,
                    // and the list, which the refusal left unchanged, is not refreshed.
                    throw new Exception();
                }
                UiUtils.showDialog(
                        this,
                        R.string.dialog_title_success,
                        R.string.operation_successful);
                // A successful bulk approval refetches with the same filters, so approved or
                // rejected visits leave a pending list.
                fetchVisits();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void openVisitDetails(int position) {
        if(null == lvAdapter) return;
        Intent intent = new Intent(this, VisitDetailsActivity.class);
        intent.putExtra("VISIT_FOR", visitFor);
        // The visit object travels as an extra. Request code 2003 routes the detail screen's
        // result back to onActivityResult.
        intent.putExtra("VISIT_DETAILS_KEY", lvAdapter.getItem(position));
        startActivityForResult(intent, 2003);
    }

    private void openFilter() {
        Intent intent = new Intent(this, VisitListFilterActivity.class);
        // The current filters are handed over so the filter screen opens with them preselected;
        // its result returns under code 1001.
        intent.putExtra("FILTER_APPROVE_STATUS", approveStatusFilter);
        intent.putExtra("FILTER_START_DATE", startDateFilter);
        intent.putExtra("FILTER_END_DATE", endDateFilter);
        startActivityForResult(intent, 1001);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openVisitDetails(position);
    }

    private void onFilterClick(View v) {
        openFilter();
    }

    private void showVisitList(VisitListResponse response) {
        try {
            // checkResponse runs first. A missing data object or content list becomes a
            // MissingDataException whose message is shown in the error dialog.
            checkResponse(response);
            VisitListResponseData responseData = response.getData();
            if (null == responseData) throw new MissingDataException("Data");
            List<VisitDTO> data = responseData.getContent();
            if (null == data) throw new MissingDataException("No Data");
            // An empty list shows a notice but still replaces lstVisits, so previous rows and the
            // old count are cleared.
            if (data.size() == 0) {
                showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
            }
            lstVisits = data;
            updateVisitCount();
            updateAdapter();
        } catch (Exception ex) {
            showErrorDialog(R.string.dialog_title_error, ex.getMessage());
        }
    }

    private void updateVisitCount() {
        Integer count = 0;
        if (lstVisits != null) {
            count = lstVisits.size();
        }

        // Select-all is hidden when there are no rows or when this is not the pending list.
        if(count == 0 || !approverInterface) {
            cbSelectAll.setVisibility(View.GONE);
        }else {
            cbSelectAll.setVisibility(View.VISIBLE);
        }
        if (null != lstVisits) {
            tvVisitCount.setText(String.valueOf(count));
        } else {
            tvVisitCount.setText("0");
        }
    }

    private void updateAdapter() {
        // A new adapter is built on every call, and selections held by the previous one are
        // dropped because submitApproval reads only the current lvAdapter. Rows are selectable
        // only when the user holds APPROVE_VISIT and this is the pending list.
        if(PermissionChecker.hasPermission(this,PermissionKey.APPROVE_VISIT) && approverInterface) {
             lvAdapter = new VisitAdapter(this, lstVisits, Boolean.TRUE);
        }else{
            lvAdapter = new VisitAdapter(this, lstVisits, Boolean.FALSE);
        }
        lvVisits.setAdapter(lvAdapter);
        String query = etSearch.getText().toString();
        if (!query.isEmpty()) lvAdapter.getFilter().filter(query);
    }


    private void fetchVisits() {
        VisitApi api =
                ApiClientProvider.get(this)
                        .create(VisitApi.class);
        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        searchCriteria.setApproveFilter(approveStatusFilter);
        searchCriteria.setVisitFor(visitFor);
        // Entity ids are added only when set. A list opened from the option screen is therefore
        // narrowed by visitFor, status and dates alone.
        if (null != distributor) {
            searchCriteria.setDistributorId(distributor.getId());
        }
        if (null != customer) {
            searchCriteria.setCustomerId(customer.getId());
        }
        if (null != site) {
            searchCriteria.setProjectId(site.getId());
        }
        // Both dates are formatted through DateUtils, so they must be non-null Calendar values
        // from onPostInit or the filter result.
        searchCriteria.setFromDate(DateUtils.formatDate(startDateFilter));
        searchCriteria.setToDate(DateUtils.formatDate(endDateFilter));

        Call<VisitListResponse> call = api.getVisits(searchCriteria);

        showProgress();
        // The request runs asynchronously. Both callbacks hide the progress shown just before.
        call.enqueue(
                new Callback<VisitListResponse>() {
                    @Override
                    public void onResponse(
                            Call<VisitListResponse> call, Response<VisitListResponse> response) {
                        hideProgress();
                        try {
                            // An expired session triggers a token refresh and a message. The list
                            // is not reloaded, so another fetch has to be triggered.
                            if (response.code() == 401) {
                                TokenHelper.refreshToken(context);
                                showErrorDialog(
                                        R.string.dialog_title_error,
                                        R.string.common_refresh_token_updated);
                            } else if (response.isSuccessful()
                                    || null != response.body()) {
                                showVisitList(response.body());
                            } else {
                                // Error bodies are parsed with Jackson as a VisitListResponse, so
                                // showVisitList can report the server's error through
                                // checkResponse. A body that cannot be read shows a generic
                                // error.
                                String json = response.errorBody().string();
                                ObjectMapper objectMapper = new ObjectMapper();
                                VisitListResponse data = objectMapper.readValue(json, VisitListResponse.class);
                                showVisitList(data);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            UiUtils.showDialog(
                                    VisitListActivity.this,
                                    R.string.dialog_title_error,
                                    R.string.common_network_error_message);
                        }
                    }

                    @Override
                    public void onFailure(Call<VisitListResponse> call, Throwable t) {
                        // A transport failure shows a generic network error, and the current list
                        // stays as it was.
                        hideProgress();
                        UiUtils.showDialog(
                                VisitListActivity.this,
                                R.string.dialog_title_error,
                                R.string.common_network_error_message);
                    }
                });
    }

    private void approveAll(){
        submitApproval(true);
    }

    private void rejectAll(){
        submitApproval(false);
    }

    private void submitApproval(boolean status){
        // Ids come from the current adapter, and a null set sends nothing. status true approves
        // every selected visit and false rejects them, all in one request.
        Set<Long> selectedIds = lvAdapter.getSelectedIds();
        if(null == selectedIds) return;
        BulkApprovalDTO bulkApproval = new BulkApprovalDTO();
        bulkApproval.setIdList(new ArrayList<>(selectedIds));
        bulkApproval.setIsApproved(status);
        // The activity is passed as both arguments. Completion arrives in onResult, which alerts
        // and refetches on success.
        BulkApprovalTask task = new BulkApprovalTask(this, this);
        task.execute(bulkApproval);
    }

    private void onApproveClick(View view) {
        approveAll();
    }

    private void onRejectClick(View view) {
        rejectAll();
    }
}
