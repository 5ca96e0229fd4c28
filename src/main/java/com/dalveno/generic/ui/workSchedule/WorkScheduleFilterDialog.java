/*
 * Lets the user build one work-schedule entry of the kind picked in a radio group, from option
 * lists the server sends when the view is created. The nested OptionsTask sends the request, and
 * the dialog, as its listener, fills the spinners in onResult. Add reads the spinner positions
 * back as indexes into the same option lists, hands the entry to the callback and dismisses. Until
 * the options arrive, Add does nothing.
 */
package com.dalveno.generic.ui.workSchedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import data.RouteEntry;
import enums.WorkScheduleType;
import helper.ApiClientProvider;
import model.NamedEntry;
import model.PjpEntry;
import model.TourEntry;
import schedule.ScheduleApi;
import schedule.ScheduleOptionsResponse;
import u9.ValidationUtils;
import utils.UiUtils;

/**
 * Builds one entry of a day's work schedule: a route, a market visit (PJP: market, station type and
 * a distributor) or a tour (destination and purpose), from the options the server lists. A team
 * member's schedule (hasViewedUser) takes routes and market visits only. Add hands the entry to
 * the callback.
 */
public class WorkScheduleFilterDialog extends DialogFragment implements ClaimResponseListener {

    /** Receives the entry built: the routes for ROUTE, the PJP for PJP, the tour for TOUR. */
    public interface Callback {
        /**
         * Only the argument that belongs to type is set; the other two entry arguments are null.
         */
        void onFilterApplied(WorkScheduleType type, List<RouteEntry> routeEntries, PjpEntry pjpEntry, TourEntry tourEntry);
    }

    /**
     * Tag of the options request, made from the class name so it is the same for every instance.
     */
    private static final Integer KEY = WorkScheduleFilterDialog.class.getName().hashCode();

    /**
     * Set by newInstance, or taken from the parent fragment when the dialog is rebuilt, in which
     * case the parent must implement Callback or the cast fails.
     */
    private Callback callback;
    /**
     * Null until the options load; each spinner's positions are indexes into one of its lists.
     */
    private ScheduleOptionsResponse.Options options;
    private RadioGroup typeGroup;
    private Spinner routeSpinner;
    private Spinner marketSpinner;
    private Spinner stationTypeSpinner;
    private Spinner distributorSpinner;
    private Spinner purposeSpinner;
    private EditText destinationInput;

    public static WorkScheduleFilterDialog newInstance(boolean hasViewedUser, Callback callback) {
        WorkScheduleFilterDialog dialog = new WorkScheduleFilterDialog();
        Bundle args = new Bundle();
        // Kept in the arguments so it survives the dialog being recreated, unlike the callback
        // field.
        args.putBoolean("HAS_VIEWED_USER", hasViewedUser);
        dialog.setArguments(args);
        dialog.callback = callback;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.work_schedule_filter_dialog, container, false);
        // A dialog the system recreated has lost its callback; the schedule screen that opened it takes the entry.
        if (callback == null) callback = (Callback) getParentFragment();
        typeGroup = root.findViewById(R.id.rg_type);
        routeSpinner = root.findViewById(R.id.spinner_route);
        marketSpinner = root.findViewById(R.id.spinner_market);
        stationTypeSpinner = root.findViewById(R.id.spinner_station_type);
        distributorSpinner = root.findViewById(R.id.spinner_distributor);
        purposeSpinner = root.findViewById(R.id.spinner_purpose);
        destinationInput = root.findViewById(R.id.et_destination);
        // For a viewed team member, the tour choice is hidden.
        root.findViewById(R.id.rb_tour).setVisibility(requireArguments().getBoolean("HAS_VIEWED_USER") ? View.GONE : View.VISIBLE);
        typeGroup.setOnCheckedChangeListener((group, checked) -> showFields(root, checked));
        // The listener fires only on changes, so the fields of the kind checked at start are shown
        // here.
        showFields(root, typeGroup.getCheckedRadioButtonId());
        root.findViewById(R.id.btn_add).setOnClickListener(v -> onAddClick());
        // Loads the options once per created view; the result comes back through onResult.
        new OptionsTask(this).load();
        return root;
    }

    /** Shows the fields of the chosen kind of entry only. */
    private void showFields(View root, int checked) {
        UiUtils.setVisible(root.findViewById(R.id.ll_route), checked == R.id.rb_route);
        UiUtils.setVisible(root.findViewById(R.id.ll_pjp), checked == R.id.rb_pjp);
        UiUtils.setVisible(root.findViewById(R.id.ll_tour), checked == R.id.rb_tour);
    }

    @Override
    public void onResult(ApiResult result) {
        // On an error result, or once the view is gone, nothing is filled and options stay as they
        // were.
        if (result.getData() instanceof ApiError || getView() == null) return;
        options = (ScheduleOptionsResponse.Options) result.getData();
        fill(routeSpinner, options.getRoutes());
        fill(marketSpinner, options.getMarkets());
        fill(stationTypeSpinner, options.getStationTypes());
        List<String> distributorNames = new ArrayList<>();
        // Names are added in list order, so spinner position i is distributor i.
        for (DistributorDTO distributor : options.getDistributors()) distributorNames.add(distributor.getName());
        fill(distributorSpinner, distributorNames);
        fill(purposeSpinner, options.getPurposes());
    }

    private void fill(Spinner spinner, List<?> items) {
        // The adapter gets its own copy of the list, so changes made through it leave the options
        // lists as they are.
        spinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(items)));
    }

    private void onAddClick() {
        if (options == null) return;
        int checked = typeGroup.getCheckedRadioButtonId();
        if (checked == R.id.rb_route) {
            // A position below zero means nothing is selected, as with an empty list; the dialog
            // then stays open.
            if (routeSpinner.getSelectedItemPosition() < 0) return;
            RouteEntry route = options.getRoutes().get(routeSpinner.getSelectedItemPosition());
            callback.onFilterApplied(WorkScheduleType.ROUTE, Collections.singletonList(route), null, null);
        } else if (checked == R.id.rb_pjp) {
            if (marketSpinner.getSelectedItemPosition() < 0 || stationTypeSpinner.getSelectedItemPosition() < 0) return;
            List<DistributorDTO> distributors = new ArrayList<>();
            // The distributor is optional: with none selected, the PJP carries an empty list.
            if (distributorSpinner.getSelectedItemPosition() >= 0)
                distributors.add(options.getDistributors().get(distributorSpinner.getSelectedItemPosition()));
            callback.onFilterApplied(WorkScheduleType.PJP, null, new PjpEntry(null,
                    options.getMarkets().get(marketSpinner.getSelectedItemPosition()),
                    options.getStationTypes().get(stationTypeSpinner.getSelectedItemPosition()),
                    distributors, new ArrayList<>()), null);
        } else {
            String destination = ValidationUtils.normalize(destinationInput.getText().toString());
            // A destination that normalizes to null is refused with a toast, and the dialog stays
            // open.
            if (destination == null) {
                UiUtils.showToast(requireContext(), R.string.work_schedule_destination_required);
                return;
            }
            if (purposeSpinner.getSelectedItemPosition() < 0) return;
            NamedEntry purpose = options.getPurposes().get(purposeSpinner.getSelectedItemPosition());
            callback.onFilterApplied(WorkScheduleType.TOUR, null, null, new TourEntry(destination, purpose));
        }
        // Reached only after the callback was called; each early return above keeps the dialog
        // open.
        dismiss();
    }

    /** Loads the options (ApiResult(the options | ApiError, KEY)). */
    private static class OptionsTask extends BasePresenter {

        OptionsTask(WorkScheduleFilterDialog dialog) {
            // The dialog is the listener, so its onResult receives the outcome.
            super(dialog.requireContext(), dialog);
        }

        @Override
        public void load() {
            send(ApiClientProvider.get(context).create(ScheduleApi.class).getOptions(), KEY, false, body -> required(body.getData()));
        }
    }
}
