package e3;

import android.content.Context;

import com.dalveno.generic.dto.DealerDeliveryChallanDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import service.DealerDeliveryApi;

/** Marks a dealer delivery received; the listener gets the BaseApproveResponse, or an ApiError, under KEY. */
public class DealerDeliveryReceiver extends BasePresenter {

    public static final String KEY = "DEALER_DELIVERY_RECEIVE";

    public DealerDeliveryReceiver(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(DealerDeliveryChallanDTO challan) {
        send(ApiClientProvider.get(context).create(DealerDeliveryApi.class).receiveDelivery(challan), KEY, true, body -> body);
    }
}
