package schedule;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Calendar;

/** The month of the team schedules, shared (activity scope) by the tab holder and its tabs. */
public class ScheduleDateViewModel extends ViewModel {

    private final MutableLiveData<Calendar> selectedMonth = new MutableLiveData<>();

    public LiveData<Calendar> getSelectedMonth() {
        return selectedMonth;
    }

    public void setSelectedMonth(Calendar month) {
        selectedMonth.setValue(month);
    }
}
