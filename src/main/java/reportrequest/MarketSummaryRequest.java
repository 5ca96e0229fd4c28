package reportrequest;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.MarketSummaryListResponse;

import java.util.Calendar;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import services.SalesReportService;
import utils.DateUtils;

/** Fetches each market's sales and collection on a day, for the markets of one market level. */
public class MarketSummaryRequest extends BasePresenter {

    public static final Integer TAG = MarketSummaryRequest.class.getName().hashCode();

    private Long marketLevelId;
    private Calendar date;

    public MarketSummaryRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setMarketLevelId(Long marketLevelId) {
        this.marketLevelId = marketLevelId;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void execute() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setMarketLevelId(marketLevelId);
        if (date != null) {
            criteria.setFromDate(DateUtils.formatApiDate(date));
            criteria.setToDate(DateUtils.formatApiDate(date));
        }
        Call<MarketSummaryListResponse> call = ApiClientProvider.get(context).create(SalesReportService.class).getMarketSummary(criteria);
        addCall(call);
        call.enqueue(new ApiCallback<MarketSummaryListResponse>(context) {
            @Override
            public void onSuccess(Response<MarketSummaryListResponse> response) {
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null || response.body().getData().getContent() == null) {
                        throw new MissingDataException("Data");
                    }
                    listener.onResult(new ApiResult(response.body().getData().getContent(), TAG));
                } catch (Exception e) {
                    listener.onResult(new ApiResult(new ApiError(), TAG));
                }
            }

            @Override
            public void onError(Throwable t) {
                listener.onResult(new ApiResult(new ApiError(), TAG));
            }
        });
    }
}
