package api;

import com.dalveno.generic.dto.DistributorPaymentDTO;
import com.dalveno.generic.response.BaseAddResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Distributors' payments: a payment without an id is added, one with an id is changed. */
public interface DistributorPaymentApi {

    @POST("distributor-payment/save")
    Call<BaseAddResponse> submitPayment(@Body DistributorPaymentDTO payment);
}
