package task;

import android.content.Context;

import java.util.Calendar;

import api.ClaimResponseListener;
import api.TaDaApi;
import base.BasePresenter;
import helper.ApiClientProvider;
import utils.DateUtils;

/** Fetches what the server knows of a day for a TA claim; answers a TaDaClaimInfoDto (or an ApiError) under TAG. */
public class TaDaClaimInfoTask extends BasePresenter {

    public static final String TAG = TaDaClaimInfoTask.class.getName();

    public TaDaClaimInfoTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(Calendar date) {
        send(ApiClientProvider.get(context).create(TaDaApi.class).getClaimInfo(DateUtils.formatApiDate(date)), TAG, true, body -> required(body.getData()));
    }
}
