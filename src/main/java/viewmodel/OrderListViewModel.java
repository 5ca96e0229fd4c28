package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The secondary order list's one-shot flag that asks it to fetch again. */
public class OrderListViewModel extends ViewModel {

    private final MutableLiveData<Boolean> refreshFlag = new MutableLiveData<>(false);

    public LiveData<Boolean> getRefreshState() {
        return refreshFlag;
    }

    public void setRefreshFlag(boolean refresh) {
        refreshFlag.setValue(refresh);
    }
}
