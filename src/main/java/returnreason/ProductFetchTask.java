/*
 * Builds a search criteria object with one audience flag and posts it to return-reason/list
 * through the nested Retrofit interface. The call goes to BasePresenter.send, whose result
 * function unwraps data and then content, each through required.
 */
package returnreason;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ReturnReasonListResponse;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Fetches the reasons a distributor's (primary) or a customer's return can give; the listener gets a List of ReturnReasonDTO under EVENT. */
public class ProductFetchTask extends BasePresenter {

    public static final String EVENT = "RETURN_REASON_LIST";

    interface ReturnReasonService {
        @POST("return-reason/list")
        Call<ReturnReasonListResponse> getReturnReasons(@Body SearchCriteriaDTO search);
    }

    public ProductFetchTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(boolean isPrimary) {
        SearchCriteriaDTO search = new SearchCriteriaDTO();
        // Exactly one of the two flags is set to true and the other is left unset, so a single
        // request asks either for distributors or for customers, never both.
        if (isPrimary) search.setForDistributor(true);
        else search.setForCustomer(true);
        send(ApiClientProvider.get(context).create(ReturnReasonService.class).getReturnReasons(search), EVENT, true,
                body -> required(required(body.getData()).getContent()));
    }
}
