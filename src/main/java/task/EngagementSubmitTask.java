package task;

import android.content.Context;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import api.VisitApi;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;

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
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<BaseAddResponse>(context) {
            @Override
            public void onSuccess(Response<BaseAddResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null) throw new MissingDataException("Data");
                    listener.onResult(new ApiResult(response.body().getData().getId(), key));
                } catch (Exception ex) {
                    onError(ex);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), key));
            }
        });
    }
}
