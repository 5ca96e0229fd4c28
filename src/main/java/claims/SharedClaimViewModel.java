package claims;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import request.TourAllowanceClaimFilterRequest;

/**
 * Shared by the tour-allowance claim screens of one activity: the list's filter, and one-shot
 * flags that ask the list to fetch again: refresh (a new filter) and reload (a claim submitted).
 */
public class SharedClaimViewModel extends ViewModel {

    private TourAllowanceClaimFilterRequest filter;
    private final MutableLiveData<Boolean> refresh = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> reload = new MutableLiveData<>(false);

    public TourAllowanceClaimFilterRequest getFilter() {
        return filter;
    }

    public void setFilter(TourAllowanceClaimFilterRequest filter) {
        this.filter = filter;
    }

    public LiveData<Boolean> getRefresh() {
        return refresh;
    }

    public void setRefresh(boolean value) {
        refresh.setValue(value);
    }

    public LiveData<Boolean> getReload() {
        return reload;
    }

    public void setReload(boolean value) {
        reload.setValue(value);
    }

    /** A claim was submitted: the list reloads when it shows again. */
    public void setSubmitted(boolean submitted) {
        setReload(submitted);
    }
}
