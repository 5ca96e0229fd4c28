/*
 * Fetches market target achievements for a month, optionally narrowed to a market level and one
 * market, and delivers them to the listener tagged with requestCode. load turns the filter
 * given through setFilter into a SearchCriteriaDTO, shows progress, passes the call to addCall and
 * starts getMarketTargets. The callback hides progress and routes success through
 * handleMarketTargetList. Whatever reaches the listener is either the content list or an empty
 * ApiError under the same code.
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

public class MarketTargetAchievementTask extends BasePresenter {
    public static Integer requestCode = MarketTargetAchievementTask.class.getName().hashCode();
    /**
     * Read only when load builds the criteria, so setFilter must come first; a null filter
     * leaves every criterion unset.
     */
    private MarketTargetFilter filter;

    public MarketTargetAchievementTask(Context activity, ClaimResponseListener responseListener) {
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
            // A validation failure both shows the message and sends a result with an empty
            // ApiError, so the listener hears back on success and on failure alike.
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
            // Calendar.MONTH counts from 0, so a filter calendar in March yields 2 and the
            // criteria gets 3. Once a filter is set, getCalendar must not return null.
            searchCriteria.setMonth(filter.getCalendar().get(Calendar.MONTH) + 1);
            if (this.filter.getMarketLevel() != null) {
                searchCriteria.setMarketLevelId(filter.getMarketLevel().getId());
            }
            if (this.filter.getMarket() != null) {
                // Only one market id is sent, wrapped in a single-element list; with no market
                // chosen, no id list is set at all.
                searchCriteria.setMarketIdList(Collections.singletonList(this.filter.getMarket().getId()));
            }
        }
        retrofit2.Call<MarketTargetListResponse> call = apiClient.create(MarketTargetService.class)
                .getMarketTargets(searchCriteria);
        showProgress();
        addCall(call);
        call.enqueue(new ApiCallback<MarketTargetListResponse>(context) {
            @Override
            public void onError(Throwable t) {
                hideProgress();
                if (listener != null) {
                    ApiError error = new ApiError();
                    // A failed call sends only this error result; this method shows no dialog of
                    // its own.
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
