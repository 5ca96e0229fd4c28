package tour;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Calendar;

/** The add screen's state: the day chosen (none at first) and whether that day already has a claim. */
public class TourAllowanceViewModel extends ViewModel {

    private final MutableLiveData<Calendar> selectedDate = new MutableLiveData<>();
    private boolean claimed;

    public LiveData<Calendar> getSelectedDate() {
        return selectedDate;
    }

    public void setDate(Calendar date) {
        selectedDate.setValue(date);
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }
}
