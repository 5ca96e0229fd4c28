package e3;

import android.content.Context;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import service.DealerDeliveryApi;

/** Fetches a stored dealer delivery; the listener gets its DealerDeliveryChallanDTO, or an ApiError, under KEY. */
public class DealerDeliveryFetcher extends BasePresenter {

    public static final String KEY = "DEALER_DELIVERY_DETAILS";

    public DealerDeliveryFetcher(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(Long id) {
        send(ApiClientProvider.get(context).create(DealerDeliveryApi.class).getDeliveryDetails(id), KEY, true, body -> required(body.getData(), "Delivery Challan"));
    }
}
