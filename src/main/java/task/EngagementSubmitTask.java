package task;

import android.content.Context;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.response.BaseAddResponse;

import api.ClaimResponseListener;
import api.VisitApi;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;

/**
 * Submits an engagement with a distributor or a customer (the subclass says which). The listener
 * gets ApiResult(the new id | ApiError, the subclass's key); a refusal is shown in a dialog.
 */
public abstract class EngagementSubmitTask extends BasePresenter {

    private final Integer key;
    private final String kind;

    protected EngagementSubmitTask(Context context, ClaimResponseListener listener, Integer key, String kind) {
        super(context, listener);
        this.key = key;
        this.kind = kind;
    }

    public void submit(EngagementDTO engagement) {
        Call<BaseAddResponse> call = ApiClientProvider.get(context).create(VisitApi.class).addEngagement(kind, engagement);
        send(call, key, true, body -> required(body.getData()).getId());
    }
}
