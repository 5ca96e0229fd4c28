package api;

import android.content.Context;

import com.dalveno.generic.dto.SampleRequisitionDTO;

import base.BasePresenter;
import helper.ApiClientProvider;

/**
 * Approves (with per-line approved quantities and a note) or rejects a sample requisition; the
 * listener gets ApiResult(Boolean approved | ApiError, TAG).
 */
public class RequisitionApprovalApi extends BasePresenter {

    public static final String TAG = "RequisitionApprovalApi";

    public RequisitionApprovalApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submit(SampleRequisitionDTO requisition) {
        send(ApiClientProvider.get(context).create(SampleRequisitionApi.class).approve(requisition),
                TAG, true, body -> required(body.getData()).getSuccess() ? requisition.getApproved() : null);
    }
}
