/*
 * Calls the order service's close endpoint with the order id and hands the call to
 * BasePresenter.send under EVENT_KEY.
 */
package retailertodealerorder;

import android.content.Context;

import api.ClaimResponseListener;
import api.RetailerToDealerOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Closes an approved retailer-to-dealer order; the listener gets ApiResult(BaseAddResponse | ApiError, EVENT_KEY). */
public class RetailerToDealerCloseRequest extends BasePresenter {

    public static final Integer EVENT_KEY = RetailerToDealerCloseRequest.class.getName().hashCode();

    public RetailerToDealerCloseRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void close(Long orderId) {
        // The whole answer body is passed on, with no data extraction and no required check.
        send(ApiClientProvider.get(context).create(RetailerToDealerOrderService.class).close(orderId), EVENT_KEY, true, body -> body);
    }
}
