package api;

import com.dalveno.generic.dto.CustomerPaymentDTO;
import com.dalveno.generic.response.BaseAddResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Customers' payments: a payment without an id is added, one with an id is changed. */
public interface CustomerPaymentApi {

    @POST("customer-payment/save")
    Call<BaseAddResponse> submitPayment(@Body CustomerPaymentDTO payment);
}
