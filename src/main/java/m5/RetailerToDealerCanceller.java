package m5;

import android.content.Context;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import service.RetailerToDealerDeliveryApi;

/** Cancels a retailer-to-dealer delivery; the listener gets the BaseApproveResponse, or an ApiError, under KEY. */
public class RetailerToDealerCanceller extends BasePresenter {

    public static final String KEY = "RETAILER_TO_DEALER_DELIVERY_CANCEL";

    public RetailerToDealerCanceller(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(Long id) {
        send(ApiClientProvider.get(context).create(RetailerToDealerDeliveryApi.class).cancelDelivery(id), KEY, true, body -> body);
    }
}
