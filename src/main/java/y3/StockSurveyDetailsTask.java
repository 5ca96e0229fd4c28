package y3;

import android.content.Context;

import com.dalveno.generic.response.FridgeStockSurveyDetailsResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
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
        Call<FridgeStockSurveyDetailsResponse> call = ApiClientProvider.getMicroserviceClient(context).create(Service.class).get(id);
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<FridgeStockSurveyDetailsResponse>(context) {
            @Override
            public void onSuccess(Response<FridgeStockSurveyDetailsResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null) throw new MissingDataException("Survey");
                    listener.onResult(new ApiResult(response.body().getData(), ACTION_DETAILS));
                } catch (Exception ex) {
                    onError(ex);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), ACTION_DETAILS));
            }
        });
    }
}
