package projectvisit;

import android.content.Context;

import api.ClaimResponseListener;
import task.BulkApprovalTask;

/** Approves or rejects one project engagement; the result comes under TASK_NAME. */
public class ProjectApprovalTask extends BulkApprovalTask {

    public static final Integer TASK_NAME = ProjectApprovalTask.class.getName().hashCode();

    public ProjectApprovalTask(Context context, ClaimResponseListener listener) {
        super(context, listener, TASK_NAME);
    }
}
