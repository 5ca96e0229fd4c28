package dealer;

import android.content.Context;

import com.dalveno.generic.dto.DealerDeliveryChallanDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import service.DealerDeliveryApi;

/** Stores a dealer delivery; the listener gets the BaseAddResponse (the new challan's id), or an ApiError, under KEY. */
public class DealerDeliveryAdder extends BasePresenter {

    public static final String KEY = "DEALER_DELIVERY_ADD";

    public DealerDeliveryAdder(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submit(DealerDeliveryChallanDTO challan) {
        send(ApiClientProvider.get(context).create(DealerDeliveryApi.class).add(challan), KEY, true, body -> body);
    }
}
