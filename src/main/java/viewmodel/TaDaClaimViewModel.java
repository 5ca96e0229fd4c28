package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.microservice.TaDaClaimInfoDto;

import java.util.Calendar;

/** The TA claim form: the day, the amount typed, the day's claim information, the allowance and whether the visit targets are met. */
public class TaDaClaimViewModel extends ViewModel {

    private final MutableLiveData<Calendar> date = new MutableLiveData<>();
    private final MutableLiveData<String> taAmount = new MutableLiveData<>();
    private final MutableLiveData<TaDaClaimInfoDto> claimInfo = new MutableLiveData<>();
    private final MutableLiveData<Double> allowance = new MutableLiveData<>(0.0);
    private final MutableLiveData<Boolean> visitRequirementMet = new MutableLiveData<>();

    public MutableLiveData<Calendar> getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date.setValue(date);
    }

    /** The amount as typed; the form's input writes it. */
    public MutableLiveData<String> getTaAmount() {
        return taAmount;
    }

    public MutableLiveData<TaDaClaimInfoDto> getClaimInfo() {
        return claimInfo;
    }

    public void setClaimInfo(TaDaClaimInfoDto claimInfo) {
        this.claimInfo.setValue(claimInfo);
    }

    public MutableLiveData<Double> getAllowance() {
        return allowance;
    }

    public void setAllowance(Double allowance) {
        this.allowance.setValue(allowance);
    }

    public MutableLiveData<Boolean> getVisitRequirementMet() {
        return visitRequirementMet;
    }

    public void setVisitRequirementMet(Boolean met) {
        visitRequirementMet.setValue(met);
    }
}
