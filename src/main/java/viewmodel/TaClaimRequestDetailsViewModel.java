/*
 * Keeps the TA claim request as LiveData, so it outlives configuration changes and observers get
 * it again.
 */
package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.microservice.TaClaimRequestListDto;

/** The TA claim request that the details screen shows. */
public class TaClaimRequestDetailsViewModel extends ViewModel {

    private final MutableLiveData<TaClaimRequestListDto> claim = new MutableLiveData<>();

    public LiveData<TaClaimRequestListDto> getClaimData() {
        return claim;
    }

    public void setClaim(TaClaimRequestListDto claim) {
        // Observers are notified on every set, even when the same object is passed.
        this.claim.setValue(claim);
    }
}
