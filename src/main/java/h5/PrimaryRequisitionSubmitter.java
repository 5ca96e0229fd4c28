package h5;

import android.content.Context;

import api.ClaimResponseListener;

/** Sends a new sample requisition for a distributor. */
public class PrimaryRequisitionSubmitter extends RequisitionSubmitter {

    public static final String ACTION = "PrimaryRequisitionSubmitter";

    public PrimaryRequisitionSubmitter(Context context, ClaimResponseListener listener) {
        super(context, listener, "distributor", ACTION);
    }
}
