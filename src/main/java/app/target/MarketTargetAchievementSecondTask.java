/*
 * Requests market target achievements from getSecondMarketTargets for a month, optionally narrowed
 * to a market level and one market, and delivers them to the listener tagged with requestCode.
 * load turns the filter stored by setFilter into a SearchCriteriaDTO, shows progress, hands
 * the call to addCall and starts it. The callback hides progress and passes a successful response
 * to handleMarketTargetList. The listener receives either the content list or an empty ApiError
 * under this class's code.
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

public class MarketTargetAchievementSecondTask extends BasePresenter {
    public static Integer requestCode = MarketTargetAchievementSecondTask.class.getName().hashCode();
    /**
     * load reads this only while building the criteria, so setFilter has to come before it;
     * with null, no criterion is set.
     */
    private MarketTargetFilter filter;

    public MarketTargetAchievementSecondTask(Context activity, ClaimResponseListener responseListener) {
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
            // Any validation failure shows the message and also sends an ApiResult with an empty
            // ApiError, so the listener gets an answer either way.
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
            // The + 1 turns Calendar's zero-based month into a one-based one: a December calendar
            // gives 11, which is sent as 12. A filter that is set needs a non-null calendar.
            searchCriteria.setMonth(filter.getCalendar().get(Calendar.MONTH) + 1);
            if (this.filter.getMarketLevel() != null) {
                searchCriteria.setMarketLevelId(filter.getMarketLevel().getId());
            }
            if (this.filter.getMarket() != null) {
                // A chosen market becomes a one-element id list; without one, no market id list is
                // set.
                searchCriteria.setMarketIdList(Collections.singletonList(this.filter.getMarket().getId()));
            }
        }
        retrofit2.Call<MarketTargetListResponse> call = apiClient.create(MarketTargetService.class)
                .getSecondMarketTargets(searchCriteria);
        showProgress();
        addCall(call);
        call.enqueue(new ApiCallback<MarketTargetListResponse>(context) {
            @Override
            public void onError(Throwable t) {
                // Progress is hidden before the listener hears of the failure, and no dialog is
                // shown from this method.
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
