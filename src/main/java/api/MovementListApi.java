package api;

import android.content.Context;

import com.dalveno.generic.dto.MovementListRequest;
import com.dalveno.rtm.R;

import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Response;

/** Fetches the movement requests that match the request; answers a List<MovementListDto> under KEY. */
public class MovementListApi extends BasePresenter {

    public static final Integer KEY = MovementListApi.class.getName().hashCode();

    private MovementListRequest request;

    public MovementListApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setRequest(MovementListRequest request) {
        this.request = request;
    }

    public void execute() {
        showProgress();
        ApiClientProvider.get(context).create(MovementService.class).getMovements(request)
                .enqueue(new ApiCallback<MovementService.MovementListResponse>(context) {
                    @Override
                    public void onSuccess(Response<MovementService.MovementListResponse> response) {
                        hideProgress();
                        try {
                            checkResponse(response.body());
                            listener.onResult(new ApiResult(response.body().getData(), KEY));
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
