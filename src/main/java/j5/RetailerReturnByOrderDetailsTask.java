/*
 * Requests one return by order by its id and reports the response's data under TAG.
 */
package j5;

import android.content.Context;

import api.ClaimResponseListener;
import api.RetailerReturnByOrderApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Fetches one return by order. The listener gets ApiResult(RetailerReturnByOrderDetailsDTO | ApiError, TAG). */
public class RetailerReturnByOrderDetailsTask extends BasePresenter {

    public static final String TAG = "RETAILER_RETURN_BY_ORDER_DETAILS";

    public RetailerReturnByOrderDetailsTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    /**
     * The id is a primitive long, so a null Long held by a caller fails on unboxing before this
     * runs.
     */
    public void fetch(long returnId) {
        send(ApiClientProvider.get(context).create(RetailerReturnByOrderApi.class).getDetails(returnId),
                TAG, true, body -> required(body.getData()));
    }
}
