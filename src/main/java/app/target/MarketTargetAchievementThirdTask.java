/*
 * Requests market target achievements from getThirdMarketTargets for a month, optionally narrowed
 * to a market level and one market, and reports them to the listener under requestCode. load
 * builds a SearchCriteriaDTO from the filter stored by setFilter, shows progress, registers the
 * call through addCall and starts it. The callback hides progress and hands a successful response
 * to handleMarketTargetList. Every result the listener sees is either the content list or an empty
 * ApiError with this class's code.
 */
package app.target;

import exception.MissingDataException;

import android.content.Context;

import com.dalveno.generic.dto.MarketTargetAchievementDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.MarketTargetListResponse;
import com.dalveno.generic.response.MarketTargetListResponseData;
import com.dalveno.rtm.R;

import helper.ApiClientProvider;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import base.BasePresenter;
import api.ClaimResponseListener;

import onReceiveClicked.MarketTargetFilter;

import targets.MarketTargetService;

import utils.UiUtils;

public class MarketTargetAchievementThirdTask extends BasePresenter {
    public static Integer requestCode = MarketTargetAchievementThirdTask.class.getName().hashCode();
    /**
     * Consulted only when load builds the criteria, so setFilter must be called first; leaving
     * it null sends criteria with nothing set.
     */
    private MarketTargetFilter filter;

    public MarketTargetAchievementThirdTask(Context activity, ClaimResponseListener responseListener) {
        super(activity, responseListener);
    }

    private void handleMarketTargetList(MarketTargetListResponse response) {
        try {
            checkResponse(response);
            MarketTargetListResponseData data = response.getData();
            if (data == null) throw new MissingDataException(errorContext, "Data");
            List<MarketTargetAchievementDTO> content = data.getContent();
            if (content == null) throw new MissingDataException(errorContext, "List");
            // success
            if (listener != null) {
                ApiResult apiResult = new ApiResult(content, requestCode);
                listener.onResult(apiResult);
            }
        } catch (Exception ex) {
            // Validation failures show the message and send a result with an empty ApiError as
            // well, so the listener is answered on failure too, not only on success.
            UiUtils.showDialog(context, R.string.dialog_title_error, ex.getMessage());
            if (listener != null) {
                ApiResult apiResult = new ApiResult(new ApiError(), requestCode);
                listener.onResult(apiResult);
            }
        }
    }

    public void setFilter(MarketTargetFilter filter) {
        this.filter = filter;
    }

    @Override
    public void load() {
        Retrofit apiClient = ApiClientProvider.get(context);
        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        if (this.filter != null) {
            searchCriteria.setYear(filter.getCalendar().get(Calendar.YEAR));
            // Calendar months run from 0 to 11, so adding 1 sends January (0) as 1. When a filter
            // is set, getCalendar must return a non-null calendar.
            searchCriteria.setMonth(filter.getCalendar().get(Calendar.MONTH) + 1);
            if (this.filter.getMarketLevel() != null) {
                searchCriteria.setMarketLevelId(filter.getMarketLevel().getId());
            }
            if (this.filter.getMarket() != null) {
                // A selected market is sent as a single-element id list; without a market, no id
                // list is set.
                searchCriteria.setMarketIdList(Collections.singletonList(this.filter.getMarket().getId()));
            }
        }
        retrofit2.Call<MarketTargetListResponse> call = apiClient.create(MarketTargetService.class)
                .getThirdMarketTargets(searchCriteria);
        showProgress();
        addCall(call);
        call.enqueue(new ApiCallback<MarketTargetListResponse>(context) {
            @Override
            public void onError(Throwable t) {
                // Both callback paths hide progress first, so the indicator is cleared before the
                // listener reacts to the error result.
                hideProgress();
                if (listener != null) {
                    ApiError error = new ApiError();
                    listener.onResult(new ApiResult(error, requestCode));
                }
            }

            @Override
            public void onSuccess(Response<MarketTargetListResponse> response) {
                hideProgress();
                handleMarketTargetList(response.body());
            }
        });

    }
}
