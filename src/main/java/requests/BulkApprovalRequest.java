package requests;

import android.content.Context;

import com.dalveno.generic.dto.BulkApprovalDTO;
import com.dalveno.generic.response.BaseResponse;

import api.ClaimResponseListener;
import api.ExpenseClaimApi;
import helper.ApiClientProvider;
import retrofit2.Call;
import task.BulkApprovalTask;

/**
 * Approves or rejects the listed expense claims in one request; the listener gets what
 * BulkApprovalTask reports, under ACTION.
 */
public class BulkApprovalRequest extends BulkApprovalTask {

    public BulkApprovalRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    @Override
    protected Call<BaseResponse> createCall(BulkApprovalDTO approval) {
        return ApiClientProvider.get(context).create(ExpenseClaimApi.class).bulkApprove(approval);
    }
}
