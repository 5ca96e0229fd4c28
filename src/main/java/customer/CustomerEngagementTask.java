package customer;

import android.content.Context;

import api.ClaimResponseListener;
import task.EngagementSubmitTask;

/** Submits an engagement with a customer; the result comes under KEY. */
public class CustomerEngagementTask extends EngagementSubmitTask {

    public static final Integer KEY = CustomerEngagementTask.class.getName().hashCode();

    public CustomerEngagementTask(Context context, ClaimResponseListener listener) {
        super(context, listener, KEY, "customer");
    }
}
