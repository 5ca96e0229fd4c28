package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.microservice.TaClaimRequestListDto;

import java.util.Calendar;
import java.util.List;

/** The TA claim request list: the date range asked for and the requests the server answered (null while a fetch runs). */
public class TaClaimRequestListViewModel extends ViewModel {

    private Calendar startDate;
    private Calendar endDate;
    private final MutableLiveData<List<TaClaimRequestListDto>> claims = new MutableLiveData<>();

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public LiveData<List<TaClaimRequestListDto>> getClaims() {
        return claims;
    }

    public void setClaimList(List<TaClaimRequestListDto> list) {
        claims.setValue(list);
    }
}
