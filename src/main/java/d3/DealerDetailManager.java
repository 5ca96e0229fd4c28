package d3;

import android.content.Context;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.response.DealerDetailsResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import g2.DealerService;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;

/** Fetches one dealer by id; the listener gets the DealerDTO, or an ApiError, under KEY. */
public class DealerDetailManager extends BasePresenter {

    public static final Integer KEY = DealerDetailManager.class.getName().hashCode();

    public DealerDetailManager(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void getDealer(Long id) {
        Call<DealerDetailsResponse> call = ApiClientProvider.get(context).create(DealerService.class).getDealer(id);
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<DealerDetailsResponse>(context) {
            @Override
            public void onSuccess(Response<DealerDetailsResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    DealerDTO dealer = response.body().getData();
                    if (dealer == null) throw new MissingDataException("Dealer");
                    listener.onResult(new ApiResult(dealer, KEY));
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), KEY));
            }
        });
    }
}
