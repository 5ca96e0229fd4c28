package dealer;

import android.content.Context;

import com.dalveno.generic.dto.DealerDeliveryChallanDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import service.DealerDeliveryApi;

/** Asks what a dealer invoice has left to deliver; the listener gets the advised DealerDeliveryChallanDTO, or an ApiError, under KEY. */
public class DealerDeliveryAdviceFetcher extends BasePresenter {

    public static final String KEY = "DEALER_DELIVERY_ADVICE";

    public DealerDeliveryAdviceFetcher(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submit(DealerDeliveryChallanDTO challan) {
        send(ApiClientProvider.get(context).create(DealerDeliveryApi.class).advice(challan), KEY, true, body -> required(body.getData(), "Dealer Delivery Challan"));
    }
}
