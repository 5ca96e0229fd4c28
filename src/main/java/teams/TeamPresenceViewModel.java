package teams;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.microservice.TeamPresenceDetailsDto;

import java.util.List;

/** The team presence list: the members' presence on the chosen day, fetched once per reload. */
public class TeamPresenceViewModel extends ViewModel {

    private final MutableLiveData<List<TeamPresenceDetailsDto>> details = new MutableLiveData<>();
    private boolean fetched;

    /** Clears the list shown so that the next fetch may run. */
    public void reload() {
        fetched = false;
        details.setValue(null);
    }

    /** True once after each reload: a fetch may be sent. */
    public boolean canFetch() {
        if (fetched) return false;
        fetched = true;
        return true;
    }

    public LiveData<List<TeamPresenceDetailsDto>> getDetails() {
        return details;
    }

    public void setDetails(List<TeamPresenceDetailsDto> list) {
        details.setValue(list);
    }
}
