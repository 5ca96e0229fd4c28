package presence;

import android.content.Context;

import java.util.Collections;

import api.AttendanceApi;
import api.ClaimResponseListener;
import base.BasePresenter;
import dates.DateSelection;
import helper.ApiClientProvider;
import utils.DateUtils;

/**
 * Fetches the presence of the user's team members on a day. The listener gets ApiResult(the list
 * of TeamPresenceDetailsDto | ApiError, ACTION_FETCH_DETAILS).
 */
public class TeamPresenceDetailsTask extends BasePresenter {

    public static final String ACTION_FETCH_DETAILS = "FETCH_TEAM_PRESENCE_DETAILS";

    public TeamPresenceDetailsTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(DateSelection date) {
        send(ApiClientProvider.get(context).create(AttendanceApi.class)
                        .getTeamPresence(Collections.singletonMap("date", DateUtils.formatApiDate(date.getCalendar()))),
                ACTION_FETCH_DETAILS, true, body -> required(required(body.getData()).getContent()));
    }
}
