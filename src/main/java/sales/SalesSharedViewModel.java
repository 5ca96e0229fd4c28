package sales;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import model.MarketFilter;

/** Shared by the sales report screens of one activity: the market filter and a reload request. */
public class SalesSharedViewModel extends ViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<MarketFilter> marketFilter = new MutableLiveData<>();

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public void setLoading(boolean value) {
        loading.setValue(value);
    }

    public LiveData<MarketFilter> getMarketFilter() {
        return marketFilter;
    }
}
