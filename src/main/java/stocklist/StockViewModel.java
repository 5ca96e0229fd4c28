package stocklist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The stock screen's filter, shared with its filter dialog, and a one-shot reload request. */
public class StockViewModel extends ViewModel {

    private final StockFilterCriteria filterCriteria = new StockFilterCriteria();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

    public StockFilterCriteria getFilterCriteria() {
        return filterCriteria;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public void setLoading(boolean value) {
        loading.setValue(value);
    }
}
