package invoicelist;

import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;

import filter.FilterDialogFragment;

/**
 * A list's date filter: Apply stores the picked range in the list's shared view model (the
 * customer invoice list's InvoiceSharedViewModel here) and asks the list to fetch again.
 */
public class FilterDialog extends FilterDialogFragment {

    /** The shared view model the dialog reads the range from and hands the picked range to. */
    public interface RangeHolder {
        DateRange getFilter();

        void setDateRange(DateRange dateRange);

        /** The list fetches again for the range. */
        void reload();
    }

    public static FilterDialog newInstance() {
        return new FilterDialog();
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
        shared().reload();
    }

    protected RangeHolder shared() {
        return new ViewModelProvider(requireActivity()).get(InvoiceSharedViewModel.class);
    }
}
