/*
 * Sends the caller's list request for returns by order and reports the content of the response's
 * data under TAG. The request is passed through unchanged, so its criteria are whatever the caller
 * set.
 */
package j5;

import android.content.Context;

import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderListRequestDTO;

import api.ClaimResponseListener;
import api.RetailerReturnByOrderApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Fetches the returns by order for the criteria. The listener gets ApiResult(the list of RetailerReturnByOrderListDTO | ApiError, TAG). */
public class RetailerReturnByOrderListTask extends BasePresenter {

    /**
     * A fixed string key that listeners check to tell this result from others.
     */
    public static final String TAG = "RETAILER_RETURN_BY_ORDER_LIST";

    public RetailerReturnByOrderListTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(RetailerReturnByOrderListRequestDTO request) {
        send(ApiClientProvider.get(context).create(RetailerReturnByOrderApi.class).getList(request),
                TAG, true, body -> required(required(body.getData()).getContent()));
    }
}
