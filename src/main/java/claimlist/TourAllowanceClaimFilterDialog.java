/*
 * Works on the activity-scoped SharedClaimViewModel, so it reads and writes the same filter the
 * list screen uses. showRange copies the stored filter's dates into the calendars it is given.
 * applyRange builds a new request from those calendars and the chosen spinner entry, stores it and
 * raises the refresh flag. The spinner lists the statuses in STATUSES order.
 */
package claimlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.rtm.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import claims.SharedClaimViewModel;
import enums.ApprovalStatusFilter;
import filter.FilterDialogFragment;
import request.TourAllowanceClaimFilterRequest;

/**
 * The tour-allowance claim list's filter: the date range and an approval status. Apply stores
 * both in SharedClaimViewModel and raises its refresh flag, so the list fetches again.
 */
public class TourAllowanceClaimFilterDialog extends FilterDialogFragment {

    /**
     * The order matters: spinner position i stands for STATUSES.get(i), both for the labels shown
     * and for the name that applyRange stores.
     */
    private static final List<ApprovalStatusFilter> STATUSES = Arrays.asList(
            ApprovalStatusFilter.ALL, ApprovalStatusFilter.PENDING, ApprovalStatusFilter.APPROVED, ApprovalStatusFilter.REJECTED);

    public static TourAllowanceClaimFilterDialog newInstance() {
        return new TourAllowanceClaimFilterDialog();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_allowance_claim_filter_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spinner status = view.findViewById(R.id.sp_status);
        status.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item,
                ApprovalStatusFilter.getDisplayList(STATUSES)));
        TourAllowanceClaimFilterRequest current = shared().getFilter();
        // If the stored status is not in the list, indexOf returns -1 and Math.max turns it into
        // 0, which is ALL. With no stored filter, the spinner keeps its first entry.
        if (current != null) status.setSelection(Math.max(0, ApprovalStatusFilter.getNameList(STATUSES).indexOf(current.getStatus())));
    }

    @Override
    protected void showRange(Calendar from, Calendar to) {
        TourAllowanceClaimFilterRequest current = shared().getFilter();
        // Each date is copied only when it is present; otherwise the calendar keeps the value the
        // caller passed in.
        if (current != null && current.getFromDate() != null) from.setTime(current.getFromDate().getTime());
        if (current != null && current.getToDate() != null) to.setTime(current.getToDate().getTime());
    }

    @Override
    protected void applyRange(Calendar from, Calendar to) {
        // requireView needs the view to exist, so this must not run before onCreateView.
        Spinner status = requireView().findViewById(R.id.sp_status);
        TourAllowanceClaimFilterRequest picked = new TourAllowanceClaimFilterRequest();
        picked.setFromDate(from);
        picked.setToDate(to);
        picked.setStatus(STATUSES.get(status.getSelectedItemPosition()).getName());
        // The filter is stored before the refresh flag is raised, so a refresh observer that reads
        // getFilter sees the new one.
        shared().setFilter(picked);
        shared().setRefresh(true);
    }

    private SharedClaimViewModel shared() {
        // Scoped to the activity, so every fragment of that activity gets the same instance.
        return new ViewModelProvider(requireActivity()).get(SharedClaimViewModel.class);
    }
}
