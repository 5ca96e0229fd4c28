/*
 * Shares state between the list screen and its filter dialog: a plain DateRangeFilter field plus
 * two observable boolean flags that the dialog raises after writing the filter.
 */
package u8;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import filter.DateRangeFilter;

/** Shared by the project demand list and its filter dialog: the date range and the reload flags. */
public class ProjectDemandFilterViewModel extends ViewModel {

    /**
     * Not LiveData, so changing it notifies no one; it is read when a flag fires.
     */
    private DateRangeFilter filter;
    /**
     * Both flags start false, so a new observer first receives false.
     */
    private final MutableLiveData<Boolean> refresh = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> reset = new MutableLiveData<>(false);

    public DateRangeFilter getFilter() {
        return filter;
    }

    public void setFilter(DateRangeFilter filter) {
        this.filter = filter;
    }

    public LiveData<Boolean> getRefresh() {
        return refresh;
    }

    public void setRefresh(boolean value) {
        refresh.setValue(value);
    }

    public LiveData<Boolean> getReset() {
        return reset;
    }

    public void setReset(boolean value) {
        reset.setValue(value);
    }
}
