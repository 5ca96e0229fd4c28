/*
 * Keeps the survey list screen's filter and results across configuration changes. Only the list is
 * observable. The customer and dates are plain fields that notify nobody when they change.
 */
package y7;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.microservice.FridgeStockSurveyListDto;

import java.util.Calendar;
import java.util.List;

/** The survey list screen's state: whose surveys, which dates, and the loaded list. */
public class FridgeStockSurveyListViewModel extends ViewModel {

    private final MutableLiveData<List<FridgeStockSurveyListDto>> surveyList = new MutableLiveData<>();
    private CustomerDTO customer;
    private Calendar startDate;
    private Calendar endDate;

    public LiveData<List<FridgeStockSurveyListDto>> getSurveyList() {
        return surveyList;
    }

    public void setSurveyList(List<FridgeStockSurveyListDto> list) {
        surveyList.setValue(list);
    }

    /**
     * Does the same as setSurveyList: both replace the whole list and notify observers.
     */
    public void updateSurveys(List<FridgeStockSurveyListDto> list) {
        surveyList.setValue(list);
    }

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    /**
     * Both dates are stored as given, with the reference assigned, so changing that Calendar
     * afterwards changes what this holds.
     */
    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }
}
