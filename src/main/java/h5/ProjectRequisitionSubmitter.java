package h5;

import android.content.Context;

import api.ClaimResponseListener;

/** Sends a new sample requisition for a project site. */
public class ProjectRequisitionSubmitter extends RequisitionSubmitter {

    public static final String ACTION = "ProjectRequisitionSubmitter";

    public ProjectRequisitionSubmitter(Context context, ClaimResponseListener listener) {
        super(context, listener, "project", ACTION);
    }
}
