/*
 * Builds the close call for one order through the API client and hands it to BasePresenter.send
 * under EVENT_KEY, with the reply body as the result.
 */
package primaryorder;

import android.content.Context;

import api.ClaimResponseListener;
import api.PrimaryOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Closes an approved primary order; the listener gets ApiResult(BaseAddResponse | ApiError, EVENT_KEY). */
public class PrimaryOrderCloseRequest extends BasePresenter {

    /**
     * The hash of the class name is fixed for the class, so every instance reports under the same
     * key, which listeners compare against.
     */
    public static final Integer EVENT_KEY = PrimaryOrderCloseRequest.class.getName().hashCode();

    public PrimaryOrderCloseRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void close(Long orderId) {
        // The mapper passes the body on as it is, without the data and content unwrapping that the
        // list requests here apply.
        send(ApiClientProvider.get(context).create(PrimaryOrderService.class).close(orderId), EVENT_KEY, true, body -> body);
    }
}
