package invoicelist;

import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;

import filter.FilterDialogFragment;

/**
 * The customer invoice list's date filter: Apply stores the picked range in InvoiceSharedViewModel
 * and raises its reload signal, so the list fetches again.
 */
public class FilterDialog extends FilterDialogFragment {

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
        shared().setReloadSignal(true);
    }

    private InvoiceSharedViewModel shared() {
        return new ViewModelProvider(requireActivity()).get(InvoiceSharedViewModel.class);
    }
}
