package paymentcategory;

import android.content.Context;

import api.ClaimResponseListener;
import api.PaymentCategoryApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/**
 * Fetches the payment categories; the listener gets the list under requestCode, or, after the
 * error dialog, an ApiError when the request fails or the reply holds no list.
 */
public class PaymentCategoryTask extends BasePresenter {

    public static final Integer requestCode = PaymentCategoryTask.class.getName().hashCode();

    public PaymentCategoryTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute() {
        send(ApiClientProvider.get(context).create(PaymentCategoryApi.class).getPaymentCategories(), requestCode, false,
                body -> required(required(body.getData()).getContent(), "Payment Category List"));
    }
}
