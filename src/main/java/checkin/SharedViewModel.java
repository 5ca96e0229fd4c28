package checkin;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;

/** Held by the activity: the check-in a project visit's check-in screen hands back to the screen before it. */
public class SharedViewModel extends ViewModel {

    private final MutableLiveData<EngagementCheckInRequestDto> checkInRequest = new MutableLiveData<>();

    public LiveData<EngagementCheckInRequestDto> getCheckInRequest() {
        return checkInRequest;
    }

    public void setCheckInRequest(EngagementCheckInRequestDto request) {
        checkInRequest.setValue(request);
    }
}
