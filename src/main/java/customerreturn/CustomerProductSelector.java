/*
 * Asks the server for the serials of one product that a customer can return: setCustomer and
 * setProduct fill the request body, and start sends it through CustomerReturnedProductApi.advice,
 * passing the response data to the listener under SELECT_TYPE.
 */
package customerreturn;

import android.content.Context;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ReturnedProductDTO;

import api.ClaimResponseListener;
import api.CustomerReturnedProductApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Fetches the serials of a product that the customer can return; the listener gets a ProductDeliveryAdviceDTO under SELECT_TYPE. */
public class CustomerProductSelector extends BasePresenter {

    public static final String SELECT_TYPE = "CUSTOMER_RETURN_SERIAL_ADVICE";

    /**
     * Both are read only when start runs; set them first, or the body goes out with nulls.
     */
    private CustomerDTO customer;
    private ProductDTO product;

    public CustomerProductSelector(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    public void start() {
        // A fresh body is built on each call, so repeated starts share no request state.
        ReturnedProductDTO body = new ReturnedProductDTO();
        body.setCustomer(customer);
        body.setProduct(product);
        send(ApiClientProvider.get(context).create(CustomerReturnedProductApi.class).advice(body), SELECT_TYPE, true,
                response -> required(response.getData()));
    }
}
