package i4;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.generic.response.MarketForecastListResponse;

import java.util.Calendar;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import helper.UserUtils;
import retrofit2.Call;
import retrofit2.Response;
import services.SalesReportService;

/** Fetches the current month's forecasts of the markets at the user's market level. */
public class ForecastApi extends BasePresenter {

    public static final Integer SUCCESS_CODE = ForecastApi.class.getName().hashCode();

    public ForecastApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute() {
        Calendar now = Calendar.getInstance();
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setYear(now.get(Calendar.YEAR));
        criteria.setMonth(now.get(Calendar.MONTH) + 1);
        UserDTO user = UserUtils.getUser(context);
        if (user != null && user.getUserRole() != null && user.getUserRole().getMarketLevel() != null) {
            criteria.setMarketLevelId(user.getUserRole().getMarketLevel().getId());
        }
        Call<MarketForecastListResponse> call = ApiClientProvider.get(context).create(SalesReportService.class).getMarketForecasts(criteria);
        addCall(call);
        call.enqueue(new ApiCallback<MarketForecastListResponse>(context) {
            @Override
            public void onSuccess(Response<MarketForecastListResponse> response) {
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null || response.body().getData().getContent() == null) {
                        throw new MissingDataException("Data");
                    }
                    listener.onResult(new ApiResult(response.body().getData().getContent(), SUCCESS_CODE));
                } catch (Exception e) {
                    listener.onResult(new ApiResult(new ApiError(), SUCCESS_CODE));
                }
            }

            @Override
            public void onError(Throwable t) {
                listener.onResult(new ApiResult(new ApiError(), SUCCESS_CODE));
            }
        });
    }
}
