package api;

import android.content.Context;

import base.BasePresenter;
import helper.ApiClientProvider;

/** Loads one sample requisition with its lines; the listener gets ApiResult(SampleRequisitionDTO | ApiError, TAG). */
public class RequisitionDetailsApi extends BasePresenter {

    public static final String TAG = "RequisitionDetailsApi";

    public RequisitionDetailsApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(Long id) {
        send(ApiClientProvider.get(context).create(SampleRequisitionApi.class).getById(id),
                TAG, true, body -> required(body.getData(), "Requisition"));
    }
}
