/*
 * Lets the user pick a date and submit a tour allowance claim for it, refusing if a claim already
 * exists for that date. Submitting runs in two requests: first a claim list query limited to that
 * single day, all statuses. When that result arrives, onResult records whether anything
 * came back and then calls submitClaim. submitClaim shows an error if the date is already claimed,
 * and otherwise sends the claim. A successful send shows a success dialog and sets the submitted flag on
 * the activity-scoped SharedClaimViewModel, so other screens can react.
 */
package com.dalveno.generic.ui.tourAllowance;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.rtm.R;

import allowance.TourAllowanceClaimViewModel;
import allowance.TourAllowanceSummaryHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import tour.TourAllowanceViewModel;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import claims.SharedClaimViewModel;

import enums.ApprovalStatusFilter;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import databinding.TourAllowanceClaimAddFragmentBinding;

public class TourAllowanceClaimAddFragment extends Fragment implements ClaimResponseListener {

    private TourAllowanceClaimAddFragmentBinding binding;
    private TourAllowanceViewModel viewModel;
    private SharedClaimViewModel sharedViewModel;
    private Context context;
    /**
     * This is the Calendar the date picker opens on and edits in place. initCalendar sets it to
     * the current time before any listener can use it.
     */
    private Calendar calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        this.binding = DataBindingUtil.inflate(
                inflater, R.layout.tour_allowance_claim_add_fragment, container, false);
        this.binding.setLifecycleOwner(this);
        if (getActivity() != null) {
            Objects.requireNonNull(
                    (
                            (AppCompatActivity) getActivity()).getSupportActionBar())
                    .setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.viewModel = (new ViewModelProvider(this)).get(TourAllowanceViewModel.class);
        this.sharedViewModel =
                (new ViewModelProvider(requireActivity())).get(SharedClaimViewModel.class);
        this.binding.setViewModel(this.viewModel);
        this.initCalendar();
        this.bindClickListeners();
        this.observeDate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void onDateClick(View view) {
        this.openDatePicker();
    }

    private void onSubmitClick(View view) {
        this.submitIfValid();
    }

    /**
     * Months are zero-based both here and in Calendar, so choosing March passes 2 and stores 2
     * unchanged. The same Calendar object is passed to the view model, whose observer then
     * refreshes the label.
     */
    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.calendar.set(Calendar.YEAR, year);
        this.calendar.set(Calendar.MONTH, monthOfYear);
        this.calendar.set(Calendar.DATE, dayOfMonth);
        this.viewModel.setDate(this.calendar);
    }

    private void onDateChanged(Calendar date) {
        this.updateDateText();
    }

    /**
     * The label is formatted from the fragment's own Calendar, not from the observed value. This
     * works because onDateSet hands that same object to the view model.
     */
    private void updateDateText() {
        if (this.calendar != null) {
            binding.tvDate.setText(String.format("%s", DateUtils.formatDate(this.calendar)));
        }
    }

    /**
     * The claimed flag checked here was set from the list fetch just before this call, so
     * submitClaim is only reached after fetchClaimList's result.
     */
    private void submitClaim() {
        if (!validateNotClaimed()) {
            return;
        }
        TourAllowanceClaimViewModel claim = new TourAllowanceClaimViewModel(this.context, this);
        //noinspection ConstantConditions
        if (this.viewModel.getSelectedDate() != null) {
            claim.setDate(this.viewModel.getSelectedDate().getValue());
        }
        claim.execute();
    }

    /**
     * Using the selected date as both ends of the range limits the query to that one day. The ALL
     * status filter makes a claim of any approval status count as already claimed.
     */
    private void fetchClaimList() {
        TourAllowanceSummaryHelper task = new TourAllowanceSummaryHelper(this.context, this);
        //noinspection ConstantConditions
        if (this.viewModel.getSelectedDate() != null) {
            task.setFromDate(this.viewModel.getSelectedDate().getValue());
            task.setToDate(this.viewModel.getSelectedDate().getValue());
            task.setStatus(ApprovalStatusFilter.ALL.getName());
        }
        task.execute();
    }

    private void showDatePicker() {
        DatePickerDialog.OnDateSetListener listener = this::onDateSet;
        // The picker opens on the last chosen date, or on today when the field has not been set.
        Calendar time = this.calendar;
        if (time == null) {
            time = Calendar.getInstance();
        }
        int year = time.get(Calendar.YEAR);
        int month = time.get(Calendar.MONTH);
        int day = time.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this.context, listener, year, month, day);
        dialog.show();
    }

    private void observeDate() {
        this.observeSelectedDate(this.viewModel.getSelectedDate());
    }

    private void observeSelectedDate(LiveData<Calendar> data) {
        data.observe(this.getViewLifecycleOwner(), this::onDateChanged);
    }

    /**
     * When the view model reports a claim for the date, this shows an error dialog naming the date
     * and stops the submit.
     */
    private boolean validateNotClaimed() {
        //noinspection ConstantConditions
        if (this.viewModel.isClaimed() && this.viewModel.getSelectedDate() != null) {
            UiUtils.showDialog(
                    this.context, R.string.dialog_title_error,
                    this.getResources()
                            .getString(
                                    R.string.validation_allowance_already_claimed,
                                    DateUtils.formatDate(
                                            this.viewModel.getSelectedDate().getValue()))
            );
            return false;
        }
        return true;
    }

    private boolean validateDateSelected() {
        // Submitting before the view model holds any date shows a toast, and no request is made.
        Calendar calendar = this.viewModel.getSelectedDate().getValue();
        if (calendar == null) {
            UiUtils.showToast(context, R.string.expense_claim_validation_date);
            return false;
        }
        return true;
    }

    private void openDatePicker() {
        this.showDatePicker();
    }

    /**
     * A successful submit needs two round trips: validating the date only starts the duplicate
     * check. The claim itself is sent later from onResult.
     */
    private void submitIfValid() {
        if (this.validateDateSelected()) {
            this.fetchClaimList();
        }
    }

    private void bindClickListeners() {
        this.binding.tvDate
                .setOnClickListener(this::onDateClick);
        this.binding.btnSubmit
                .setOnClickListener(this::onSubmitClick);
    }

    private void initCalendar() {
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }
    }

    /**
     * Both requests share this callback and are told apart by their action tag. In both, an
     * ApiError or a failed cast falls into the catch block, is printed and stops the flow; the
     * task has already shown an ApiError, and any other failure is shown as an error dialog. So
     * a failed duplicate check never leads to a submit.
     */
    @Override
    public void onResult(ApiResult result) {
        if (result == null) {
            return;
        }
        if (ValidationUtils.isEqual(result.getKey(), TourAllowanceClaimViewModel.ACTION_SUBMIT_CLAIM)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                UiUtils.showSuccessDialog(
                        this.context, R.string.dialog_title_success,
                        R.string.submit_successful);
                this.sharedViewModel.setSubmitted(true);
            } catch (Exception e) {
                e.printStackTrace();
                if (!(result.getData() instanceof ApiError)) UiUtils.showDialog(
                        this.context, R.string.dialog_title_error,
                        "The claim could not be submitted. Please try again.");
            }
        } else if (ValidationUtils.isEqual(result.getKey(), TourAllowanceSummaryHelper.REQUEST_KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // Any claim returned for the day, whatever its status, marks the date as claimed.
                // The submit attempt that follows then shows the error instead of sending.
                List allowanceList = (List) result.getData();
                this.viewModel.setClaimed(allowanceList.size() != 0);
                this.submitClaim();
            } catch (Exception e) {
                e.printStackTrace();
                if (!(result.getData() instanceof ApiError)) UiUtils.showDialog(
                        this.context, R.string.dialog_title_error,
                        "Existing claims could not be checked. Please try again.");
            }
        }
    }
}
