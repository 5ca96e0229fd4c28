package approval;

import android.content.Context;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.response.OrderApproveResponse;
import com.dalveno.generic.response.customResponse.OrderApproveCustomResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import api.SecondaryOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Approves or rejects one secondary order. The listener gets ApiResult(OrderApproveCustomResponse
 * | ApiError, TASK_ID): the server's answer with what was asked.
 */
public class ApproveOrderTask extends BasePresenter {

    public static final Integer TASK_ID = ApproveOrderTask.class.getName().hashCode();

    private boolean showLoader;

    public ApproveOrderTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public void execute(ApproveDisapproveDTO approval) {
        boolean approved = Boolean.TRUE.equals(approval.getIsApproved());
        Call<OrderApproveResponse> call = ApiClientProvider.get(context).create(SecondaryOrderService.class).approve(approval);
        addCall(call);
        if (showLoader) showProgress();
        call.enqueue(new ApiCallback<OrderApproveResponse>(context) {
            @Override
            public void onSuccess(Response<OrderApproveResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    listener.onResult(new ApiResult(new OrderApproveCustomResponse(response.body(), approved), TASK_ID));
                } catch (Exception ex) {
                    onError(ex);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), TASK_ID));
            }
        });
    }
}
