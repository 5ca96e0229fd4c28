package t4;

import android.content.Context;

import com.dalveno.generic.dto.PrimaryOrderDTO;

import api.ClaimResponseListener;
import api.PrimaryOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Prices a draft primary order with its campaigns (and stores it when save); the listener gets the priced PrimaryOrderDTO. */
public class PrimaryOrderRequest extends BasePresenter {

    public static final Integer REQUEST_KEY = PrimaryOrderRequest.class.getName().hashCode();

    public PrimaryOrderRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void send(PrimaryOrderDTO order, boolean save) {
        send(ApiClientProvider.get(context).create(PrimaryOrderService.class).preview(order, save), REQUEST_KEY, true, body -> required(body.getData()));
    }
}
