/*
 * Fetches one survey by id from the fridge-stock-survey/{id} endpoint of the microservice client.
 * The result is reported through BasePresenter.send under ACTION_DETAILS.
 */
package y3;

import android.content.Context;

import com.dalveno.generic.response.FridgeStockSurveyDetailsResponse;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** Loads one fridge stock survey; the listener gets ApiResult(FridgeStockSurveyDetailsDto | ApiError, ACTION_DETAILS). */
public class StockSurveyDetailsTask extends BasePresenter {

    public static final Integer ACTION_DETAILS = StockSurveyDetailsTask.class.getName().hashCode();

    interface Service {
        @GET("fridge-stock-survey/{id}")
        Call<FridgeStockSurveyDetailsResponse> get(@Path("id") Long id);
    }

    public StockSurveyDetailsTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(Long id) {
        // The id fills the {id} path segment. The body's data goes through required with the label
        // "Survey" before it reaches the listener.
        send(ApiClientProvider.getMicroserviceClient(context).create(Service.class).get(id), ACTION_DETAILS, true, body -> required(body.getData(), "Survey"));
    }
}
