package task;

import android.content.Context;

import api.ClaimResponseListener;

/** Submits a team member's work schedule for a day (the request names the member). The listener gets ApiResult(TRUE | ApiError, KEY). */
public class ViewedUserScheduleTask extends ScheduleUpdateTask {

    public static final Integer KEY = ViewedUserScheduleTask.class.getName().hashCode();

    public ViewedUserScheduleTask(Context context, ClaimResponseListener listener) {
        super(context, listener, KEY);
    }
}
