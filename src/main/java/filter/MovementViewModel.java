package filter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.MovementListDto;
import com.dalveno.generic.dto.MovementListRequest;

import java.util.List;

/**
 * The movement list's state: the request, the loaded movements and the mode. The team list is
 * the approver's (approve/reject allowed, nothing to cancel); the own list is not read-only, so
 * pending movements can be cancelled.
 */
public class MovementViewModel extends ViewModel {

    private final MutableLiveData<List<MovementListDto>> movements = new MutableLiveData<>();
    private MovementListRequest listRequest;
    private boolean team;

    public MovementListRequest getListRequest() {
        return listRequest;
    }

    public void setListRequest(MovementListRequest listRequest) {
        this.listRequest = listRequest;
    }

    public void setTeam(boolean team) {
        this.team = team;
    }

    public LiveData<List<MovementListDto>> getMovements() {
        return movements;
    }

    /** Posted, so the list's observer gets it after the screen has set up its adapter for the result. */
    public void setMovements(List<MovementListDto> list) {
        movements.postValue(list);
    }

    public Boolean getApprovalAllowed() {
        return team;
    }

    public Boolean getReadOnly() {
        return team;
    }
}
