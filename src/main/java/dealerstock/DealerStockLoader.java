/*
 * Loads the set dealer's stock by building criteria with its id and enqueuing the list call itself
 * rather than through send. It shows progress, registers the call with addCall, and hides progress
 * in both callbacks. Both callbacks report under TYPE, either with the content list or with an
 * ApiError after an error dialog.
 */
package dealerstock;

import android.content.Context;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DistributorStockListResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import service.DistributorStockService;

/**
 * Loads a dealer's stock. The listener gets the list of product stock, or an ApiError after the
 * error dialog, under TYPE.
 */
public class DealerStockLoader extends BasePresenter {

    public static final Integer TYPE = DealerStockLoader.class.getName().hashCode();

    private DealerDTO dealer;

    public DealerStockLoader(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setDealer(DealerDTO dealer) {
        this.dealer = dealer;
    }

    public void execute() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        // With no dealer set, the criteria carry no dealer id, so the query is not narrowed to one
        // dealer.
        if (dealer != null) criteria.setDealerId(dealer.getId());
        Call<DistributorStockListResponse> call = ApiClientProvider.get(context).create(DistributorStockService.class).listDealerStock(criteria);
        showProgress();
        addCall(call);
        call.enqueue(new ApiCallback<DistributorStockListResponse>(context) {
            @Override
            public void onSuccess(Response<DistributorStockListResponse> response) {
                hideProgress();
                DistributorStockListResponse body = response.body();
                // A missing body, data or content turns the result into an ApiError; for example,
                // a successful response whose data is null still ends in the error dialog.
                Object data = body != null && body.getData() != null && body.getData().getContent() != null
                        ? body.getData().getContent() : new ApiError();
                if (data instanceof ApiError) showErrorDialog(R.string.dialog_title_error, context.getString(R.string.error_request_failed));
                // The listener is told in every case, after the dialog when the result is an
                // error.
                listener.onResult(new ApiResult(data, TYPE));
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                // The throwable's message is shown as is and may be null.
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), TYPE));
            }
        });
    }
}
