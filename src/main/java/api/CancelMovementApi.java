package api;

import android.content.Context;

import com.dalveno.generic.dto.MovementCancelRequest;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.rtm.R;

import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Response;

/** Cancels a movement request; answers the cancelled id (Long) under KEY. */
public class CancelMovementApi extends BasePresenter {

    public static final Integer KEY = CancelMovementApi.class.getName().hashCode();

    private MovementCancelRequest request;

    public CancelMovementApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setRequest(MovementCancelRequest request) {
        this.request = request;
    }

    public void execute() {
        showProgress();
        ApiClientProvider.get(context).create(MovementService.class).cancel(request)
                .enqueue(new ApiCallback<BaseAddResponse>(context) {
                    @Override
                    public void onSuccess(Response<BaseAddResponse> response) {
                        hideProgress();
                        try {
                            checkResponse(response.body());
                            listener.onResult(new ApiResult(response.body().getData().getId(), KEY));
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
