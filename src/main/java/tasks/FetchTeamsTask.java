/*
 * Asks the team/my-team endpoint for the user's team and reduces the answer to the team's menu id,
 * which the listener receives under ACTION_FETCH_TEAMS. The nested service and response types
 * serve only this call, the response carrying just data.menuId.
 */
package tasks;

import android.content.Context;

import com.dalveno.generic.response.BaseResponse;

import api.ApiError;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.http.GET;

/** Fetches the signed-in user's team; the listener gets its menu id (an Integer), or an ApiError, under ACTION_FETCH_TEAMS. */
public class FetchTeamsTask extends BasePresenter {

    public static final String ACTION_FETCH_TEAMS = "ACTION_FETCH_TEAMS";

    interface TeamService {
        @GET("team/my-team")
        Call<TeamResponse> getMyTeam();
    }

    static class TeamResponse extends BaseResponse {
        Data data;

        static class Data {
            Integer menuId;
        }
    }

    public FetchTeamsTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute() {
        // Both the data and its menuId go through required with the label "Team", so a missing
        // team and a team without an id are treated alike.
        send(ApiClientProvider.get(context).create(TeamService.class).getMyTeam(), ACTION_FETCH_TEAMS, false,
                body -> required(required(body.data, "Team").menuId, "Team"));
    }
}
