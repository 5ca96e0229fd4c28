/*
 * Sends a day's schedule request through ScheduleApi and reports only success, since the mapper
 * ignores the body and answers TRUE; the key tells the listener whether this class or a subclass
 * sent it.
 */
package task;

import android.content.Context;

import com.dalveno.generic.dto.workSchedule.WorkScheduleUpdateRequestDto;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import schedule.ScheduleApi;

/** Submits the signed-in user's work schedule for a day. The listener gets ApiResult(TRUE | ApiError, KEY). */
public class ScheduleUpdateTask extends BasePresenter {

    public static final Integer KEY = ScheduleUpdateTask.class.getName().hashCode();

    private final Integer key;

    public ScheduleUpdateTask(Context context, ClaimResponseListener listener) {
        this(context, listener, KEY);
    }

    /**
     * ViewedUserScheduleTask passes its own KEY here, so its results arrive under a different key
     * while reusing submit unchanged.
     */
    protected ScheduleUpdateTask(Context context, ClaimResponseListener listener, Integer key) {
        super(context, listener);
        this.key = key;
    }

    public void submit(WorkScheduleUpdateRequestDto request) {
        send(ApiClientProvider.get(context).create(ScheduleApi.class).update(request), key, true, body -> Boolean.TRUE);
    }
}
