package y7;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** Shared by the fragments of one activity: set once a fridge has been registered. */
public class FridgeSharedViewModel extends ViewModel {

    private final MutableLiveData<Boolean> injected = new MutableLiveData<>();

    public void setInjected(Boolean injected) {
        this.injected.setValue(injected);
    }
}
