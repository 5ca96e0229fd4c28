/*
 * Lets the user pick a month and year for the TA/DA list and returns the chosen date to the caller
 * as the FILTER_DATE extra. The incoming date is pinned to the first day of its month. The month
 * spinner lists twelve month names and the year spinner offers the previous, current and next
 * year. applyFilter writes both selected positions back into the date and finishes with RESULT_OK.
 */
package com.dalveno.generic.ui.taDa;

import base.BaseFilterActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalveno.rtm.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TaDaListFilterActivity extends BaseFilterActivity {

    private Spinner monthSpinner;
    private Spinner yearSpinner;

    private Calendar filterDate;
    private int currentYear;

    private void setupMonthSpinner() {
        // getMonths returns thirteen entries, the last one empty outside thirteen-month calendars.
        // Only the first twelve are kept, so positions 0 to 11 match Calendar.MONTH.
        String[] _months = Arrays.copyOf(new DateFormatSymbols().getMonths(), 12);
        List<String> months = new LinkedList<>(Arrays.asList(_months));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, months);
        monthSpinner.setAdapter(adapter);
        monthSpinner.setSelection(filterDate.get(Calendar.MONTH));
    }

    private void setupYearSpinner() {
        String[] years = new String[3];
        years[0] = String.format(Locale.US, "%d", currentYear - 1);
        years[1] = String.format(Locale.US, "%d", currentYear);
        years[2] = String.format(Locale.US, "%d", currentYear + 1);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, years);
        yearSpinner.setAdapter(adapter);
        // Positions 0, 1 and 2 stand for currentYear - 1, currentYear and currentYear + 1. A
        // filter date in the current year therefore selects position 1.
        yearSpinner.setSelection(filterDate.get(Calendar.YEAR) - currentYear + 1);
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_ta_da_list_filter);
    }

    @Override
    protected void applyFilter() {
        Intent intent = new Intent();
        filterDate.set(Calendar.MONTH, monthSpinner.getSelectedItemPosition());
        // Reverses the year-spinner mapping: position 0 becomes currentYear - 1 and position 2
        // becomes currentYear + 1.
        filterDate.set(Calendar.YEAR, currentYear + yearSpinner.getSelectedItemPosition() - 1);
        intent.putExtra("FILTER_DATE", filterDate);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Object o = bundle.getSerializable("FILTER_DATE");
            filterDate = (Calendar) o;
        }
        if (filterDate == null) {
            filterDate = Calendar.getInstance();
        }
        // Pinning the day to 1 stops later month changes from rolling over. If the 31st were kept,
        // choosing a 30-day month in a lenient Calendar would land on the first of the following
        // month.
        filterDate.set(Calendar.DATE, 1);
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        Calendar calendar = Calendar.getInstance();
        // Year from the device clock, used as the middle entry of the year spinner.
        currentYear = calendar.get(Calendar.YEAR);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        monthSpinner = findViewById(R.id.spinner_month);
        yearSpinner = findViewById(R.id.spinner_year);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        setupMonthSpinner();
        setupYearSpinner();
    }
}
