package api;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.PaymentMethodListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The ways of paying that the payment forms offer. */
public interface PaymentMethodApi {

    /** The payment methods matching the criteria (active only). */
    @POST("payment-method/list")
    Call<PaymentMethodListResponse> searchPaymentMethods(@Body SearchCriteriaDTO search);
}
