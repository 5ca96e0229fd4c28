package api;

import android.content.Context;

import com.dalveno.generic.dto.MovementApproveRequest;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.rtm.R;

import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Response;

/** Approves or rejects a movement request; answers Boolean true under KEY once the server has done it. */
public class ApproveMovementApi extends BasePresenter {

    public static final Integer KEY = ApproveMovementApi.class.getName().hashCode();

    public ApproveMovementApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void send(MovementApproveRequest request) {
        showProgress();
        ApiClientProvider.get(context).create(MovementService.class).approve(request)
                .enqueue(new ApiCallback<BaseResponse>(context) {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        hideProgress();
                        try {
                            checkResponse(response.body());
                            listener.onResult(new ApiResult(Boolean.TRUE, KEY));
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
