package o5;

import android.content.Context;

import com.dalveno.generic.dto.SecondaryOrderDTO;

import api.ClaimResponseListener;
import api.SecondaryOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Prices a draft secondary order with its campaigns (and stores it when save); the listener gets the priced SecondaryOrderDTO. */
public class SecondaryOrderRequest extends BasePresenter {

    public static final Integer REQUEST_KEY = SecondaryOrderRequest.class.getName().hashCode();

    public SecondaryOrderRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void send(SecondaryOrderDTO order, boolean save) {
        send(ApiClientProvider.get(context).create(SecondaryOrderService.class).preview(order, save), REQUEST_KEY, true, body -> required(body.getData()));
    }
}
