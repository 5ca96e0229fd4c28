/*
 * Holds a date range in two Calendars, start and end, and edits them in a dialog. onCreateView
 * fills the range from the filter the list has shared, then wires Apply and Reset. onViewCreated
 * hands the same two Calendars to FilterDateRangeFragment. Both buttons write a new
 * DateRangeFilter to the view model shared with the list and set one flag before dismissing.
 */
package u8;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.ui.fragment.filter.FilterDateRangeFragment;
import com.dalveno.rtm.R;

import java.util.Calendar;

import filter.DateRangeFilter;

/**
 * The project demand list's filter: a date range. Apply stores the picked range and asks the list
 * to reload; Reset goes back to today and asks the same.
 */
public class ProjectDemandFilterDialog extends DialogFragment {

    /**
     * Both start at the current moment and stay there when the shared filter is null or lacks that
     * date.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();

    public static ProjectDemandFilterDialog newInstance() {
        return new ProjectDemandFilterDialog();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_demand_filter_dialog, container, false);
        // Scoped to the activity, so this dialog and the list screen share one instance.
        ProjectDemandFilterViewModel filterViewModel = new ViewModelProvider(requireActivity()).get(ProjectDemandFilterViewModel.class);
        DateRangeFilter current = filterViewModel.getFilter();
        // Copying the millis keeps these Calendars separate from the stored filter's, so picking
        // dates does not change the stored range before Apply.
        if (current != null && current.getFromDate() != null) start.setTimeInMillis(current.getFromDate().getTimeInMillis());
        if (current != null && current.getToDate() != null) end.setTimeInMillis(current.getToDate().getTimeInMillis());

        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            DateRangeFilter filter = new DateRangeFilter();
            filter.setFromDate(start);
            filter.setToDate(end);
            // The filter is set before the flag because LiveData.setValue notifies active
            // observers at once, and any that read getFilter must see the new range.
            filterViewModel.setFilter(filter);
            filterViewModel.setRefresh(true);
            dismiss();
        });
        // Ignores the picked dates: both ends become now, and the reset flag is raised instead of
        // refresh.
        view.findViewById(R.id.btn_reset).setOnClickListener(v -> {
            DateRangeFilter filter = new DateRangeFilter();
            filter.setFromDate(Calendar.getInstance());
            filter.setToDate(Calendar.getInstance());
            filterViewModel.setFilter(filter);
            filterViewModel.setReset(true);
            dismiss();
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // the range fragment changes these two calendars in place as dates are picked
        FilterDateRangeFragment range = new FilterDateRangeFragment();
        range.setRange(start, end);
        // commitNow attaches the range fragment before this method returns, and replace keeps a
        // single one in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.date_range_container, range).commitNow();
    }
}
