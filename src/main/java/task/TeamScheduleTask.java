package task;

import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import schedule.ScheduleApi;

/** The work schedules of the user's team in a month. The listener gets ApiResult(the list of WorkScheduleDto | ApiError, KEY). */
public class TeamScheduleTask extends BasePresenter {

    public static final Integer KEY = TeamScheduleTask.class.getName().hashCode();

    public TeamScheduleTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(Calendar month) {
        Map<String, Integer> body = new HashMap<>();
        body.put("year", month.get(Calendar.YEAR));
        body.put("month", month.get(Calendar.MONTH) + 1);
        send(ApiClientProvider.get(context).create(ScheduleApi.class).getTeamSchedules(body), KEY, true,
                answer -> required(required(answer.getData()).getContent()));
    }
}
