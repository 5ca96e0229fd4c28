package t2;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.CampaignListResponse;
import com.dalveno.generic.response.CampaignListResponseData;
import com.dalveno.rtm.R;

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
import retrofit2.http.Body;
import retrofit2.http.POST;
import utils.DateUtils;

/**
 * Fetches the campaigns running today for distributors (primary) or customers (secondary), or
 * for dealers' orders, and hands the listener a List of CampaignDTO under CAMPAIGN_LIST_KEY, or an
 * ApiError after showing what went wrong.
 */
public class CampaignLoader extends BasePresenter {

    public static final String CAMPAIGN_LIST_KEY = "CAMPAIGN_LIST";

    interface CampaignService {
        @POST("campaign/list")
        Call<CampaignListResponse> getCampaignList(@Body SearchCriteriaDTO search);
    }

    private boolean primary = true;
    private boolean forDealerOrder = false;

    public CampaignLoader(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public CampaignLoader setPrimary(boolean primary) {
        this.primary = primary;
        return this;
    }

    public CampaignLoader setForDealerOrder(boolean forDealerOrder) {
        this.forDealerOrder = forDealerOrder;
        return this;
    }

    public void load() {
        SearchCriteriaDTO search = new SearchCriteriaDTO();
        if (forDealerOrder) {
            search.setForDealer(true);
        } else if (primary) {
            search.setForDistributor(true);
        } else {
            search.setForCustomer(true);
        }
        search.setDate(DateUtils.formatApiDate(Calendar.getInstance()));
        Call<CampaignListResponse> call = ApiClientProvider.get(context).create(CampaignService.class).getCampaignList(search);
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<CampaignListResponse>(context) {
            @Override
            public void onSuccess(Response<CampaignListResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    CampaignListResponseData data = response.body().getData();
                    if (data == null || data.getContent() == null) throw new MissingDataException("Data");
                    listener.onResult(new ApiResult(data.getContent(), CAMPAIGN_LIST_KEY));
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), CAMPAIGN_LIST_KEY));
            }
        });
    }
}
