package x3;

import android.content.Context;

import com.dalveno.generic.response.FollowUpListResponse;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import services.FollowUpService;

/** Fetches the follow-up dates of one record; the listener gets the response data under SUCCESS_CODE. */
public class FollowUpListApi extends BasePresenter {

    public static final Integer SUCCESS_CODE = FollowUpListApi.class.getName().hashCode();

    public FollowUpListApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(Long detailsId) {
        Call<FollowUpListResponse> call = ApiClientProvider.get(context).create(FollowUpService.class).getFollowUps(detailsId);
        addCall(call);
        call.enqueue(new ApiCallback<FollowUpListResponse>(context) {
            @Override
            public void onSuccess(Response<FollowUpListResponse> response) {
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null) throw new MissingDataException("Data");
                    listener.onResult(new ApiResult(response.body().getData(), SUCCESS_CODE));
                } catch (Exception e) {
                    listener.onResult(new ApiResult(new ApiError(), SUCCESS_CODE));
                }
            }

            @Override
            public void onError(Throwable t) {
                listener.onResult(new ApiResult(new ApiError(), SUCCESS_CODE));
            }
        });
    }
}
