/*
 * Lets the user file a daily TA claim by picking a date, entering a transport expense and
 * submitting. Each date that is set, first today and later any picked date, triggers an info
 * request for that date. The result is stored as claim info, which drives the visit flag and feeds
 * the allowance recomputed on every keystroke in the amount field. Submitting checks the amount
 * and the loaded info, then sends a request built from the view model's date and amount. Both
 * requests report back through onRequestResult and are told apart by task tag.
 */
package com.dalveno.generic.ui.taDa;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.microservice.TaDaClaimInfoDto;
import com.dalveno.generic.dto.microservice.TaDaClaimRequestDto;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;

import viewmodel.TaDaClaimViewModel;

import java.util.Calendar;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import loadDistributorDelivery.TaDaClaimBinding;

import task.TaDaClaimInfoTask;
import task.TaDaClaimSubmitTask;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

public class TaDaClaimFragment extends Fragment implements ClaimResponseListener {

    // UI
    private TaDaClaimBinding binding;

    // OTHER
    private Context context;
    private TaDaClaimViewModel viewModel;

    public TaDaClaimFragment() {
    }

    private TaDaClaimRequestDto buildClaimRequest() {
        TaDaClaimRequestDto request = new TaDaClaimRequestDto();
        // TA is set only when the amount text is a valid number; otherwise the request leaves it
        // unset.
        request.setDate(DateUtils.formatApiDate(viewModel.getDate().getValue()));
        String transportExpense = viewModel.getTaAmount().getValue();
        if(ValidationUtils.isNumeric(transportExpense)) {
            request.setTa(Double.valueOf(transportExpense));
        }
        return request;
    }

    private void onSubmit() {
        submitClaim();
    }

    private void setListeners() {
        binding.dateButton.setOnClickListener(this::onDateClick);
        binding.submitButton.setOnClickListener(this::onSubmitClick);

        // Recomputes the allowance on every text change, using whatever claim info is currently
        // loaded.
        binding.taAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateAllowance(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void setDefaultDate() {
        viewModel.setDate(Calendar.getInstance());
    }

    // -------------------------------------------------------------------
    // UI EVENTS
    // -------------------------------------------------------------------
    private void onDateClick(View view) {
        showDatePicker();
    }

    private void onSubmitClick(View view) {
        onSubmit();
    }

    // -------------------------------------------------------------------
    // CHANGED EVENTS
    // -------------------------------------------------------------------
    private void onDatePicked(DatePicker view, int year, int month, int dayOfMonth) {
        // Starts from now, so the picked day keeps the current time of day. The month is
        // zero-based, as the DatePicker reports it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Setting a new date fires the date observer, which fetches claim info for that date.
        viewModel.setDate(calendar);
    }

    private void onDateChanged(Calendar date) {
        fetchClaimInfo(date);
    }

    private void onClaimInfoChanged(TaDaClaimInfoDto claimInfo) {
        updateVisitFlags(claimInfo);
        updateAllowance(binding.taAmountInput.getText().toString());
    }

    // -------------------------------------------------------------------
    // ACTIONS
    // -------------------------------------------------------------------
    private void submitClaim() {
        if(validateClaim()) {
            TaDaClaimSubmitTask task = new TaDaClaimSubmitTask(context, TaDaClaimFragment.this);
            // The submit task is created only after validation passes, and it reports under its
            // own tag.
            task.submit(buildClaimRequest());
        }
    }

    private void fetchClaimInfo(Calendar date) {
        viewModel.setClaimInfo(null);
        TaDaClaimInfoTask task = new TaDaClaimInfoTask(context, TaDaClaimFragment.this);
        task.fetch(date);
    }

    private void scrollToView(View view) {
        if(view instanceof EditText) {
            view.requestFocus();
        }

        // Scrolls to 32 pixels above the view's top within its parent; for example, a top of 400
        // scrolls to 368.
        int scrollY = view.getTop() - 32;
        binding.scrollView.smoothScrollTo(0, scrollY);
    }

    private void showDatePicker() {
        // 1. Get current selected date
        Calendar calendar = viewModel.getDate().getValue();
        // Falls back to today if no date has been set yet.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        DatePickerDialog.OnDateSetListener listener =
                (DatePicker view, int year, int month, int dayOfMonth) -> {
                    onDatePicked(view, year, month, dayOfMonth);
                };
        // 3. Create DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        // 4. Show dialog
        datePickerDialog.show();
    }

    private void observeData() {
        final LiveData<Calendar> date = viewModel.getDate();
        observeDate(date);
        final LiveData<TaDaClaimInfoDto> claimInfo = viewModel.getClaimInfo();
        observeClaimInfo(claimInfo);
    }

    private void observeDate(LiveData<Calendar> date) {
        // Fires once with the default date when the view starts and again on each pick, so claim
        // info is fetched for every date that is set.
        date.observe(getViewLifecycleOwner(), this::onDateChanged);
    }

    private void observeClaimInfo(LiveData<TaDaClaimInfoDto> claimInfo) {
        claimInfo.observe(getViewLifecycleOwner(), this::onClaimInfoChanged);
    }

    private boolean validateClaim() {
        String taValue = viewModel.getTaAmount().getValue();
        if(taValue == null) taValue = "";
        // Empty or non-positive amounts, such as 0 or -5, are rejected with an error and a scroll
        // to the input.
        if(ValidationUtils.isEmpty(taValue) || !ValidationUtils.isNumeric(taValue) || Double.parseDouble(taValue) <= 0) {
            UiUtils.showToast(context, R.string.ta_da_validation_transport_expenses);
            scrollToView(binding.taAmountInput);
            return false;
        }
        // Claim info must be loaded and show no TA claimed yet for this date
        TaDaClaimInfoDto claimInfo = viewModel.getClaimInfo().getValue();
        if(claimInfo == null || claimInfo.getTa() > 0) {
            UiUtils.showToast(context, R.string.ta_da_already_claimed);
            return false;
        }
        return true;
    }

    /**
     * Gives 0 for invalid text or while no claim info is loaded. A missing or non-positive mileage
     * passes the amount through; otherwise the result is amount / mileage * 1000, so 500 with
     * mileage 250 gives 2000. A parse failure is swallowed and leaves 0.
     */
    private void updateAllowance(String input) {
        double ta = 0.0;
        if (!ValidationUtils.isNumeric(input)) {
            viewModel.setAllowance(ta);
            return;
        }

        try {
            double amount = Double.parseDouble(input);
            TaDaClaimInfoDto info = viewModel.getClaimInfo().getValue();

            if (info != null) {
                Double threshold = info.getMileage();

                if (threshold == null || threshold <= 0) {
                    ta = amount;
                } else {
                    ta = amount / threshold * 1000;
                }
            }

        } catch (Exception ignored) {
        }
        viewModel.setAllowance(ta);
    }

    private void updateVisitFlags(TaDaClaimInfoDto claim) {
        // Null claim info leaves the flag unchanged, and null counts are treated as 0.
        if (claim != null) {
            Integer v = claim.getVisitedDistributor();
            Integer d = claim.getDistributorVisitTarget();
            Integer visitedRetailer = claim.getVisitedRetailer();
            Integer retailerVisitTarget = claim.getRetailerVisitTarget();

            if (v == null) v = 0;
            if (d == null) d = 0;
            if (visitedRetailer == null) visitedRetailer = 0;
            if (retailerVisitTarget == null) retailerVisitTarget = 0;

            // Met when both the distributor and the retailer visit targets are reached
            boolean ok = v >= d;
            // For example, a distributor target of 3 with 3 visits and a retailer target of 5 with
            // 4 visits gives false. With both targets met the flag is true.
            if (retailerVisitTarget > visitedRetailer) ok = false;
            viewModel.setVisitRequirementMet(ok);
        }
    }

    // -------------------------------------------------------------------
    // CALL BACKS
    // -------------------------------------------------------------------
    @Override
    public void onResult(ApiResult result) {
        if(result == null) return;

        // Info is stored only when the data is a TaDaClaimInfoDto. An ApiError or any other type
        // leaves the info that was cleared when the fetch started, so validation rejects a claim.
        if(ValidationUtils.isEqual(result.getKey(), TaDaClaimInfoTask.TAG)){
            try {
                Object object = result.getData();
                if(object instanceof ApiError) throw new Exception();
                if(object instanceof TaDaClaimInfoDto) {
                    TaDaClaimInfoDto claimInfo = (TaDaClaimInfoDto) object;
                    viewModel.setClaimInfo(claimInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(ValidationUtils.isEqual(result.getKey(), TaDaClaimSubmitTask.TAG)) {
            try {
                // An ApiError suppresses the success dialog and is only logged. After a successful
                // submit the form keeps its values and claim info is fetched again for the date.
                if(result.getData() instanceof ApiError) throw new Exception();
                UiUtils.showSuccessDialog(context, R.string.dialog_title_success, R.string.ta_da_claimed_successfully);
                fetchClaimInfo(viewModel.getDate().getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The binding from onCreateView receives the view model and the listeners are attached.
        // The default date is set before observing, so the first delivery fetches info for today.
        viewModel = new ViewModelProvider(this).get(TaDaClaimViewModel.class);
        binding.setViewModel(viewModel);
        setListeners();
        setDefaultDate();
        observeData();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,R.layout.ta_da_claim_fragment,container,false);
        binding.setLifecycleOwner(this);
        // Appbar setup
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The host must be a HomeActivity, which is notified after every resume of this fragment.
        super.onResume();
        ((HomeActivity) requireActivity()).onFragmentResumed();
    }
}
