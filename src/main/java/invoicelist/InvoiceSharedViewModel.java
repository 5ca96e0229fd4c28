package invoicelist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the customer invoice list and its filter dialog: the date range the list is fetched
 * for, and a one-shot signal that asks the list to fetch again.
 */
public class InvoiceSharedViewModel extends ViewModel implements FilterDialog.RangeHolder {

    private DateRange dateRange;
    private final MutableLiveData<Boolean> reloadSignal = new MutableLiveData<>(false);

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }

    /** The criteria of the next fetch: the date range. */
    public DateRange getFilter() {
        return dateRange;
    }

    public LiveData<Boolean> getReloadSignal() {
        return reloadSignal;
    }

    public void setReloadSignal(boolean reload) {
        reloadSignal.setValue(reload);
    }

    @Override
    public void reload() {
        setReloadSignal(true);
    }
}
