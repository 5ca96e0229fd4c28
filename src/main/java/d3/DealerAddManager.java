/*
 * Posts a dealer through DealerService and reports the outcome to the shared listener, tagged with
 * KEY so a listener serving several managers can tell the results apart. The progress indicator
 * shows from just before the call until either callback runs. On error, a dialog with the
 * throwable's message appears before the listener hears of it.
 */
package d3;

import android.content.Context;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import g2.DealerService;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends a new dealer; the listener gets the add response under KEY. A refusal is shown with the
 * server's message and reported as an ApiError.
 */
public class DealerAddManager extends BasePresenter {

    /**
     * Taken from the hash of the class name, so it is the same value on every run.
     */
    public static final Integer KEY = DealerAddManager.class.getName().hashCode();

    public DealerAddManager(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void addDealer(DealerDTO dealer) {
        Call<BaseAddResponse> call = ApiClientProvider.get(context).create(DealerService.class).addDealer(dealer);
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<BaseAddResponse>(context) {
            @Override
            public void onSuccess(Response<BaseAddResponse> response) {
                hideProgress();
                listener.onResult(new ApiResult(response.body(), KEY));
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                // The ApiError passed on carries no detail, so the message reaches the user only
                // through the dialog above.
                listener.onResult(new ApiResult(new ApiError(), KEY));
            }
        });
    }
}
