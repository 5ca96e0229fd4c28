/*
 * Lets the user pick a date range for the sample requisition list and returns it to the caller as
 * the FILTER_DETAILS result extra. The filter comes in on the launching intent under the same key
 * and is pushed into the date range fragment. The fragment's change callback updates it, and the
 * save hook returns it. Every hook that writes the filter first creates an empty one if none
 * exists, so a filter object is always returned.
 */
package com.dalveno.generic.ui.requisition;

import base.BaseFilterActivity;

import android.content.Intent;
import android.os.Bundle;

import com.dalveno.generic.ui.fragment.filter.FilterDateRangeFragment;
import com.dalveno.rtm.R;

import java.util.Calendar;

import filter.DateRangeFilter2;

public class SampleRequisitionListFilterActivity
    extends BaseFilterActivity
    implements FilterDateRangeFragment.DateRangeListener {

  private FilterDateRangeFragment filterFragment;

  /**
   * Shared by all the hooks below. It stays null until the intent is read or a range is chosen,
   * which is why each writer creates it on demand.
   */
  private DateRangeFilter2 filterDetails;

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_sample_requisite_list_filter);
  }

  @Override
  protected void applyFilter() {
    Intent data = new Intent();
    // Ensures the caller always gets a non-null filter, even if no range was ever loaded or
    // chosen.
    if (filterDetails == null) filterDetails = new DateRangeFilter2();
    data.putExtra("FILTER_DETAILS", filterDetails);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      // If the extras lack the key, the cast yields null and the fallback below fills it in.
      filterDetails = (DateRangeFilter2) extras.getSerializable("FILTER_DETAILS");
    }
    if (filterDetails == null) {
      filterDetails = new DateRangeFilter2();
    }
  }

  @Override
  protected void initDateRange() {
    super.initDateRange();
    // Either the fragment lookup or the loaded filter may not be ready yet; in that case the
    // fragment is simply not updated.
    if (filterFragment != null && filterDetails != null) {
      filterFragment.setRange(filterDetails.getFromDate(), filterDetails.getToDate());
    }
  }

  @Override
  public void onDateRangeChanged(Calendar startDate, Calendar endDate) {
    if (filterDetails == null) filterDetails = new DateRangeFilter2();
    filterDetails.setFromDate(startDate);
    filterDetails.setToDate(endDate);
  }

  @Override
  protected void bindViews() {
    super.bindViews();
    filterFragment =
        (FilterDateRangeFragment)
            getSupportFragmentManager().findFragmentById(R.id.fragment_filter_date_range);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
