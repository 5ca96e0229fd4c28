package task;

import android.content.Context;

import com.dalveno.generic.dto.BulkApprovalDTO;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import api.VisitApi;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Approves or rejects the listed visits in one request. The listener gets
 * ApiResult(true | ApiError, ACTION); a refusal is also shown in a dialog.
 */
public class BulkApprovalTask extends BasePresenter {

    public static final Integer ACTION = BulkApprovalTask.class.getName().hashCode();

    public BulkApprovalTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(BulkApprovalDTO approval) {
        Call<BaseResponse> call = ApiClientProvider.get(context).create(VisitApi.class).bulkApprove(approval);
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<BaseResponse>(context) {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    listener.onResult(new ApiResult(Boolean.TRUE, ACTION));
                } catch (Exception ex) {
                    onError(ex);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), ACTION));
            }
        });
    }
}
