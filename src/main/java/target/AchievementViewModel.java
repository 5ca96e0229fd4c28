package target;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import model.ReportFilter;

/** The target report's filter, shared by its tabs and its filter dialog; each change reloads the tabs. */
public class AchievementViewModel extends ViewModel {

    private final MutableLiveData<ReportFilter> filter = new MutableLiveData<>();

    public LiveData<ReportFilter> getFilter() {
        return filter;
    }

    public void setFilter(ReportFilter value) {
        filter.setValue(value);
    }
}
