/*
 * Lists sample requisitions of one kind (retailer, distributor or project), fetched with a filter
 * and searchable in place, and opens the tapped one in SampleRequisitionDetailsActivity.
 * readIntentExtras sets the kind flags and may seed the filter with a distributor, customer or
 * site; initFilterState adds a status and a 15-day date range. reloadData picks the
 * RequisitionListApi mode from the flags, and onResponse stores the returned content and rebuilds
 * the adapter. The filter screen returns an edited DateRangeFilter2 under request code 1001, which
 * replaces the filter and triggers a reload.
 */
package com.dalveno.generic.ui.requisition;

import exception.MissingDataException;

import base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.SampleRequisitionDTO;
import com.dalveno.generic.response.SampleRequisitionListResponseData;
import com.dalveno.rtm.R;

import api.RequisitionListApi;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import api.ApiError;
import api.ClaimResponseListener;
import api.ApiResult;

import adapter.SampleRequisitionAdapter;

import enums.ApprovalStatusFilter;

import filter.DateRangeFilter2;

import showDetailProducts.ProjectEntry;

import u9.ValidationUtils;

import mapper.SiteUtils;

public class SampleRequisitionListActivity extends BaseActivity implements ClaimResponseListener {

    /**
     * Compared with "ORDER_HISTORY_FROM_DISTRIBUTOR" or "ORDER_HISTORY_FROM_CUSTOMER" to decide
     * whether an entity from the extras seeds the filter.
     */
    String orderType = "";
    boolean isPrimaryOrder = false; // if Primary Order for distributor=true, for Retailer=false
    boolean isForProject = false; // if for Project=true, false otherwise
    boolean isFromPendingHistory = false; //If opened from pending requisition

    private ListView listView;
    private EditText searchInput;
    private ImageView filterButton;
    private SampleRequisitionAdapter adapter;
    private List<? extends SampleRequisitionDTO> requisitions;
    private Calendar fromDate;
    private Calendar toDate;
    private DistributorDTO distributorFilter;
    private CustomerDTO customerFilter;
    private ProjectEntry siteFilter;
    /**
     * The one filter sent with every list request and passed to and from the filter screen; it is
     * created on first need in readIntentExtras, initFilterState, openFilterScreen and
     * onActivityResult.
     */
    private DateRangeFilter2 filterDetails;
    private String statusFilter;

    // ========================================================================
    // Custom methods
    // ========================================================================

    private void openFilterScreen() {
        // Passes the current filter so the filter screen starts from it; the edited copy comes
        // back in onActivityResult under the same code, 1001.
        Intent intent = new Intent(this, SampleRequisitionListFilterActivity.class);
        if (filterDetails == null) filterDetails = new DateRangeFilter2();
        intent.putExtra("FILTER_DETAILS", filterDetails);
        startActivityForResult(intent, 1001);
    }

    /**
     * Passes the kind flags and the tapped item so the details screen can render at once before it
     * fetches fresh data; nothing happens before an adapter exists.
     */
    private void openRequisitionDetails(int position) {
        if (adapter != null) {
            Intent intent = new Intent(this, SampleRequisitionDetailsActivity.class);
            intent.putExtra("IS_PRIMARY_ORDER", isPrimaryOrder);
            intent.putExtra("IS_FOR_PROJECT", isForProject);
            intent.putExtra("REQUISITION", adapter.getItem(position));
            startActivity(intent);
        }
    }

    private void onFilterClicked(View view) {
        openFilterScreen();
    }

    /**
     * Builds a new adapter from the current requisitions; called from onDataReady and after every
     * list response.
     */
    private void bindAdapter() {
        adapter = new SampleRequisitionAdapter(this, requisitions, isPrimaryOrder, isForProject);
        listView.setAdapter(adapter);
    }

    /**
     * Requests retailer requisitions with the current filter; the result arrives in onResponse
     * under RequisitionListApi.TAG.
     */
    private void showDefaultFilterDialog() {
        RequisitionListApi api = new RequisitionListApi(this, this);
        api.setForRetailer(true);
        api.setFilter(filterDetails);
        api.execute();
    }

    /**
     * Distributor mode, used for primary orders.
     */
    private void showCustomerFilterDialog() {
        RequisitionListApi api = new RequisitionListApi(this, this);
        api.setForDistributor(true);
        api.setFilter(filterDetails);
        api.execute();
    }

    private void showProjectFilterDialog() {
        RequisitionListApi api = new RequisitionListApi(this, this);
        api.setForProject(true);
        api.setFilter(filterDetails);
        api.execute();
    }

    // ========================================================================
    // Overriding methods
    // ========================================================================

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_sample_requisition_list);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Created before seeding so the distributor, customer or site can be set on it.
            if (filterDetails == null) filterDetails = new DateRangeFilter2();

            isPrimaryOrder = bundle.getBoolean("IS_PRIMARY_ORDER", false);
            isForProject = bundle.getBoolean("IS_FOR_PROJECT", false);
            isFromPendingHistory = bundle.getBoolean("REQUISITION_HISTORY_FROM_PENDING",
                    false);
            orderType = bundle.getString("ORDER_TYPE", "");
            // The distributor filter is read only for primary orders opened from distributor
            // history, and the customer filter only for retailer orders opened from customer
            // history.
            if (isPrimaryOrder) {
                if (ValidationUtils.isEqual(orderType, "ORDER_HISTORY_FROM_DISTRIBUTOR")) {
                    //Retrieve Distributor Filter from the extras
                    distributorFilter = (DistributorDTO) bundle.getSerializable(
                            "DISTRIBUTOR_DETAILS_KEY");
                    filterDetails.setDistributor(distributorFilter);
                }
            } else {
                if (ValidationUtils.isEqual(orderType, "ORDER_HISTORY_FROM_CUSTOMER")) {
                    //Retrieve Customer Filter from the extras
                    customerFilter = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                    filterDetails.setCustomer(customerFilter);
                }
            }

            if (isForProject) {
                siteFilter = (ProjectEntry) bundle.getSerializable("site");
                // The project site arrives as a ProjectEntry and is converted by SiteUtils before
                // it is stored in the filter.
                filterDetails.setSite(SiteUtils.convert(siteFilter));
            }
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openRequisitionDetails(position);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Search narrows the rows already loaded, inside the adapter; it sends no
                        // request.
                        if (adapter != null)
                            adapter.getFilter().filter(s.toString()); //filter on search
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                }
        );
        filterButton.setOnClickListener(this::onFilterClicked);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Project mode takes precedence over the primary flag; otherwise primary orders use
        // distributor mode and the rest use retailer mode.
        if (!isForProject) {
            if (isPrimaryOrder) //load Requisitions for Primary-Orders
                showCustomerFilterDialog();
            else //by default
                showDefaultFilterDialog();
        } else
            showProjectFilterDialog();
    }

    @Override
    public void onResult(ApiResult response) {
    if (response == null) return;

    if (ValidationUtils.isEqual(response.getKey(),
            RequisitionListApi.TAG)) {
        try {
            // Error or missing payloads end in the catch, which clears the previous list; the
            // request has already shown the error of an ApiError.
            if (response.getData() instanceof ApiError) throw new Exception();
            SampleRequisitionListResponseData data = (SampleRequisitionListResponseData) response.getData();
            if (data == null) throw new MissingDataException("Data");
            List<SampleRequisitionDTO> list = data.getContent();
            if (list == null) throw new MissingDataException("No Data");

            // An empty list still shows a message and is bound, so the old rows are replaced by an
            // empty list.
            if (list.size() == 0) {
                showSuccessDialog(
                        R.string.dialog_title_success,
                        R.string.common_no_data
                );
            }

            //set data to adapter
            requisitions = list;
            bindAdapter();
        } catch (Exception e) {
            e.printStackTrace();
            requisitions = Collections.emptyList();
            bindAdapter();
        }
    }
}

    @Override
    protected void createHelpers() {
        // Status defaults to ALL, or to PENDING when the screen was opened from pending history;
        // the dates cover the last 15 days, e.g. opened on the 20th gives the 5th to the 20th,
        // both at the current time of day.
        super.createHelpers();

        //init default filter details if not present
        if (filterDetails == null) filterDetails = new DateRangeFilter2();
        //Init status to 'All'
        statusFilter = ApprovalStatusFilter.ALL.name();
        //If open from history with status filter
        if (isFromPendingHistory) statusFilter = ApprovalStatusFilter.PENDING.name();
        //Set status
        filterDetails.setStatus(statusFilter);
        // set Date filter, default range: 15 days
        fromDate = Calendar.getInstance();
        fromDate.add(Calendar.DATE, -15); //-15 days from now
        toDate = Calendar.getInstance();
        filterDetails.setFromDate(fromDate);
        filterDetails.setToDate(toDate);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        searchInput = findViewById(R.id.et_search);
        filterButton = findViewById(R.id.iv_filter);
        listView = findViewById(R.id.list);
    }

    @Override
    protected void populateViews() {
        super.populateViews();

        //Initialize Adapter and apply to the List View
        bindAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the code used by openFilterScreen; a cancelled result or one without extras
        // leaves the filter and the list unchanged.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                final Bundle bundle = data.getExtras();
                if (bundle != null) {
                    filterDetails = (DateRangeFilter2) bundle.getSerializable("FILTER_DETAILS");
                    // A missing filter in the result resets to an empty one instead of keeping
                    // null.
                    if (filterDetails == null) filterDetails = new DateRangeFilter2();

                    //apply the filters
                    loadData();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
