package request;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BankListResponse;
import com.dalveno.generic.response.BankListResponseData;
import com.dalveno.rtm.R;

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
        search.setActive(true);
        Call<BankListResponse> call = ApiClientProvider.get(context).create(BankService.class).getBankList(search);
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<BankListResponse>(context) {
            @Override
            public void onSuccess(Response<BankListResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    BankListResponseData data = response.body().getData();
                    if (data == null || data.getContent() == null) throw new MissingDataException("Data");
                    listener.onResult(new ApiResult(data.getContent(), REQUEST_KEY));
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), REQUEST_KEY));
            }
        });
    }
}
