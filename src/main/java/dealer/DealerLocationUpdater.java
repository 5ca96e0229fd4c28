package dealer;

import android.content.Context;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.response.BaseAddResponse;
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

/** Sends a dealer's position and shop photo; the listener gets the dealer's id, or an ApiError, under UPDATE_TAG. */
public class DealerLocationUpdater extends BasePresenter {

    public static final String UPDATE_TAG = "DEALER_LOCATION_UPDATE";

    interface DealerLocationService {
        @POST("dealer/update-location")
        Call<BaseAddResponse> updateLocation(@Body DealerDTO dealer);
    }

    public DealerLocationUpdater(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(DealerDTO dealer) {
        Call<BaseAddResponse> call = ApiClientProvider.get(context).create(DealerLocationService.class).updateLocation(dealer);
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<BaseAddResponse>(context) {
            @Override
            public void onSuccess(Response<BaseAddResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null) throw new MissingDataException("Data");
                    listener.onResult(new ApiResult(response.body().getData().getId(), UPDATE_TAG));
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), UPDATE_TAG));
            }
        });
    }
}
