/*
 * Lets the user pick an approval status and a date range for the visit list, then returns them as
 * the result of the filter request. Incoming filters from the intent preselect the spinner and the
 * date fragment. The fragment reports changes through onDateRangeChanged, and applyFilter sends
 * the chosen status name and both dates back with RESULT_OK.
 */
package com.dalveno.generic.ui.visit;

import base.BaseFilterActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;

import com.dalveno.generic.ui.fragment.filter.FilterDateRangeFragment;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import enums.ApprovalStatusFilter;

import u9.ValidationUtils;
import utils.UiUtils;

/**
 * Filter screen for the visit list: approval status and date range.
 */
public class VisitListFilterActivity extends BaseFilterActivity
        implements FilterDateRangeFragment.DateRangeListener {
    private FilterDateRangeFragment fragmentFilterDateRange;
    private Spinner spinnerApproveStatus;

    private Calendar startDate;
    private Calendar endDate;
    /**
     * Spinner positions map to this list by index, so the display list, the name list and the
     * selected position all share its order.
     */
    private List<ApprovalStatusFilter> lst;
    private String approveStatusFilter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_visit_list_filter);

    }

    @Override
    protected void applyFilter() {
        Intent intent = new Intent();
        if (null != spinnerApproveStatus) {
            int selectedPosition = spinnerApproveStatus.getSelectedItemPosition();
            // The status is added only for a position inside lst. Otherwise the extra is absent,
            // and VisitListActivity reads it as null.
            if (ValidationUtils.isNotEmpty(lst)
                            && selectedPosition >= 0
                            && selectedPosition < lst.size()) {
                ApprovalStatusFilter selectedItem = lst.get(selectedPosition);
                intent.putExtra("FILTER_APPROVE_STATUS", selectedItem.getName());
            }
        }
        // Dates are sent even when null, for example when the intent carried none and the fragment
        // never reported a change.
        intent.putExtra("FILTER_START_DATE", startDate);
        intent.putExtra("FILTER_END_DATE", endDate);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        if (extras == null) return;
        approveStatusFilter = extras.getString("FILTER_APPROVE_STATUS");
        startDate = (Calendar) extras.getSerializable("FILTER_START_DATE");
        endDate = (Calendar) extras.getSerializable("FILTER_END_DATE");
    }

    @Override
    protected void initDateRange() {
        super.initDateRange();
        if (null != fragmentFilterDateRange) {
            // Shows the incoming range in the date fragment; skipped if the fragment was not found
            // in the layout.
            fragmentFilterDateRange.setRange(startDate, endDate);
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // The order sets spinner positions: ALL is 0, PENDING 1, APPROVED 2 and REJECTED 3.
        lst = new ArrayList<>();
        lst.add(ApprovalStatusFilter.ALL);
        lst.add(ApprovalStatusFilter.PENDING);
        lst.add(ApprovalStatusFilter.APPROVED);
        lst.add(ApprovalStatusFilter.REJECTED);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        spinnerApproveStatus = (Spinner) findViewById(R.id.spinner_approve_status);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentFilterDateRange =
                (FilterDateRangeFragment)
                        fragmentManager.findFragmentById(R.id.fragment_filter_date_range);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        populateStatusSpinner();
    }

    private void populateStatusSpinner() {
        List<String> data = ApprovalStatusFilter.getDisplayList(lst);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_dropdown_item, data);
        spinnerApproveStatus.setAdapter(adapter);
        List<String> items = ApprovalStatusFilter.getNameList(lst);
        // The incoming status is looked up in the name list to choose the preselected position.
        // This relies on lst being filled before this runs.
        int position = UiUtils.indexOf(items, approveStatusFilter);
        spinnerApproveStatus.setSelection(position);
    }

    @Override
    public void onDateRangeChanged(Calendar start, Calendar end) {
        // These fields hold the latest range from the fragment until applyFilter returns them.
        startDate = start;
        endDate = end;
    }
}
