package i5;

import android.content.Context;

import com.dalveno.generic.dto.RetailerReturnListRequest;

import api.ClaimResponseListener;
import api.RetailerReturnApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Fetches the retailer returns for the criteria. The listener gets ApiResult(the list of RetailerReturnListDTO | ApiError, TAG). */
public class RetailerReturnListTask extends BasePresenter {

    public static final String TAG = "RETAILER_RETURN_LIST";

    public RetailerReturnListTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(RetailerReturnListRequest request) {
        send(ApiClientProvider.get(context).create(RetailerReturnApi.class).getList(request),
                TAG, true, body -> required(required(body.getData()).getContent()));
    }
}
