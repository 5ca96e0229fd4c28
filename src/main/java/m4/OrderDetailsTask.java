package m4;

import android.content.Context;

import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.response.BaseAddResponse;

import api.ClaimResponseListener;
import api.SecondaryOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Submits an edited secondary order (its lines, returns and campaigns); the listener gets the order's id (Long) under requestCode. */
public class OrderDetailsTask extends BasePresenter {

    public static final Integer requestCode = OrderDetailsTask.class.getName().hashCode();

    public OrderDetailsTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submit(SecondaryOrderDTO order) {
        send(ApiClientProvider.get(context).create(SecondaryOrderService.class).updateSecondaryOrder(order), requestCode, true,
                body -> required(required(body.getData()).getId()));
    }
}
