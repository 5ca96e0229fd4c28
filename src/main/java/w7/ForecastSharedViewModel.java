package w7;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.DailySelfMarketTargetRequestDTO;

import java.util.List;

/** The self targets that the forecast screens of one activity share; a change asks for new forecasts. */
public class ForecastSharedViewModel extends ViewModel {

    private final MutableLiveData<List<DailySelfMarketTargetRequestDTO>> selfTargets = new MutableLiveData<>();

    public LiveData<List<DailySelfMarketTargetRequestDTO>> getSelfTargets() {
        return selfTargets;
    }

    public void setSelfTargets(List<DailySelfMarketTargetRequestDTO> targets) {
        selfTargets.setValue(targets);
    }
}
