package retailer;

import android.content.Context;

import com.dalveno.generic.dto.RetailerToDealerDeliveryChallanDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import service.RetailerToDealerDeliveryApi;

/** Stores a retailer-to-dealer delivery; the listener gets the BaseAddResponse (the new challan's id), or an ApiError, under KEY. */
public class RetailerToDealerAdder extends BasePresenter {

    public static final String KEY = "RETAILER_TO_DEALER_DELIVERY_ADD";

    public RetailerToDealerAdder(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submit(RetailerToDealerDeliveryChallanDTO challan) {
        send(ApiClientProvider.get(context).create(RetailerToDealerDeliveryApi.class).add(challan), KEY, true, body -> body);
    }
}
