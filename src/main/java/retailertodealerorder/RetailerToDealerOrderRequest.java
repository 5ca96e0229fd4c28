package retailertodealerorder;

import android.content.Context;

import api.ClaimResponseListener;
import api.RetailerToDealerOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Fetches one retailer-to-dealer order with its lines; the listener gets ApiResult(RetailerToDealerOrderDTO | ApiError, EVENT_KEY). */
public class RetailerToDealerOrderRequest extends BasePresenter {

    public static final Integer EVENT_KEY = RetailerToDealerOrderRequest.class.getName().hashCode();

    public RetailerToDealerOrderRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(Long orderId) {
        send(ApiClientProvider.get(context).create(RetailerToDealerOrderService.class).fetch(orderId), EVENT_KEY, true, body -> required(required(body.getData()).getRetailerToDealerOrder(), "Retailer to Dealer Order"));
    }
}
