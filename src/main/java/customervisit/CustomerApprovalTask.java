package customervisit;

import android.content.Context;

import api.ClaimResponseListener;
import task.BulkApprovalTask;

/** Approves or rejects one customer engagement; the result comes under TASK_NAME. */
public class CustomerApprovalTask extends BulkApprovalTask {

    public static final Integer TASK_NAME = CustomerApprovalTask.class.getName().hashCode();

    public CustomerApprovalTask(Context context, ClaimResponseListener listener) {
        super(context, listener, TASK_NAME);
    }
}
