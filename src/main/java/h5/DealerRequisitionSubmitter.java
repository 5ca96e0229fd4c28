package h5;

import android.content.Context;

import api.ClaimResponseListener;

/** Sends a new sample requisition for a retailer with its distributor. */
public class DealerRequisitionSubmitter extends RequisitionSubmitter {

    public static final String ACTION = "DealerRequisitionSubmitter";

    public DealerRequisitionSubmitter(Context context, ClaimResponseListener listener) {
        super(context, listener, "retailer", ACTION);
    }
}
