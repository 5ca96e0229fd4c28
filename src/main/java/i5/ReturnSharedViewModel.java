package i5;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** Activity-wide flag asking the retailer return list to load again (set after a return is added). */
public class ReturnSharedViewModel extends ViewModel {

    private final MutableLiveData<Boolean> refreshFlag = new MutableLiveData<>(false);

    public LiveData<Boolean> getRefreshFlag() { return refreshFlag; }
    public void setRefreshFlag(boolean refresh) { refreshFlag.setValue(refresh); }
}
