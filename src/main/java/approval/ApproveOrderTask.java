package approval;

import android.content.Context;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.response.customResponse.OrderApproveCustomResponse;

import api.ClaimResponseListener;
import api.SecondaryOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;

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
        send(ApiClientProvider.get(context).create(SecondaryOrderService.class).approve(approval), TASK_ID, showLoader,
                body -> new OrderApproveCustomResponse(body, approved));
    }
}
