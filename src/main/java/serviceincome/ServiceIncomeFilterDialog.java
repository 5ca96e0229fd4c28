package serviceincome;

import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;

import filter.FilterDialogFragment;
import invoicelist.DateRange;

/**
 * The service-income list's date filter: Apply stores the picked range in
 * ServiceIncomeSharedViewModel and raises its refreshing flag, so the list loads again.
 */
public class ServiceIncomeFilterDialog extends FilterDialogFragment {

    public static ServiceIncomeFilterDialog newInstance() {
        return new ServiceIncomeFilterDialog();
    }

    @Override
    protected void showRange(Calendar from, Calendar to) {
        DateRange current = shared().getFilter();
        if (current != null && current.getFromDate() != null) from.setTime(current.getFromDate().getTime());
        if (current != null && current.getToDate() != null) to.setTime(current.getToDate().getTime());
    }

    @Override
    protected void applyRange(Calendar from, Calendar to) {
        DateRange picked = new DateRange();
        picked.setFromDate(from);
        picked.setToDate(to);
        shared().setDateRange(picked);
        shared().setRefreshing(true);
    }

    private ServiceIncomeSharedViewModel shared() {
        return new ViewModelProvider(requireActivity()).get(ServiceIncomeSharedViewModel.class);
    }
}
