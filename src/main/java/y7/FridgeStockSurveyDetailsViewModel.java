/*
 * Keeps the id of the survey being shown and its loaded details as two separate observable values
 * that outlive configuration changes.
 */
package y7;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.microservice.FridgeStockSurveyDetailsDto;

/** The survey details screen's state: which survey, and what was loaded for it. */
public class FridgeStockSurveyDetailsViewModel extends ViewModel {

    private final MutableLiveData<Long> detailsId = new MutableLiveData<>();
    private final MutableLiveData<FridgeStockSurveyDetailsDto> details = new MutableLiveData<>();

    public LiveData<Long> getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(Long id) {
        // A new id leaves details as they are, so observers can still see the previous survey's
        // details until setDetails is called.
        detailsId.setValue(id);
    }

    public LiveData<FridgeStockSurveyDetailsDto> getDetails() {
        return details;
    }

    public void setDetails(FridgeStockSurveyDetailsDto dto) {
        details.setValue(dto);
    }
}
