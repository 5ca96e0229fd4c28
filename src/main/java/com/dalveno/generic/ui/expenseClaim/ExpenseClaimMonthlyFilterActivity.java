/*
 * Filter screen that opens on the caller's approval status and date range and returns the chosen
 * values. The spinner lists five statuses, and its positions map by index to statusList. The date
 * range fragment starts on the incoming dates and reports each change through onDateRangeChanged,
 * which overwrites the fields. applyFilter sends the spinner's status name and the current dates
 * back with RESULT_OK and closes.
 */
package com.dalveno.generic.ui.expenseClaim;

import base.BaseFilterActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalveno.generic.ui.fragment.filter.FilterDateRangeFragment;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import enums.ApprovalStatusFilter;

import utils.UiUtils;
import u9.ValidationUtils;

public class ExpenseClaimMonthlyFilterActivity
    extends BaseFilterActivity
        implements FilterDateRangeFragment.DateRangeListener {

    // region Properties
    private String approveStatus;
    private Calendar startDate;
    private Calendar endDate;

    /**
     * Order matters: the spinner shows entries in this order, and applyFilter maps the selected
     * position back by the same index.
     */
    private List<ApprovalStatusFilter> statusList;
    // region UI
    private Spinner statusSpinner;
    private FilterDateRangeFragment dateRangeFragment;
    // endregion

    // endregion

    // region Override Methods
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_expense_claim_monthly_filter);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The same keys that the list screen puts in openFilter and reads back in
            // onActivityResult.
            approveStatus = extras.getString("FILTER_APPROVE_STATUS");
            startDate = (Calendar) extras.getSerializable("FILTER_START_DATE");
            endDate = (Calendar) extras.getSerializable("FILTER_END_DATE");
        }
    }


    @Override
    protected void initDateRange() {
        super.initDateRange();
        // dateRangeFragment is assigned in bindViews; if it is still null here, the range is not
        // seeded.
        if (dateRangeFragment != null) {
            dateRangeFragment.setRange(startDate, endDate);
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        statusList = new ArrayList<>();
        // Position 0 is ALL, then PENDING, APPROVED, REJECTED and FORWARDED.
        statusList.add(ApprovalStatusFilter.ALL);
        statusList.add(ApprovalStatusFilter.PENDING);
        statusList.add(ApprovalStatusFilter.APPROVED);
        statusList.add(ApprovalStatusFilter.REJECTED);
        statusList.add(ApprovalStatusFilter.FORWARDED);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        statusSpinner = findViewById(R.id.spinner_approve_status);
        dateRangeFragment = (FilterDateRangeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_filter_date_range);
    }


    @Override
    protected void populateViews() {
        super.populateViews();
        setupStatusSpinner();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void applyFilter() {
        Intent data = new Intent();
        if (statusSpinner != null) {
            int index = statusSpinner.getSelectedItemPosition();
            // getSelectedItemPosition returns -1 when nothing is selected; then no status extra is
            // sent, and the caller's getString gives null.
            if (ValidationUtils.isNotEmpty(statusList) && index >= 0 && index < statusList.size()) {
                // The status's name goes back, not its display text, matching how
                // setupStatusSpinner matches approveStatus.
                data.putExtra("FILTER_APPROVE_STATUS", statusList.get(index).getName());
            }
        }
        // If the range was never changed, these are the dates the caller passed in, or null if
        // none came.
        data.putExtra("FILTER_START_DATE", startDate);
        data.putExtra("FILTER_END_DATE", endDate);
        setResult(RESULT_OK, data);
        finish();
    }

    // endregion

    @Override
    public void onDateRangeChanged(Calendar startDate, Calendar endDate) {
        // Keeps the fragment's latest range, which applyFilter returns.
        this.startDate = startDate;
        this.endDate = endDate;
    }

    //region Private Helper Methods
    private void setupStatusSpinner() {
        // Display names fill the spinner, while the separate name list is used to find the
        // incoming status so the spinner opens on it.
        List<String> names = ApprovalStatusFilter.getDisplayList(statusList);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names);
        statusSpinner.setAdapter(adapter);
        List<String> statuses = ApprovalStatusFilter.getNameList(statusList);
        statusSpinner.setSelection(UiUtils.indexOf(statuses, approveStatus));
    }
    //endregion
}
