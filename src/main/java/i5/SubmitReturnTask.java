/*
 * Sends a new retailer return to the server and reports the id of the created return, read from
 * the response's data, under TAG.
 */
package i5;

import android.content.Context;

import com.dalveno.generic.dto.RetailerReturnAddRequest;

import api.ClaimResponseListener;
import api.RetailerReturnApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Submits a new retailer return. The listener gets ApiResult(the new return's id | ApiError, TAG). */
public class SubmitReturnTask extends BasePresenter {

    public static final String TAG = "RETAILER_RETURN_SUBMIT";

    public SubmitReturnTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(RetailerReturnAddRequest request) {
        // The lambda runs on the response body; only the id of the returned data reaches the
        // listener.
        send(ApiClientProvider.get(context).create(RetailerReturnApi.class).add(request),
                TAG, true, body -> required(body.getData()).getId());
    }
}
