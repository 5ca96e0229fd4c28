package task;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import java.util.HashMap;
import java.util.Map;

import api.AttendanceApi;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;

/**
 * A user's attendance records (ApiResult(the list | ApiError, KEY_LIST)) and the supervisor's
 * decision on one: forward, approve or reject (ApiResult(the record's id | ApiError, KEY_DECISION)).
 */
public class AttendanceTask extends BasePresenter {

    public static final Integer KEY_LIST = (AttendanceTask.class.getName() + ".list").hashCode();
    public static final Integer KEY_DECISION = (AttendanceTask.class.getName() + ".decision").hashCode();

    public AttendanceTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(Long userId) {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setUserId(userId);
        send(ApiClientProvider.get(context).create(AttendanceApi.class).search(criteria), KEY_LIST, true,
                body -> required(required(body.getData()).getContent()));
    }

    /** forward TRUE forwards, FALSE rejects at the forward step; approve TRUE approves, FALSE rejects. */
    public void decide(Long attendanceId, Boolean forward, Boolean approve) {
        Map<String, Object> decision = new HashMap<>();
        decision.put("id", attendanceId);
        decision.put("forward", forward);
        decision.put("approve", approve);
        send(ApiClientProvider.get(context).create(AttendanceApi.class).decide(decision), KEY_DECISION, true,
                body -> required(body.getData()).getId());
    }
}
