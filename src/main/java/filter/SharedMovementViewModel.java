package filter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the movement screens of one activity: the date range, and one-shot flags that ask the
 * list to load again (set by the filter dialog and the add screen).
 */
public class SharedMovementViewModel extends ViewModel {

    private DateRangeFilter dateRangeFilter;
    private final MutableLiveData<Boolean> approved = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> rejected = new MutableLiveData<>(false);

    public DateRangeFilter getDateRangeFilter() {
        return dateRangeFilter;
    }

    public void setDateRangeFilter(DateRangeFilter dateRangeFilter) {
        this.dateRangeFilter = dateRangeFilter;
    }

    public LiveData<Boolean> getApproved() {
        return approved;
    }

    public void setApproved(Boolean value) {
        approved.setValue(value);
    }

    public LiveData<Boolean> getRejected() {
        return rejected;
    }

    public void setRejected(Boolean value) {
        rejected.setValue(value);
    }
}
