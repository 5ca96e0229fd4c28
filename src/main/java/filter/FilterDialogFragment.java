package filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.ui.fragment.filter.FilterDateRangeFragment;
import com.dalveno.rtm.R;

import java.util.Calendar;

/**
 * The movement list's date filter: a from–to range picked with the date range fragment. Apply
 * stores the range in SharedMovementViewModel and raises its approved flag, so the list loads again.
 * Other lists' date filters extend it with their own showRange and applyRange.
 */
public class FilterDialogFragment extends DialogFragment {

    private final Calendar from = Calendar.getInstance();
    private final Calendar to = Calendar.getInstance();

    public static FilterDialogFragment newInstance() {
        return new FilterDialogFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.movement_filter_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        showRange(from, to);
        FilterDateRangeFragment range = new FilterDateRangeFragment();
        range.setRange(from, to);
        getChildFragmentManager().beginTransaction().replace(R.id.date_range_container, range).commitNow();
        view.findViewById(R.id.apply_button).setOnClickListener(v -> {
            if (from.after(to)) {
                utils.UiUtils.showToast(requireContext(), R.string.movement_filter_invalid_range);
                return;
            }
            applyRange(from, to);
            dismiss();
        });
    }

    /** Sets from and to to the range the list shows now. */
    protected void showRange(Calendar from, Calendar to) {
        DateRangeFilter current = shared().getDateRangeFilter();
        if (current != null && current.getFromDate() != null) from.setTime(current.getFromDate().getTime());
        if (current != null && current.getToDate() != null) to.setTime(current.getToDate().getTime());
    }

    /** Hands the picked range to the list and asks it to load again. */
    protected void applyRange(Calendar from, Calendar to) {
        DateRangeFilter filter = new DateRangeFilter();
        filter.setFromDate(from);
        filter.setToDate(to);
        shared().setDateRangeFilter(filter);
        shared().setApproved(true);
    }

    private SharedMovementViewModel shared() {
        return new ViewModelProvider(requireActivity()).get(SharedMovementViewModel.class);
    }
}
