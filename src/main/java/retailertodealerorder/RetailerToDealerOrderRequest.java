package retailertodealerorder;

import android.content.Context;

import api.ClaimResponseListener;
import api.RetailerToDealerOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;
import com.dalveno.generic.dto.RetailerToDealerOrderDTO;

/** Fetches one retailer-to-dealer order with its lines; the listener gets ApiResult(RetailerToDealerOrderDTO | ApiError, EVENT_KEY). */
public class RetailerToDealerOrderRequest extends BasePresenter {

    public static final Integer EVENT_KEY = RetailerToDealerOrderRequest.class.getName().hashCode();

    public RetailerToDealerOrderRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(Long orderId) {
        send(ApiClientProvider.get(context).create(RetailerToDealerOrderService.class).fetch(orderId), EVENT_KEY, true, body -> required(required(body.getData()).getRetailerToDealerOrder(), "Retailer to Dealer Order"));
    }

    /** Prices the draft order with its campaigns; the listener gets the priced RetailerToDealerOrderDTO. */
    public void send(RetailerToDealerOrderDTO order) {
        send(ApiClientProvider.get(context).create(RetailerToDealerOrderService.class).preview(order), EVENT_KEY, true, body -> required(body.getData()));
    }
}
