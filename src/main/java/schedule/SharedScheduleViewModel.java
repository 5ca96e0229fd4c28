package schedule;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** Activity scope: whether the day's work schedule is done (submitted or skipped) in the attendance flow. */
public class SharedScheduleViewModel extends ViewModel {

    private final MutableLiveData<Boolean> workScheduleDone = new MutableLiveData<>(false);

    public LiveData<Boolean> getWorkScheduleDone() {
        return workScheduleDone;
    }

    public void setWorkScheduleDone(boolean done) {
        workScheduleDone.setValue(done);
    }
}
