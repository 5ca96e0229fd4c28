package customertask;

import android.content.Context;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.response.ProductAndSerialListResponse;

import java.io.Serializable;
import java.util.List;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Looks the serials up among the units sold to the customer (and not returned yet); the listener
 * gets a List of ProductAndSerialDTO, one per serial found, under EVENT.
 */
public class CustomerSerialFetchTask extends BasePresenter {

    public static final String EVENT = "CUSTOMER_RETURN_SERIAL_FETCH";

    /** What the lookup sends: the serials and whose units they are. */
    static class SerialSearch implements Serializable {
        CustomerDTO customer;
        DistributorDTO distributor;
        Long distributorId;
        List<String> serialList;
    }

    interface SerialService {
        @POST("customer-returned-product/serials")
        Call<ProductAndSerialListResponse> findCustomerSerials(@Body SerialSearch search);

        @POST("distributor-returned-product/serials")
        Call<ProductAndSerialListResponse> findDistributorSerials(@Body SerialSearch search);
    }

    public CustomerSerialFetchTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submit(CustomerDTO customer, List<String> serials, DistributorDTO distributor) {
        SerialSearch search = new SerialSearch();
        search.customer = customer;
        search.distributor = distributor;
        search.serialList = serials;
        send(service().findCustomerSerials(search), EVENT, true, body -> required(required(body.getData()).getContent()));
    }

    /** The lookup of the serials in a distributor's serial stock. */
    protected Call<ProductAndSerialListResponse> distributorSerials(List<String> serials, Long distributorId) {
        SerialSearch search = new SerialSearch();
        search.distributorId = distributorId;
        search.serialList = serials;
        return service().findDistributorSerials(search);
    }

    private SerialService service() {
        return ApiClientProvider.get(context).create(SerialService.class);
    }
}
