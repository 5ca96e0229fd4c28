package v4;

import android.content.Context;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.ProductSearchDTO;
import com.dalveno.generic.response.ProductListResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import api.ProductApi;
import base.BasePresenter;
import database.ProductManager;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches the products that match the criteria, stores them in the local product store and hands
 * the list to the listener under KEY (an ApiError when the request failed).
 */
public class ProductListManager extends BasePresenter {

    public static final Integer KEY = ProductListManager.class.getName().hashCode();

    public ProductListManager(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void getProducts(ProductSearchDTO criteria) {
        Call<ProductListResponse> call = ApiClientProvider.get(context).create(ProductApi.class).getList(criteria);
        addCall(call);
        call.enqueue(new ApiCallback<ProductListResponse>(context) {
            @Override
            public void onSuccess(Response<ProductListResponse> response) {
                try {
                    checkResponse(response.body());
                    ProductManager.getInstance(((DalveNoApplication) context.getApplicationContext()).getDatabase())
                            .saveAll(response.body().getData());
                    listener.onResult(new ApiResult(response.body().getData(), KEY));
                } catch (Exception e) {
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    listener.onResult(new ApiResult(new ApiError(), KEY));
                }
            }

            @Override
            public void onError(Throwable t) {
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), KEY));
            }
        });
    }
}
