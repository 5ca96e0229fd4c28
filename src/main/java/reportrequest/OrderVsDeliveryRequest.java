/*
 * Sends the order against delivery report call with a grouping fixed when the object is built, and
 * delivers the reply's data content under TAG through sendQuietly.
 */
package reportrequest;

import android.content.Context;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.SalesReportService;

/** Fetches ordered against delivered quantities grouped by USER, SKU or BRAND. */
public class OrderVsDeliveryRequest extends BasePresenter {

    public static final Integer TAG = OrderVsDeliveryRequest.class.getName().hashCode();

    /**
     * Final, so one instance always asks for the same grouping; another grouping needs a new
     * object. The value goes to the API as given, unchecked.
     */
    private final String groupBy;

    public OrderVsDeliveryRequest(Context context, ClaimResponseListener listener, String groupBy) {
        super(context, listener);
        this.groupBy = groupBy;
    }

    public void execute() {
        // Calling execute again refetches with the same grouping.
        sendQuietly(ApiClientProvider.get(context).create(SalesReportService.class).getOrderVsDelivery(groupBy), TAG,
                body -> required(required(body.getData()).getContent()));
    }
}
