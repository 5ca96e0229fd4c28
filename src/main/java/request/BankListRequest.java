/*
 * Sends one search criteria object to bank/list through the nested Retrofit interface and hands
 * the call to BasePresenter.send. The result function unwraps the answer's data and then its
 * content, passing each level through required.
 */
package request;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BankListResponse;

import api.ApiError;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Fetches the banks and hands the listener a List of BankDTO under REQUEST_KEY, or an ApiError
 * after showing what went wrong.
 */
public class BankListRequest extends BasePresenter {

    public static final String REQUEST_KEY = "BANK_LIST_REQUEST";

    interface BankService {
        @POST("bank/list")
        Call<BankListResponse> getBankList(@Body SearchCriteriaDTO search);
    }

    public BankListRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute() {
        SearchCriteriaDTO search = new SearchCriteriaDTO();
        // Only the active flag is set, so active banks are asked for and no other criterion is
        // sent.
        search.setActive(true);
        send(ApiClientProvider.get(context).create(BankService.class).getBankList(search), REQUEST_KEY, true,
                body -> required(required(body.getData()).getContent()));
    }
}
