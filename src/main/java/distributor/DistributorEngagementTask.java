package distributor;

import android.content.Context;

import api.ClaimResponseListener;
import task.EngagementSubmitTask;

/** Submits an engagement with a distributor; the result comes under KEY. */
public class DistributorEngagementTask extends EngagementSubmitTask {

    public static final Integer KEY = DistributorEngagementTask.class.getName().hashCode();

    public DistributorEngagementTask(Context context, ClaimResponseListener listener) {
        super(context, listener, KEY, "distributor");
    }
}
