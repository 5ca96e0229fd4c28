package y8;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import filter.DateRangeFilter;

/** The list's filter (dates, market, distributor, customer) and the flag that asks the list to load again. */
public class FilterViewModel extends ViewModel {

    private DateRangeFilter filter;
    private final MutableLiveData<Boolean> refreshFlag = new MutableLiveData<>(false);

    public DateRangeFilter getFilter() { return filter; }
    public void setFilter(DateRangeFilter filter) { this.filter = filter; }
    public LiveData<Boolean> getRefreshFlag() { return refreshFlag; }
    public void setRefreshFlag(boolean refresh) { refreshFlag.setValue(refresh); }
}
