/*
 * Builds a criteria map from a customer id and a date range set beforehand, and posts it to the
 * fridge-stock-survey/list endpoint of the microservice client. The setters must run before
 * execute. The values stay on the instance, so a later execute reuses them unless they are
 * changed.
 */
package y3;

import android.content.Context;

import com.dalveno.generic.dto.microservice.FridgeStockSurveyListDto;
import com.dalveno.generic.response.FridgeStockSurveyListResponse;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import utils.DateUtils;

/**
 * Loads the fridge stock surveys of a customer (all customers when none) taken in a date range.
 * The listener gets ApiResult(List&lt;FridgeStockSurveyListDto&gt; | ApiError, ACTION_LIST).
 */
public class FridgeStockSurveyListTask extends BasePresenter {

    public static final Integer ACTION_LIST = FridgeStockSurveyListTask.class.getName().hashCode();

    interface Service {
        @POST("fridge-stock-survey/list")
        Call<FridgeStockSurveyListResponse> list(@Body Map<String, Object> criteria);
    }

    /**
     * Left null when no customer is set, and it is still sent as a null value under customerId.
     */
    private Long customerId;
    private Calendar startDate;
    private Calendar endDate;

    public FridgeStockSurveyListTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setDateRange(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void execute() {
        Map<String, Object> criteria = new HashMap<>();
        criteria.put("customerId", customerId);
        // Each bound is formatted for the API only when it is set. An unset bound is put as null,
        // so all three keys are present in every request.
        criteria.put("fromDate", startDate == null ? null : DateUtils.formatApiDate(startDate));
        criteria.put("toDate", endDate == null ? null : DateUtils.formatApiDate(endDate));
        // The mapper unwraps twice, first the body's data and then its content, and passes each
        // through required.
        send(ApiClientProvider.getMicroserviceClient(context).create(Service.class).list(criteria), ACTION_LIST, true,
                body -> required(required(body.getData()).getContent()));
    }
}
