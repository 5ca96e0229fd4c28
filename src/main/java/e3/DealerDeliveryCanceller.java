package e3;

import android.content.Context;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import service.DealerDeliveryApi;

/** Cancels a dealer delivery; the listener gets the BaseApproveResponse, or an ApiError, under KEY. */
public class DealerDeliveryCanceller extends BasePresenter {

    public static final String KEY = "DEALER_DELIVERY_CANCEL";

    public DealerDeliveryCanceller(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(Long id) {
        send(ApiClientProvider.get(context).create(DealerDeliveryApi.class).cancelDelivery(id), KEY, true, body -> body);
    }
}
