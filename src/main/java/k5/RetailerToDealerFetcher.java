package k5;

import android.content.Context;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import service.RetailerToDealerDeliveryApi;

/** Fetches a stored retailer-to-dealer delivery; the listener gets its RetailerToDealerDeliveryChallanDTO, or an ApiError, under KEY. */
public class RetailerToDealerFetcher extends BasePresenter {

    public static final String KEY = "RETAILER_TO_DEALER_DELIVERY_DETAILS";

    public RetailerToDealerFetcher(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(Long id) {
        send(ApiClientProvider.get(context).create(RetailerToDealerDeliveryApi.class).getDeliveryDetails(id), KEY, true, body -> required(body.getData(), "Delivery Challan"));
    }
}
