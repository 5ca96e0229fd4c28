package task;

import android.content.Context;

import com.dalveno.generic.dto.BulkApprovalDTO;
import com.dalveno.generic.response.BaseResponse;

import java.util.Collections;

import api.ClaimResponseListener;
import api.VisitApi;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;

/**
 * Approves or rejects the listed visits in one request. The listener gets
 * ApiResult(isApproved | ApiError, key), the key being ACTION unless a subclass names its own;
 * progress and a refusal are shown in dialogs unless setShowDialog(false).
 */
public class BulkApprovalTask extends BasePresenter {

    public static final Integer ACTION = BulkApprovalTask.class.getName().hashCode();

    private final Integer key;
    private boolean showDialog = true;

    public BulkApprovalTask(Context context, ClaimResponseListener listener) {
        this(context, listener, ACTION);
    }

    protected BulkApprovalTask(Context context, ClaimResponseListener listener, Integer key) {
        super(context, listener);
        this.key = key;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /** Approves (approve true) or rejects the one visit. */
    public void execute(Long id, boolean approve) {
        BulkApprovalDTO approval = new BulkApprovalDTO();
        approval.setIdList(Collections.singletonList(id));
        approval.setIsApproved(approve);
        execute(approval);
    }

    public void execute(BulkApprovalDTO approval) {
        Call<BaseResponse> call = createCall(approval);
        if (showDialog) send(call, key, true, body -> approval.getIsApproved());
        else sendQuietly(call, key, body -> approval.getIsApproved());
    }

    /** The request that approves or rejects the listed records: visits here; a subclass names its own. */
    protected Call<BaseResponse> createCall(BulkApprovalDTO approval) {
        return ApiClientProvider.get(context).create(VisitApi.class).bulkApprove(approval);
    }
}
