package v4;

import android.content.Context;

import com.dalveno.generic.response.ProductDetailsResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import api.ProductApi;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;

/** Fetches one product's current details; the listener gets the ProductDTO, or an ApiError, under KEY. */
public class ProductDetailsManager extends BasePresenter {

    public static final Integer KEY = ProductDetailsManager.class.getName().hashCode();

    public ProductDetailsManager(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void getProductDetails(Long productId) {
        if (productId == null) {
            listener.onResult(new ApiResult(new ApiError(), KEY));
            return;
        }
        showProgress();
        Call<ProductDetailsResponse> call = ApiClientProvider.get(context).create(ProductApi.class).getDetails(productId);
        addCall(call);
        call.enqueue(new ApiCallback<ProductDetailsResponse>(context) {
            @Override
            public void onSuccess(Response<ProductDetailsResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null) throw new MissingDataException("Product");
                    listener.onResult(new ApiResult(response.body().getData(), KEY));
                } catch (Exception e) {
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    listener.onResult(new ApiResult(new ApiError(), KEY));
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), KEY));
            }
        });
    }
}
