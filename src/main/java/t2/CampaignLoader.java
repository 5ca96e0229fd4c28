/*
 * Builds search criteria for today's campaigns and passes the Call to BasePresenter.send under
 * CAMPAIGN_LIST_KEY. Callers set the audience with the chained setters before calling load.
 */
package t2;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.CampaignListResponse;

import java.util.Calendar;

import api.ApiError;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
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

    /**
     * Declared inside the loader, so this class alone builds the Call for campaign/list.
     */
    interface CampaignService {
        @POST("campaign/list")
        Call<CampaignListResponse> getCampaignList(@Body SearchCriteriaDTO search);
    }

    /**
     * With neither setter called, the defaults select distributor campaigns.
     */
    private boolean primary = true;
    private boolean forDealerOrder = false;

    public CampaignLoader(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public CampaignLoader setPrimary(boolean primary) {
        this.primary = primary;
        return this;
    }

    /**
     * In load this flag takes precedence over primary.
     */
    public CampaignLoader setForDealerOrder(boolean forDealerOrder) {
        this.forDealerOrder = forDealerOrder;
        return this;
    }

    public void load() {
        SearchCriteriaDTO search = new SearchCriteriaDTO();
        // Only one audience flag is set, and dealer wins: primary=true with forDealerOrder=true
        // still queries dealer campaigns.
        if (forDealerOrder) {
            search.setForDealer(true);
        } else if (primary) {
            search.setForDistributor(true);
        } else {
            search.setForCustomer(true);
        }
        // Today's date from the device clock, in the API's date format.
        search.setDate(DateUtils.formatApiDate(Calendar.getInstance()));
        // The extractor unwraps the body's data and then its content, passing each through
        // required.
        send(ApiClientProvider.get(context).create(CampaignService.class).getCampaignList(search), CAMPAIGN_LIST_KEY, true,
                body -> required(required(body.getData()).getContent()));
    }
}
