package distributorvisit;

import android.content.Context;

import api.ClaimResponseListener;
import task.BulkApprovalTask;

/** Approves or rejects one distributor engagement; the result comes under TASK_NAME. */
public class DistributorApprovalTask extends BulkApprovalTask {

    public static final Integer TASK_NAME = DistributorApprovalTask.class.getName().hashCode();

    public DistributorApprovalTask(Context context, ClaimResponseListener listener) {
        super(context, listener, TASK_NAME);
    }
}
