/*
 * Shows distributor, customer or project visits, fetched from the server or read from a local
 * offline store, and lets a permitted user approve or reject selected pending visits as a batch.
 * Intent extras pick the mode and the default approval-status filter. Every list task and approval
 * task reports back through onResult, which routes each result by its key. A batch runs one visit
 * at a time: approveNextItem or rejectNextItem submits the first selected id, then each approval
 * result submits the next, until currentIndex reaches totalSelected; the counters selectedIds,
 * currentIndex, totalSelected and successCount are shared along the way. The filter and details
 * screens return through onActivityResult, which reloads the online list when their result asks
 * for it.
 */
package com.dalveno.generic.ui.engagement;

import exception.MissingDataException;

import base.BaseActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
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

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.rtm.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import helper.ApproveDailyHelper;
import helper.PermissionChecker;

import projectvisit.ProjectApprovalTask;
import projectvisit.ProjectVisitListTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import distributorvisit.DistributorApprovalTask;
import distributorvisit.DistributorVisitListTask;

import enums.ApprovalStatusFilter;
import enums.ConfigKey;
import enums.PermissionKey;
import onReceiveResponse.VisitFor;

import storage.OfflineVisitStore;

import adapters.EngagementAdapter;

import models.OfflineVisit;

import showDetailProducts.ProjectEntry;

import u9.ValidationUtils;

import customervisit.CustomerApprovalTask;
import customervisit.CustomerVisitListTask;

/**
 * Implements ClaimResponseListener so each list and approval task built here can take this
 * activity as its callback and report to onResult.
 */
public class EngagementListActivity extends BaseActivity implements ClaimResponseListener {

    private ListView visitListView;
    private EditText searchEditText;
    private ImageView filterButton;
    private CheckBox selectAllCheckBox;
    private TextView visitCountText;

    private LinearLayout approvalLayout;
    private Button approveButton;
    private Button rejectButton;

    private Chip offlineChip;
    private Chip onlineChip;
    private ChipGroup chipGroup;
    private CardView requestCard;
    private CardView visitListCard;
    private TextView totalVisitCountText;

    private DistributorDTO distributor;
    private CustomerDTO customer;
    private ProjectEntry project;

    /**
     * Set from the VISIT_TYPE extra; it picks which entity extra is read, whether the list is the
     * pending list, and the default status filter in createHelpers.
     */
    private String visitType = "";
    /**
     * Project mode wins over this flag: every branch checks isForProject first, so isPrimary only
     * chooses between distributor and customer.
     */
    private boolean isPrimary;
    private boolean isForProject;
    private boolean isPendingList = false;
    /**
     * Set by loadOfflineVisits; applyVisibility shows visitListCard only when this is true, the
     * screen was opened from the report menu, and it is not the pending list.
     */
    private boolean hasPendingVisits = false;
    /**
     * True while the offline chip is selected; openDetails passes it on, and onResume rebuilds the
     * offline list when it is set.
     */
    private boolean isOfflineList = false;
    private boolean fromReportMenu = false;

    /**
     * Filled from the online list task's result; updateVisitCount and setupAdapter both read it.
     */
    private List<EngagementDTO> engagementList;
    private List<EngagementDTO> offlineEngagementList;

    /**
     * Holds an ApprovalStatusFilter name, such as the name of PENDING; it goes to the filter
     * screen and to each list task.
     */
    private String approveStatus;
    private Calendar startDate;
    private Calendar endDate;

    /**
     * Shared by the approval tasks and by both progress and result messages, so approve and reject
     * can reuse one submit path.
     */
    private boolean isApproveAction;
    private EngagementAdapter adapter;
    private boolean canAddSummary;
    /**
     * Set in applyVisibility; setupAdapter enables row selection only when this is true and the
     * list is the pending list.
     */
    boolean canApprove = false;

    /**
     * Batch state: the selected ids, how many were selected, the index of the next id to submit,
     * and how many results succeeded; resetCounters zeroes the last two.
     */
    private List<Long> selectedIds = null;
    int totalSelected = 0;
    int currentIndex = 0;
    int successCount = 0;

    /**
     * Non-null while a batch is running; dismissProgress sets it back to null, and onResume reads
     * that as no batch in flight.
     */
    private ProgressDialog progressDialog;
    /**
     * Each submit replaces the matching field with a new task, so these hold only the most recent
     * task of each kind.
     */
    private DistributorApprovalTask distributorApprovalTask;
    private CustomerApprovalTask customerApprovalTask;
    private ProjectApprovalTask projectApprovalTask;



    /**
     * Swaps the icons and sets black text and hint colours inside the toolbar SearchView by
     * looking up its internal child views by id.
     */
    private void setupSearchView(SearchView searchView) {
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_black));
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        ImageView closeIcon = searchView.findViewById(R.id.search_close_btn);
        closeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_black));
    }


    /**
     * setChecked(false) here does not reach the adapter through the checkbox listener, because
     * that listener acts only on a pressed button; clearSelection is therefore called directly.
     */
    private void uncheckSelectAll() {
        selectAllCheckBox.setChecked(false);
        if(adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Starts an approve batch: it takes a fresh copy of the selection, submits the id at
     * currentIndex, then advances the index; onResult sends the rest.
     */
    private void approveNextItem() {
        isApproveAction = true;
        if(adapter != null) {
            // The adapter is asked again each time, so the batch uses whatever rows are selected
            // when the button is pressed.
            selectedIds = adapter.getSelectedIds();
            if(selectedIds != null) {
                totalSelected = adapter.getSelectedCount();
            }
        }
        if(isForProject) {
            // Nothing is submitted when nothing is selected, or when the index has already reached
            // the selection size; in both cases currentIndex stays the same.
            if(!ValidationUtils.isNotEmpty(selectedIds)) return;
            if(currentIndex >= totalSelected) return;
            submitProjectVisit(selectedIds.get(currentIndex));
        } else if (isPrimary) {
            if(!ValidationUtils.isNotEmpty(selectedIds)) return;
            if(currentIndex >= totalSelected) return;
            submitDistributorVisit(selectedIds.get(currentIndex));
        } else {
            if(!ValidationUtils.isNotEmpty(selectedIds)) return;
            if(currentIndex >= totalSelected) return;
            submitCustomerVisit(selectedIds.get(currentIndex));
        }
        // After the first submit currentIndex is 1, so onResult's later check currentIndex !=
        // totalSelected means more ids are still waiting.
        currentIndex++;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_engagement_list);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Without extras every field keeps its default: isPrimary stays false here, but the
        // getBoolean default is true when extras are present.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.isPrimary = bundle.getBoolean("IS_PRIMARY", true);
            this.isForProject = bundle.getBoolean("IS_FOR_PROJECT", false);
            this.visitType = bundle.getString("VISIT_TYPE", "");
            this.fromReportMenu = bundle.getBoolean("FROM_REPORT_MENU",false);
            // Only one entity extra is read, chosen by the visit type; the others stay null, and
            // loadOnlineVisits then leaves them out of the request.
            if (ValidationUtils.isEqual(visitType, "VISIT_HISTORY_FROM_DISTRIBUTOR")) {
                this.distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
            } else if (ValidationUtils.isEqual(visitType, "VISIT_HISTORY_FROM_CUSTOMER")) {
                this.customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
            } else if (ValidationUtils.isEqual(visitType, "VISIT_HISTORY_FROM_PROJECT")) {
                this.project = (ProjectEntry) bundle.getSerializable("site");
            }

            if((ValidationUtils.isEqual(visitType, "PENDING_VISIT_LIST")))
            {
                this.isPendingList = true;
            }
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for a touch by the user, so a call to setChecked from
                // code, such as in uncheckSelectAll, does not change the adapter's selection.
                if (buttonView.isPressed() && adapter != null) {
                    adapter.setSelectAll(isChecked);
                }
            }
        });
        visitListView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent,view,position,id));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // The search box filters the list already loaded in the adapter; it does not
                    // ask the server for data.
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        approveButton.setOnClickListener(view -> onApproveClick(view));
        rejectButton.setOnClickListener(view -> onRejectClick(view));
        filterButton.setOnClickListener(view -> onFilterClick(view));
        offlineChip.setOnClickListener(view -> onOfflineChipClick(view));
        onlineChip.setOnClickListener(view -> onOnlineChipClick(view));
    }

    private void openFilter() {
        Intent intent = new Intent(this, EngagementListFilterActivity.class);
        // The current filter values go to the filter screen; they come back under the same keys
        // and are read in onActivityResult for request 1001.
        intent.putExtra("FILTER_APPROVE_STATUS", approveStatus);
        intent.putExtra("FILTER_START_DATE", startDate);
        intent.putExtra("FILTER_END_DATE", endDate);
        startActivityForResult(intent, 1001);
    }

    private void openDetails(int position) {
        if (adapter != null) {
            Intent intent = new Intent(this, EngagementDetailsActivity.class);
            intent.putExtra("IS_PRIMARY", isPrimary);
            intent.putExtra("IS_FOR_PROJECT", isForProject);
            intent.putExtra("VISIT_DETAILS_KEY", adapter.getItem(position));
            intent.putExtra("FROM_OFFLINE_VISIT_LIST", isOfflineList);
            // Request code 2003 is matched in onActivityResult, where a REFRESH result reloads the
            // online list.
            startActivityForResult(intent, 2003);
        }
    }

    /**
     * Same flow as approveNextItem, but with isApproveAction false, so the tasks receive false and
     * the messages use the reject text.
     */
    private void rejectNextItem() {
        isApproveAction = false;
        if(adapter != null) {
            selectedIds = adapter.getSelectedIds();
            if(selectedIds != null) {
                totalSelected = adapter.getSelectedCount();
            }
        }
        if(isForProject) {
            if(!ValidationUtils.isNotEmpty(selectedIds)) return;
            if(currentIndex >= totalSelected) return;
            submitProjectVisit(selectedIds.get(currentIndex));
        } else if (isPrimary) {
            if(!ValidationUtils.isNotEmpty(selectedIds)) return;
            if(currentIndex >= totalSelected) return;
            submitDistributorVisit(selectedIds.get(currentIndex));
        } else {
            if(!ValidationUtils.isNotEmpty(selectedIds)) return;
            if(currentIndex >= totalSelected) return;
            submitCustomerVisit(selectedIds.get(currentIndex));
        }
        currentIndex++;
    }

    /**
     * Reads the stored offline visits for the current mode and turns each one's JSON into an
     * EngagementDTO; it also sets hasPendingVisits as a side effect.
     */
    private List<EngagementDTO> loadOfflineVisits() {
        OfflineVisitStore visitStore = new OfflineVisitStore(this);
        List<OfflineVisit> offlineVisitList = new ArrayList<>();
        List<EngagementDTO> engagementList = new ArrayList<>();

        // The mode picks a VisitFor value whose name is used as the storage table name, with the
        // same project-then-primary order used elsewhere.
        VisitFor type = isForProject ? VisitFor.VISIT_FOR_PROJECT : isPrimary ? VisitFor.VISIT_FOR_DISTRIBUTOR : VisitFor.VISIT_FOR_CUSTOMER;
        final String tableName = type.getName();

        if(tableName != null) {
            offlineVisitList = visitStore.getVisits(tableName);
        }

        // Set before the null check, so a null or empty result from the store leaves
        // hasPendingVisits false.
        hasPendingVisits = ValidationUtils.isNotEmpty(offlineVisitList);

        if(offlineVisitList != null) {
            Gson gson = new Gson();
            for(OfflineVisit offlineVisit : offlineVisitList) {
                EngagementDTO engagement = gson.fromJson(offlineVisit.getJson(), new TypeToken<EngagementDTO>(){}.getType());
                // The stored record's id and age replace whatever the JSON held, so the list shows
                // the local offline record's id.
                engagement.setAgeBeforeRequest(offlineVisit.getAgeBeforeRequest());
                engagement.setId(offlineVisit.getId());
                engagementList.add(engagement);
            }
        }

        return engagementList;
    }


    private void onListItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        openDetails(position);
    }


    private void onApproveClick(View view) {
        approveNextItem();
    }

    private void onRejectClick(View view) {
        rejectNextItem();
    }

    private void onFilterClick(View view) {
        openFilter();
    }

    private void onOfflineChipClick(View view) {
        showOfflineList();
    }

    private void onOnlineChipClick(View view) {
        showOnlineList();
    }

    /**
     * Shows the row count in both count labels; the select-all box shows only when the pending
     * list has at least one row.
     */
    private void updateVisitCount() {
        Integer visitCount = 0;
        if (engagementList != null) {
            visitCount = engagementList.size();
        }
        // Example: a pending list with 0 rows hides select-all; an approved list with 5 rows also
        // hides it, because isPendingList is false.
        if (visitCount != 0 && isPendingList) {
            selectAllCheckBox.setVisibility(View.VISIBLE);
        } else {
            selectAllCheckBox.setVisibility(View.GONE);
        }
        String visitCountStr = String.valueOf(visitCount);
        visitCountText.setText(visitCountStr);
        totalVisitCountText.setText(visitCountStr);
    }

    private void setupAdapter() {
        // Rows can be selected only on the pending list and only with the approve permission; the
        // offline list always passes false.
        adapter = new EngagementAdapter(this, engagementList, canAddSummary, isPendingList && canApprove);
        adapter.setPrimary(isPrimary);
        adapter.setForProject(isForProject);
        visitListView.setAdapter(adapter);
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();

        this.canAddSummary = ApproveDailyHelper.isEnabled(this, ConfigKey.VISIT_SUMMARY_CAN_BE_ADDED_WITH_ENGAGEMENT);
    }


    /**
     * Counters are reset before every reload, and a reload also happens when a batch finishes, so
     * the next batch starts from index 0.
     */
    @Override
    protected void loadData() {
        super.loadData();
        resetCounters();
        loadOnlineVisits();
    }


    /**
     * Builds one list task for the current mode from the status and date filters; the result
     * arrives in onResult under the task's TASK_NAME.
     */
    private void loadOnlineVisits() {
        if (isForProject) {
            ProjectVisitListTask task = new ProjectVisitListTask(this, this);
            task.setStatus(approveStatus);
            task.setStartDate(startDate);
            task.setEndDate(endDate);
            // With no project extra the project id is not set; distributor and customer are passed
            // as they are, even when null.
            if(project != null) {
                task.setProject(project.getId());
            }
            task.load();
        } else if (isPrimary) {
            DistributorVisitListTask task = new DistributorVisitListTask(this, this);
            task.setStatus(approveStatus);
            task.setStartDate(startDate);
            task.setEndDate(endDate);
            task.setDistributor(distributor);
            task.load();
        } else {
            CustomerVisitListTask task = new CustomerVisitListTask(this, this);
            task.setStatus(approveStatus);
            task.setStartDate(startDate);
            task.setEndDate(endDate);
            task.setCustomer(customer);
            task.load();
        }
    }

    /**
     * setShowDialog(false) keeps each task from showing its own dialog; this activity shows one
     * progress dialog for the whole batch.
     */
    private void submitCustomerVisit(Long id) {
        customerApprovalTask = new CustomerApprovalTask(this, this);
        customerApprovalTask.setShowDialog(false);
        // showProgress gets the index before onResult increments it, so submitting index 1 of 3
        // shows the text with 2 and 3.
        showProgress(currentIndex, totalSelected);
        customerApprovalTask.execute(id, isApproveAction);
    }

    private void submitDistributorVisit(Long id) {
        distributorApprovalTask = new DistributorApprovalTask(this, this);
        distributorApprovalTask.setShowDialog(false);
        showProgress(currentIndex, totalSelected);
        distributorApprovalTask.execute(id, isApproveAction);
    }

    private void submitProjectVisit(Long id) {
        projectApprovalTask = new ProjectApprovalTask(this, this);
        projectApprovalTask.setShowDialog(false);
        showProgress(currentIndex, totalSelected);
        projectApprovalTask.execute(id, isApproveAction);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        this.setupAdapter();
    }

    /**
     * Swaps in an adapter over freshly read offline visits with selection turned off;
     * engagementList and the count labels are left unchanged.
     */
    private void showOfflineList() {
        offlineChip.setChecked(true);
        onlineChip.setChecked(false);

        isOfflineList = true;
        // Load offline engagements
        this.offlineEngagementList = loadOfflineVisits();
        // Pass result to adapter
        adapter = new EngagementAdapter(this, offlineEngagementList, canAddSummary, false);
        adapter.setPrimary(isPrimary);
        adapter.setForProject(isForProject);
        visitListView.setAdapter(adapter);

    }

    /**
     * Puts back an adapter over the last online list at once, then loadData fetches a new one and
     * onResult rebuilds the adapter.
     */
    private void showOnlineList() {
        onlineChip.setChecked(true);
        offlineChip.setChecked(false);

        isOfflineList = false;
        setupAdapter();
        loadData();
    }


    /**
     * Called before each list load and on resume when no batch is in flight, so the next batch
     * starts at index 0 with no carried-over successes.
     */
    private void resetCounters() {
        successCount = 0;
        currentIndex = 0;
    }

    /**
     * Reuses one dialog across the batch and only changes its message; nothing is shown once the
     * index has reached the total.
     */
    private void showProgress(int currentIndex, int totalSelected) {
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(this);
        }
        if(currentIndex<totalSelected) {
            if(isApproveAction) {
                progressDialog.setMessage(getResources().getString(R.string.visit_bulk_approve, currentIndex+1, totalSelected));
            } else {
                progressDialog.setMessage(getResources().getString(R.string.visit_bulk_reject, currentIndex+1, totalSelected));
            }
            progressDialog.show();
        }
    }

    private void showErrorMessage(String error, Long visitId) {
        // Locale.US keeps the id in ASCII digits whatever the device locale; the text reads as the
        // error, then the for-visit-id label, a colon and the id.
        String msg = String.format(Locale.US, "%s %s: %d", error, getResources().getString(R.string.for_visit_id), visitId);
        showErrorDialog(R.string.dialog_title_error, msg);
    }

    /**
     * Reuses the progress format strings with successCount in place of the position, so for
     * example 2 successes out of 3 read as 2 of 3.
     */
    private void showResultMessage(boolean approveSacution) {
        String msg = "";
        if(ValidationUtils.isTrue(approveSacution)) {
            msg = getResources().getString(R.string.visit_bulk_approve, successCount, totalSelected);
        } else {
            msg = getResources().getString(R.string.visit_bulk_reject, successCount, totalSelected);
        }
        showErrorDialog(R.string.dialog_title_success, msg);
    }

    /**
     * Dismisses only once every id has been submitted; it then clears the field so onResume can
     * reset the counters.
     */
    private void dismissProgress(int currentIndex) {
        if(currentIndex < totalSelected) return;
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Each approval result submits the next selected visit until the batch is done
    @Override
    public void onResult(ApiResult results) {
        if (results == null) return;
        // All three list tasks share one branch, because each returns a list of visits that
        // replaces engagementList.
        if (ValidationUtils.isEqual(results.getKey(), DistributorVisitListTask.TASK_NAME) ||
                ValidationUtils.isEqual(results.getKey(), CustomerVisitListTask.TASK_NAME) ||
                ValidationUtils.isEqual(results.getKey(), ProjectVisitListTask.TASK_NAME)) {
            try {
                // An ApiError is turned into an exception so the catch only prints the stack
                // trace; the list and adapter on screen stay as they were.
                if (results.getData() instanceof ApiError) throw new Exception();
                engagementList = (List) results.getData();
                updateVisitCount();
                setupAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(results.getKey(), DistributorApprovalTask.TASK_NAME)) {
            try {
                if (results.getData() instanceof ApiError) throw new Exception();
                // A Boolean result means the visit was accepted; null is treated as missing data
                // and goes through the same error path as an ApiError.
                Boolean s = (Boolean) results.getData();
                if (s == null) throw new MissingDataException("Data");
                // Trace with 3 ids: the first result sees index 1, submits id 1, and sets index 2
                // and successCount 1; the second result submits id 2 and sets index 3 and
                // successCount 2; the third finds 3 == 3, counts a third success and ends the
                // batch.
                if(currentIndex != totalSelected) {
                    submitDistributorVisit(selectedIds.get(currentIndex));
                    currentIndex++;
                    successCount++;
                } else {
                    // Ending the batch closes the progress dialog, shows the success count,
                    // reloads the list, which also resets the counters, and clears the selection.
                    dismissProgress(currentIndex);
                    successCount++;
                    showResultMessage(s);
                    loadData();
                    uncheckSelectAll();
                }
            } catch (Exception e) {
                // Index minus one is the id whose result just came back, because the index was
                // advanced right after that id was submitted.
                showErrorMessage(e.getMessage(), selectedIds.get(currentIndex-1));
                uncheckSelectAll();
                // A failed visit does not stop the batch: the next id is still submitted, but
                // successCount is not incremented, so the final message counts only successes.
                if(currentIndex != totalSelected) {
                    submitDistributorVisit(selectedIds.get(currentIndex));
                    currentIndex++;
                } else {
                    dismissProgress(currentIndex);
                    showResultMessage(isApproveAction);
                    loadData();
                }
            }
        } else if (ValidationUtils.isEqual(results.getKey(), CustomerApprovalTask.TASK_NAME)) {
            // Same per-visit success, error and end-of-batch handling as the distributor branch,
            // using the customer approval task.
            try {
                if (results.getData() instanceof ApiError) throw new Exception();
                Boolean s = (Boolean) results.getData();
                if (s == null) throw new MissingDataException("Data");
                if(currentIndex != totalSelected) {
                    submitCustomerVisit(selectedIds.get(currentIndex));
                    currentIndex++;
                    successCount++;
                } else {
                    dismissProgress(currentIndex);
                    successCount++;
                    showResultMessage(s);
                    loadData();
                    uncheckSelectAll();
                }
            } catch (Exception e) {
                showErrorMessage(e.getMessage(), selectedIds.get(currentIndex-1));
                uncheckSelectAll();
                if(currentIndex != totalSelected) {
                    submitCustomerVisit(selectedIds.get(currentIndex));
                    currentIndex++;
                } else {
                    dismissProgress(currentIndex);
                    showResultMessage(isApproveAction);
                    loadData();
                }

            }
        } else if (ValidationUtils.isEqual(results.getKey(), ProjectApprovalTask.TASK_NAME)) {
            // Same per-visit success, error and end-of-batch handling as the distributor branch,
            // using the project approval task.
            try {
                if (results.getData() instanceof ApiError) throw new Exception();
                Boolean s = (Boolean) results.getData();
                if (s == null) throw new MissingDataException("Data");
                if(currentIndex != totalSelected) {
                    submitProjectVisit(selectedIds.get(currentIndex));
                    currentIndex++;
                    successCount++;
                } else {
                    dismissProgress(currentIndex);
                    successCount++;
                    showResultMessage(s);
                    loadData();
                    uncheckSelectAll();
                }
            } catch (Exception e) {
                showErrorMessage(e.getMessage(), selectedIds.get(currentIndex-1));
                uncheckSelectAll();
                if(currentIndex != totalSelected) {
                    submitProjectVisit(selectedIds.get(currentIndex));
                    currentIndex++;
                } else {
                    dismissProgress(currentIndex);
                    showResultMessage(isApproveAction);
                    loadData();
                }
            }
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();

        ApprovalStatusFilter defaultStatus = null;

        // Each list type maps to one status filter; any other visit type, the history types
        // included, falls back to ALL.
        if ((ValidationUtils.isEqual(visitType, "PENDING_VISIT_LIST"))) {
            defaultStatus = ApprovalStatusFilter.PENDING;
        } else if ((ValidationUtils.isEqual(visitType, "APPROVED_VISIT_LIST"))) {
            defaultStatus = ApprovalStatusFilter.APPROVED;
        } else if ((ValidationUtils.isEqual(visitType, "REJECTED_VISIT_LIST"))) {
            defaultStatus = ApprovalStatusFilter.REJECTED;
        } else if ((ValidationUtils.isEqual(visitType, "VISIT_HISTORY_FROM_REPORT"))) {
            defaultStatus = ApprovalStatusFilter.ALL;
        } else if (ValidationUtils.isEqual(visitType, "VISIT_HISTORY_FROM_DISTRIBUTOR")) {
            defaultStatus = ApprovalStatusFilter.ALL;
        } else if (ValidationUtils.isEqual(visitType, "VISIT_HISTORY_FROM_CUSTOMER")) {
            defaultStatus = ApprovalStatusFilter.ALL;
        } else {
            defaultStatus = ApprovalStatusFilter.ALL;
        }
        approveStatus = defaultStatus.name();

        // Default date range is the last seven days: the end is now, and the start is the same
        // moment moved back seven days.
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        startDate.add(Calendar.DATE, -7);

        // load offline visits
        loadOfflineVisits();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        visitListView = (ListView) findViewById(R.id.list_visit);
        searchEditText = (EditText) findViewById(R.id.et_search);
        filterButton = (ImageView) findViewById(R.id.iv_filter);
        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_visit_select_all);
        visitCountText = (TextView) findViewById(R.id.tv_visit_count);

        approvalLayout = (LinearLayout) findViewById(R.id.ll_approval);
        approveButton = (Button) findViewById(R.id.btn_approve);
        rejectButton = (Button) findViewById(R.id.btn_reject);

        requestCard = (CardView) findViewById(R.id.cv_request);
        offlineChip = (Chip) findViewById(R.id.chip_offline);
        onlineChip = (Chip) findViewById(R.id.chip_online);
        chipGroup = (ChipGroup) findViewById(R.id.chip_group);

        visitListCard = (CardView) findViewById(R.id.cv_visit_list);
        totalVisitCountText = (TextView) findViewById(R.id.tv_total_visit_count);
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();

        PermissionKey permissionKey;

        // The permission to check follows the same project, then distributor, then customer order
        // as the rest of the mode checks.
        if(isForProject) {
            permissionKey = PermissionKey.APPROVE_PROJECT_ENGAGEMENT;
        } else if(isPrimary) {
            permissionKey = PermissionKey.APPROVE_DISTRIBUTOR_ENGAGEMENT;
        } else {
            permissionKey = PermissionKey.APPROVE_CUSTOMER_ENGAGEMENT;
        }

        canApprove = PermissionChecker.hasPermission(this, permissionKey);

        // The approve and reject buttons, select-all and the request card appear together, only on
        // the pending list for a user with the permission.
        setVisible(approvalLayout, canApprove && isPendingList);
        setVisible(selectAllCheckBox, canApprove && isPendingList);
        setVisible(requestCard, canApprove && isPendingList);
        setVisible(visitListCard, (fromReportMenu && hasPendingVisits) && !isPendingList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from details (2003), filter (1001) and 2002 all reach the loadData call at the
        // end, but only if none of their checks returned first.
        if (requestCode == 2003) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String command = bundle.getString("COMMAND");
                    if (ValidationUtils.isEqual(command, "REFRESH")) {
                        boolean actionOccurred = bundle.getBoolean("ACTION_OCCURRED", false);
                        // A REFRESH with no action taken switches back to the online list, which
                        // loads by itself, so the final loadData is skipped; with an action taken,
                        // control falls through to loadData.
                        if (!actionOccurred) {
                            showOnlineList();
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Values from the filter screen replace the current filters before the reload;
                    // keys that are missing become null here.
                    approveStatus = bundle.getString("FILTER_APPROVE_STATUS");
                    startDate = (Calendar) bundle.getSerializable("FILTER_START_DATE");
                    endDate = (Calendar) bundle.getSerializable("FILTER_END_DATE");
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if(requestCode == 2002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String command = bundle.getString("COMMAND");
                    // For request 2002 only a REFRESH command leads to a reload; any other
                    // command, or no result, returns without loading.
                    if (!ValidationUtils.isEqual(command, "REFRESH")) {
                        return;
                    }
                } else {
                    return;
                }

            } else {
                return;
            }
        } else {
            return;
        }
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.filter_and_search_menu, menu);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        // The menu's search view filters the same adapter as the search text field, through
        // setupSearchView for styling and a query listener.
        SearchView searchView = (SearchView) searchMenu.getActionView();
        // setup search view
        this.setupSearchView(searchView);
        // set listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                // Returning false leaves the SearchView to handle the text its default way after
                // the adapter filter has run.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_filter) {
            this.openFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null dialog means no batch is running, so the counters can be reset; during a batch
        // they are kept so onResult can carry on.
        if (progressDialog == null) {
            resetCounters();
        }
        // Coming back to the offline view reads the offline store again, so the list reflects
        // visits stored or removed while the screen was away.
        if(isOfflineList) {
            showOfflineList();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity goes away so its window is not left attached to
        // a finished activity.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
