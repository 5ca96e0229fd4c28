package v4;

import android.content.Context;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.ProductSearchDTO;

import api.ApiError;
import api.ClaimResponseListener;
import api.ProductApi;
import base.BasePresenter;
import database.ProductManager;
import helper.ApiClientProvider;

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
        send(ApiClientProvider.get(context).create(ProductApi.class).getList(criteria), KEY, false, body -> {
            ProductManager.getInstance(((DalveNoApplication) context.getApplicationContext()).getDatabase()).saveAll(body.getData());
            return body.getData();
        });
    }
}
