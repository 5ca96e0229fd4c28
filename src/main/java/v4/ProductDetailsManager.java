/*
 * A null id is answered at once with a fresh ApiError under KEY and sends no request. Otherwise
 * the ProductApi details call is passed to the inherited send, and its mapper runs the body's data
 * through required with the label "Product".
 */
package v4;

import android.content.Context;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import api.ProductApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Fetches one product's current details; the listener gets the ProductDTO, or an ApiError, under KEY. */
public class ProductDetailsManager extends BasePresenter {

    /**
     * The hash of this class's fully qualified name, so the key stays the same for a given class
     * name.
     */
    public static final Integer KEY = ProductDetailsManager.class.getName().hashCode();

    public ProductDetailsManager(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void getProductDetails(Long productId) {
        if (productId == null) {
            listener.onResult(new ApiResult(new ApiError(), KEY));
            return;
        }
        send(ApiClientProvider.get(context).create(ProductApi.class).getDetails(productId), KEY, true, body -> required(body.getData(), "Product"));
    }
}
