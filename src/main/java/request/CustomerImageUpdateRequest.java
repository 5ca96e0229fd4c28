package request;

import android.content.Context;

import com.dalveno.generic.dto.CustomerDTO;

import api.ApiError;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import service.CustomerService;

/** Sends a customer's new shop photo; the listener gets the customer's id, or an ApiError, under REQUEST_KEY. */
public class CustomerImageUpdateRequest extends BasePresenter {

    public static final String REQUEST_KEY = "CUSTOMER_IMAGE_UPDATE";

    public CustomerImageUpdateRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void updateImage(CustomerDTO customer) {
        send(ApiClientProvider.get(context).create(CustomerService.class).updateImage(customer), REQUEST_KEY, true, body -> required(body.getData()).getId());
    }
}
