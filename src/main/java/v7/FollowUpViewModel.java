/*
 * Holds a plain record id next to an observable list of follow-up date strings; only a change to
 * the dates notifies observers.
 */
package v7;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/** The record whose follow-ups are shown, and its follow-up dates. */
public class FollowUpViewModel extends ViewModel {

    private Long detailsId;
    private final MutableLiveData<List<String>> dates = new MutableLiveData<>();

    public Long getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(Long detailsId) {
        this.detailsId = detailsId;
    }

    public LiveData<List<String>> getDates() {
        return dates;
    }

    public void setFollowUps(List<String> list) {
        // setValue sends the list to observers synchronously and must be called on the main
        // thread.
        dates.setValue(list);
    }
}
