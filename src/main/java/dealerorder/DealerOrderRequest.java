package dealerorder;

import android.content.Context;

import api.ClaimResponseListener;
import api.DealerOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;
import com.dalveno.generic.dto.DealerOrderDTO;

/** Fetches one dealer order with its lines; the listener gets ApiResult(DealerOrderDTO | ApiError, EVENT_KEY). */
public class DealerOrderRequest extends BasePresenter {

    public static final Integer EVENT_KEY = DealerOrderRequest.class.getName().hashCode();

    public DealerOrderRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(Long orderId) {
        send(ApiClientProvider.get(context).create(DealerOrderService.class).fetch(orderId), EVENT_KEY, true, body -> required(required(body.getData()).getDealerOrder(), "Dealer Order"));
    }

    /** Prices the draft order with its campaigns; the listener gets the priced DealerOrderDTO. */
    public void send(DealerOrderDTO order) {
        send(ApiClientProvider.get(context).create(DealerOrderService.class).preview(order), EVENT_KEY, true, body -> required(body.getData()));
    }
}
