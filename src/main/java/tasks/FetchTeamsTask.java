package tasks;

import android.content.Context;

import com.dalveno.generic.response.BaseResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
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
        ApiClientProvider.get(context).create(TeamService.class).getMyTeam().enqueue(new ApiCallback<TeamResponse>(context) {
            @Override
            public void onSuccess(Response<TeamResponse> response) {
                try {
                    checkResponse(response.body());
                    if (response.body().data == null || response.body().data.menuId == null) throw new MissingDataException("Team");
                    deliver(response.body().data.menuId);
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                deliver(new ApiError());
            }
        });
    }

    private void deliver(Object data) {
        if (listener != null) listener.onResult(new ApiResult(data, ACTION_FETCH_TEAMS));
    }
}
