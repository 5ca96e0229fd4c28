package shared;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dates.DateSelection;

/**
 * The team presence screens' shared state (activity scope): the chosen day, and the flags by which
 * the filter dialog asks the presence list to load again.
 */
public class SharedTeamViewModel extends ViewModel {

    private DateSelection selectedDate;
    private final MutableLiveData<Boolean> refreshRequest = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> reloadRequest = new MutableLiveData<>(false);

    public DateSelection getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(DateSelection selectedDate) {
        this.selectedDate = selectedDate;
    }

    public LiveData<Boolean> getRefreshRequest() {
        return refreshRequest;
    }

    public void setRefreshRequested(boolean requested) {
        refreshRequest.setValue(requested);
    }

    public LiveData<Boolean> getReloadRequest() {
        return reloadRequest;
    }

    public void setReloadRequested(boolean requested) {
        reloadRequest.setValue(requested);
    }
}
