/*
 * Lets the user pick an approval status and a date range, then hands that choice back to the
 * caller as an activity result. Incoming extras seed the fields. The spinner and the date-range
 * fragment then display them, and the fragment's callback keeps the dates current. Finally,
 * returnFilterResult writes the same extra keys back with RESULT_OK and finishes.
 */
package com.dalveno.generic.ui.engagement;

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

/**
 * Filter activity for engagement list
 */
public class EngagementListFilterActivity extends BaseFilterActivity
    implements FilterDateRangeFragment.DateRangeListener {

  /**
   * Start and end of the range. They are filled from the intent, pushed into the fragment, and
   * replaced whenever the fragment reports a change. Either may be null if the caller sent none.
   */
  private Calendar startDate;
  private Calendar endDate;
  /**
   * Name of the status the caller had chosen, not its display text. It is used only to preselect
   * the spinner.
   */
  private String selectedStatus;

  private Spinner statusSpinner;
  private FilterDateRangeFragment dateRangeFragment;

  /**
   * Spinner positions map to this list by index. Its order must therefore match the adapter's list
   * and the index lookup in returnFilterResult.
   */
  private List<ApprovalStatusFilter> statusOptions;

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_engagement_list_filter);
  }

  @Override
  protected void bindViews() {
    super.bindViews();
    statusSpinner = (Spinner) findViewById(R.id.spinner_approve_status);
    dateRangeFragment =
        (FilterDateRangeFragment)
            getSupportFragmentManager()
                .findFragmentById(R.id.fragment_filter_date_range);
  }

  @Override
  protected void createHelpers() {
    super.createHelpers();

    statusOptions = new ArrayList<>();
    statusOptions.add(ApprovalStatusFilter.ALL);
    statusOptions.add(ApprovalStatusFilter.PENDING);
    statusOptions.add(ApprovalStatusFilter.APPROVED);
    statusOptions.add(ApprovalStatusFilter.REJECTED);
  }

  @Override
  protected void populateViews() {
    super.populateViews();
    setupStatusSpinner();
  }

  private void setupStatusSpinner() {
    // Display strings fill the adapter while names are used for matching. Both are built from
    // statusOptions, so one position refers to the same option in each.
    List<String> displayList = ApprovalStatusFilter.getDisplayList(statusOptions);
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(
            this, android.R.layout.simple_spinner_dropdown_item, displayList);
    statusSpinner.setAdapter(adapter);

    List<String> nameList = ApprovalStatusFilter.getNameList(statusOptions);
    // selectedStatus is null when no extras arrived. The index found for it in the name list
    // becomes the initial selection.
    int selectedIndex = UiUtils.indexOf(nameList, selectedStatus);
    statusSpinner.setSelection(selectedIndex);
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      selectedStatus = extras.getString("FILTER_APPROVE_STATUS");
      startDate = (Calendar) extras.getSerializable("FILTER_START_DATE");
      endDate = (Calendar) extras.getSerializable("FILTER_END_DATE");
    }
  }

  @Override
  protected void initDateRange() {
    super.initDateRange();
    if (dateRangeFragment != null) {
      // Skipped when the fragment is not found in the layout, so the fragment keeps whatever range
      // it already has.
      dateRangeFragment.setRange(startDate, endDate);
    }
  }

  @Override
  public void onDateRangeChanged(Calendar start, Calendar end) {
    // Called by the date-range fragment. Storing the values here is what carries the user's edit
    // into the result intent.
    this.startDate = start;
    this.endDate = end;
  }

  @Override
  protected void applyFilter() {
    Intent intent = new Intent();

    if (statusSpinner != null) {
      int statusIndex = statusSpinner.getSelectedItemPosition();
      // Guards against no selection (position -1) or a position past the list. In those cases no
      // status extra is added and the caller receives none.
      if (ValidationUtils.isNotEmpty(statusOptions)
          && statusIndex >= 0
          && statusIndex < statusOptions.size()) {
        intent.putExtra("FILTER_APPROVE_STATUS", statusOptions.get(statusIndex).getName());
      }
    }

    // Dates are always added, even when null, under the same keys readIntentExtras reads. The
    // result can therefore be passed back in to reopen the filter with the same values.
    intent.putExtra("FILTER_START_DATE", startDate);
    intent.putExtra("FILTER_END_DATE", endDate);
    setResult(RESULT_OK, intent);
    finish();
  }
}
