package h3;

import android.content.Context;

import com.dalveno.generic.dto.DealerPaymentDTO;

import api.ClaimResponseListener;
import api.DealerPaymentApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/**
 * Sends a dealer's payment (a new one, or a change when it has an id); the listener gets the add
 * response under requestCode, or, after the error dialog, an ApiError.
 */
public class PaymentSubmitTask extends BasePresenter {

    public static final Integer requestCode = PaymentSubmitTask.class.getName().hashCode();

    public PaymentSubmitTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submit(DealerPaymentDTO payment) {
        send(ApiClientProvider.get(context).create(DealerPaymentApi.class).submitPayment(payment), requestCode, true, body -> body);
    }
}
