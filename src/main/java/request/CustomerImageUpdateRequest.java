package request;

import android.content.Context;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import service.CustomerService;

/** Sends a customer's new shop photo; the listener gets the customer's id, or an ApiError, under REQUEST_KEY. */
public class CustomerImageUpdateRequest extends BasePresenter {

    public static final String REQUEST_KEY = "CUSTOMER_IMAGE_UPDATE";

    public CustomerImageUpdateRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void updateImage(CustomerDTO customer) {
        Call<BaseAddResponse> call = ApiClientProvider.get(context).create(CustomerService.class).updateImage(customer);
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<BaseAddResponse>(context) {
            @Override
            public void onSuccess(Response<BaseAddResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null) throw new MissingDataException("Data");
                    listener.onResult(new ApiResult(response.body().getData().getId(), REQUEST_KEY));
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), REQUEST_KEY));
            }
        });
    }
}
