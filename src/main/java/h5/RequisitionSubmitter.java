package h5;

import android.content.Context;

import com.dalveno.generic.dto.SampleRequisitionDTO;

import api.ClaimResponseListener;
import api.SampleRequisitionApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/**
 * Sends a new sample requisition of one kind (retailer, distributor, project); the listener gets
 * ApiResult(Long id | ApiError, the submitter's ACTION).
 */
public abstract class RequisitionSubmitter extends BasePresenter {

    private final String kind;
    private final String action;

    RequisitionSubmitter(Context context, ClaimResponseListener listener, String kind, String action) {
        super(context, listener);
        this.kind = kind;
        this.action = action;
    }

    public void submit(SampleRequisitionDTO requisition) {
        send(ApiClientProvider.get(context).create(SampleRequisitionApi.class).add(kind, requisition),
                action, true, body -> required(body.getData()).getId());
    }
}
