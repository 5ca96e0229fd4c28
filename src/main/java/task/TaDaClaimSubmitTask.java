package task;

import android.content.Context;

import com.dalveno.generic.dto.microservice.TaDaClaimRequestDto;

import api.ClaimResponseListener;
import api.TaDaApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Submits a day's TA claim; answers the new claim's id (or an ApiError, after the refusal's dialog) under TAG. */
public class TaDaClaimSubmitTask extends BasePresenter {

    public static final String TAG = TaDaClaimSubmitTask.class.getName();

    public TaDaClaimSubmitTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submit(TaDaClaimRequestDto request) {
        send(ApiClientProvider.get(context).create(TaDaApi.class).submit(request), TAG, true, body -> required(body.getData()).getId());
    }
}
