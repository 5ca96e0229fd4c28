/*
 * Unlike the presenters that use send, it builds and enqueues the adjust-stock call itself.
 * Progress is shown before the call and hidden on both outcomes, and only then is the listener
 * told.
 */
package s5;

import android.content.Context;

import com.dalveno.generic.dto.DistributorStockTransactionDTO;
import com.dalveno.generic.response.BaseAddResponse;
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
 * Submits a stock adjustment of one distributor. The listener gets the server's BaseAddResponse,
 * or an ApiError after the error dialog, under REQUEST_ID.
 */
public class DistributorStockTransactionPresenter extends BasePresenter {

    public static final Integer REQUEST_ID = DistributorStockTransactionPresenter.class.getName().hashCode();

    public DistributorStockTransactionPresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submitTransaction(DistributorStockTransactionDTO transaction) {
        DistributorStockService service = ApiClientProvider.get(context).create(DistributorStockService.class);
        Call<BaseAddResponse> call = service.adjustStock(transaction);
        // Progress is shown before enqueue, and each callback runs hideProgress first, so the
        // indicator is gone by the time the listener reacts.
        showProgress();
        addCall(call);
        call.enqueue(new ApiCallback<BaseAddResponse>(context) {
            @Override
            public void onSuccess(Response<BaseAddResponse> response) {
                hideProgress();
                // The listener is called without a null check, so one must be given; the body is
                // passed on as received.
                listener.onResult(new ApiResult(response.body(), REQUEST_ID));
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                // The dialog shows the throwable's message, which some exceptions leave null.
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), REQUEST_ID));
            }
        });
    }
}
