/*
 * Requests market target achievements from getThirdMarketTargets for a month, optionally narrowed
 * to a market level and one market, and reports them to the listener under requestCode. loadData
 * builds a SearchCriteriaDTO from the filter stored by setFilter, shows progress, registers the
 * call through addCall and starts it. The callback hides progress and hands a successful response
 * to handleMarketTargetList. Every result the listener sees is either the content list or an empty
 * ApiError with this class's code.
 */
package app.target;

import exceptions.MissingDataException;

import android.content.Context;

import com.dalveno.generic.dto.MarketTargetAchievementDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.MarketTargetListResponse;
import com.dalveno.generic.response.MarketTargetListResponseData;
import com.dalveno.rtm.R;

import data.ApiClientProvider;

import dd.t_2;
import dd.u_2;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.BasePresenter;
import api.ClaimResponseListener;

import onReceiveClicked.MarketTargetFilter;

import targets.MarketTargetService;

import ui.UiUtils;

public class MarketTargetAchievementThirdTask extends BasePresenter {
    public static Integer requestCode = MarketTargetAchievementThirdTask.class.getName().hashCode();
    /**
     * Consulted only when loadData builds the criteria, so setFilter must be called first; leaving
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
            if (data == null) throw new MissingDataException(appContext, "Data");
            List<MarketTargetAchievementDTO> content = data.getContent();
            if (content == null) throw new MissingDataException(appContext, "List");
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
    public void loadData() {
        u_2 apiClient = ApiClientProvider.getClient(context);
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
        dd.b_2<MarketTargetListResponse> call = apiClient.b(MarketTargetService.class)
                .getThirdMarketTargets(searchCriteria);
        showProgress();
        addCall(call);
        call.m(new ApiCallback<MarketTargetListResponse>(context) {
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
            public void onSuccess(t_2<MarketTargetListResponse> response) {
                hideProgress();
                handleMarketTargetList(response.a());
            }
        });

    }
}
