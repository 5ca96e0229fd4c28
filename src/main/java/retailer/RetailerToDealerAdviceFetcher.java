package retailer;

import android.content.Context;

import com.dalveno.generic.dto.RetailerToDealerDeliveryChallanDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import service.RetailerToDealerDeliveryApi;

/** Asks what a retailer-to-dealer invoice has left to deliver; the listener gets the advised RetailerToDealerDeliveryChallanDTO, or an ApiError, under KEY. */
public class RetailerToDealerAdviceFetcher extends BasePresenter {

    public static final String KEY = "RETAILER_TO_DEALER_DELIVERY_ADVICE";

    public RetailerToDealerAdviceFetcher(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submit(RetailerToDealerDeliveryChallanDTO challan) {
        send(ApiClientProvider.get(context).create(RetailerToDealerDeliveryApi.class).advice(challan), KEY, true, body -> required(body.getData(), "Retailer To Dealer Delivery Challan"));
    }
}
