/*
 * Edits the return list filter received under "FILTER_DETAILS" and sends it back under the same
 * key with RESULT_OK. The status and approval spinners are filled from fixed option lists. A date
 * range fragment writes its dates into the filter as they change, so applyFilter only has to read
 * the spinners. The options must be built in initVariables, and the filter read in readExtras,
 * before setupViewData fills the spinners.
 */
package com.dalveno.generic.ui.productReturn;

import base.BaseFilterActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalveno.generic.ui.fragment.filter.FilterDateRangeFragment;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import onReceiveClicked.ReturnFilterCriteria;

import enums.ApprovalStatusFilter;
import onReceiveResponse.ReturnStatus;

import u9.ValidationUtils;
import utils.UiUtils;

public class ReturnListFilterActivity extends BaseFilterActivity
    implements FilterDateRangeFragment.DateRangeListener {
  private Spinner statusSpinner;
  private Spinner approvalSpinner;
  private FilterDateRangeFragment dateRangeFragment;

  private ReturnFilterCriteria filter;
  private List<ReturnStatus> statusOptions;
  private List<ApprovalStatusFilter> approvalOptions;

  /**
   * The adapter shows display labels, while the preselection looks up the filter's value among the
   * names. Both lists are built from approvalOptions, so a position means the same option in each.
   */
  private void setupApprovalSpinner() {
    List<String> list = ApprovalStatusFilter.getDisplayList(approvalOptions);
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, list);
    approvalSpinner.setAdapter(adapter);
    if (filter != null) {
      List<String> displayList = ApprovalStatusFilter.getNameList(approvalOptions);
      approvalSpinner.setSelection(UiUtils.indexOf(displayList, filter.getApprovalStatus()));
    }
  }

  /**
   * Same scheme as the approval spinner, applied to return status.
   */
  private void setupStatusSpinner() {
    List<String> list = ReturnStatus.getDisplayList(statusOptions);
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, list);
    statusSpinner.setAdapter(adapter);
    if (filter != null) {
      List<String> displayList = ReturnStatus.getNameList(statusOptions);
      statusSpinner.setSelection(UiUtils.indexOf(displayList, filter.getReturnStatus()));
    }
  }

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_return_list_filter);
  }

  @Override
  protected void applyFilter() {
    Intent intent = new Intent();
    if (filter == null) filter = new ReturnFilterCriteria();
    // bind status
    if (statusSpinner != null) {
      // A position maps straight into statusOptions; for example, position 2 stores the name of
      // PARTIALLY_DELIVERED. An out-of-range position leaves the previous value in place.
      int position = statusSpinner.getSelectedItemPosition();
      if (ValidationUtils.isNotEmpty(statusOptions)
          && position >= 0
          && position < statusOptions.size()) {
        filter.setReturnStatus(statusOptions.get(position).getName());
      }
    }
    // bind approval Status
    if (approvalSpinner != null) {
      int position = approvalSpinner.getSelectedItemPosition();
      if (ValidationUtils.isNotEmpty(approvalOptions)
          && position >= 0
          && position < approvalOptions.size()) {
        // For example, position 1 stores the name of PENDING.
        filter.setApprovalStatus(approvalOptions.get(position).getName());
      }
    }
    intent.putExtra("FILTER_DETAILS", filter);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      filter = (ReturnFilterCriteria) extras.getSerializable("FILTER_DETAILS");
    }
    // Starting without a filter gives a fresh criteria object, so bindViewData and applyFilter
    // always have one.
    if (filter == null) filter = new ReturnFilterCriteria();
  }

  @Override
  protected void initDateRange() {
    super.initDateRange();
    if (dateRangeFragment != null && filter != null) {
      // Shows the range already in the filter; later edits arrive through onDateRangeChanged.
      dateRangeFragment.setRange(filter.getFromDate(), filter.getToDate());
    }
  }

  @Override
  public void onDateRangeChanged(Calendar fromDate, Calendar toDate) {
    if (filter == null) filter = new ReturnFilterCriteria();
    // The dates go into the filter at once, which is why applyFilter does no date handling.
    filter.setFromDate(fromDate);
    filter.setToDate(toDate);
  }

  @Override
  protected void createHelpers() {
    super.createHelpers();
    statusOptions = new ArrayList<>();
    // This order is the spinner's order, and applyFilter relies on it to map positions back, with
    // ALL first.
    statusOptions.add(ReturnStatus.ALL);
    statusOptions.add(ReturnStatus.RETURNED);
    statusOptions.add(ReturnStatus.PARTIALLY_DELIVERED);
    statusOptions.add(ReturnStatus.DELIVERED);
    statusOptions.add(ReturnStatus.REFUNDED);
    statusOptions.add(ReturnStatus.ORDERED);
    approvalOptions = new ArrayList<>();
    // Same ordering rule as statusOptions, for the approval spinner.
    approvalOptions.add(ApprovalStatusFilter.ALL);
    approvalOptions.add(ApprovalStatusFilter.PENDING);
    approvalOptions.add(ApprovalStatusFilter.APPROVED);
    approvalOptions.add(ApprovalStatusFilter.REJECTED);
  }

  @Override
  protected void bindViews() {
    super.bindViews();
    statusSpinner = (Spinner) findViewById(R.id.spinner_status);
    approvalSpinner = (Spinner) findViewById(R.id.spinner_approval_status);
    dateRangeFragment =
        (FilterDateRangeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_filter_date_range);
  }

  @Override
  protected void populateViews() {
    super.populateViews();
    setupStatusSpinner();
    setupApprovalSpinner();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
