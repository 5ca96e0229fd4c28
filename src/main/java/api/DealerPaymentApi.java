package api;

import com.dalveno.generic.dto.DealerPaymentDTO;
import com.dalveno.generic.response.BaseAddResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Dealers' payments: a payment without an id is added, one with an id is changed. */
public interface DealerPaymentApi {

    @POST("dealer-payment/save")
    Call<BaseAddResponse> submitPayment(@Body DealerPaymentDTO payment);
}
