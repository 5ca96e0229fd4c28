/*
 * Posts a delivery challan to the receive-delivery endpoint and passes the reply body unchanged to
 * the listener under KEY.
 */
package m5;

import android.content.Context;

import com.dalveno.generic.dto.RetailerToDealerDeliveryChallanDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import service.RetailerToDealerDeliveryApi;

/** Marks a retailer-to-dealer delivery received; the listener gets the BaseApproveResponse, or an ApiError, under KEY. */
public class RetailerToDealerReceiver extends BasePresenter {

    /**
     * Fixed text, so a listener shared with other requests can pick out this reply with equals.
     */
    public static final String KEY = "RETAILER_TO_DEALER_DELIVERY_RECEIVE";

    public RetailerToDealerReceiver(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(RetailerToDealerDeliveryChallanDTO challan) {
        // The body -> body mapper forwards the whole reply rather than one field of it.
        send(ApiClientProvider.get(context).create(RetailerToDealerDeliveryApi.class).receiveDelivery(challan), KEY, true, body -> body);
    }
}
